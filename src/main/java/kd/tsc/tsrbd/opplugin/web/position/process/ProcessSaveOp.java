/*
 * Validates and saves process templates. An added validator passes each template to
 * judgeProcessIsDefault and records any returned message as an error on that entity, which blocks
 * that entity. Inside the transaction, each entity is then saved through saveProcess.
 */
package kd.tsc.tsrbd.opplugin.web.position.process;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsrbd.business.domain.process.service.ProcessServiceHelper;
import kd.tsc.tsrbd.opplugin.validator.process.ProcessSaveValidator;

/**
 * @Description 流程模板保存插件
 */
public final class ProcessSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new ProcessSaveValidator());
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity entity : dataEntities) {
                    DynamicObject process = entity.getDataEntity();
                    String message = ProcessServiceHelper.judgeProcessIsDefault(process);
                    // A null or empty message means the template passed, and any other text
                    // becomes the error shown for that entity.
                    if (HRStringUtils.isNotEmpty(message)) {
                        this.addErrorMessage(entity, message);
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] entities = args.getDataEntities();
        for (DynamicObject dynamicObject : entities) {
            // Each entity is saved individually through the helper rather than in a batch save.
            ProcessServiceHelper.saveProcess(dynamicObject);
        }
    }
}
