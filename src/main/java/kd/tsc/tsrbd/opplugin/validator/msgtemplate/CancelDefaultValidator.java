/*
 * Checks the "cancel default" action on message templates. It adds a fatal error for each selected
 * template whose "isdefaulttemplate" flag is false, because cancelling the default on such a
 * template would have no effect.
 */
package kd.tsc.tsrbd.opplugin.validator.msgtemplate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 取消默认验证器
 */
public class CancelDefaultValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            boolean isDefault=dynamicObject.getBoolean("isdefaulttemplate");
            // Only templates already flagged as default pass. For example, a template with
            // isdefaulttemplate = false is reported and cannot be un-defaulted.
            if (!isDefault) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("所选数据非默认模板，无需取消默认。", "CancelDefaultValidator_0", "tsc-tsrbd-opplugin", new Object[0]));
            }
        }
    }
}
