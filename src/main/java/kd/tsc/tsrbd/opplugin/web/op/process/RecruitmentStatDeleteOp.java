/*
 * Registers RecruitStatDelValidator on the delete of recruitment progress records, so each record
 * must pass that validator before the delete goes ahead.
 */
package kd.tsc.tsrbd.opplugin.web.op.process;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsrbd.opplugin.validator.basedata.RecruitStatDelValidator;

/**
 * @Description 进展删除校验
 */
public final class RecruitmentStatDeleteOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs event) {
        event.addValidator(new RecruitStatDelValidator());
    }

}
