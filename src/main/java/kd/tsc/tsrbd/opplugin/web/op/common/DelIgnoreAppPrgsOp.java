/*
 * Before validators run, sets the ignorerefentityids option to tsrbd_apply_progress so that
 * references from that entity are skipped by the operation's reference check.
 */
package kd.tsc.tsrbd.opplugin.web.op.common;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @Description: 操作时忽略申请处理进度(tsrbd_apply_progress)的引用校验
 */
public final class DelIgnoreAppPrgsOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        getOption().setVariableValue("ignorerefentityids", "tsrbd_apply_progress");
    }
}
