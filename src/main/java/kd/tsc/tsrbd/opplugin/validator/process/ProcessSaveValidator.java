/*
 * On save of a recruitment process, it requires at least one row in the "entryentity" collection,
 * which holds the chosen recruitment stages. A process with no rows gets an error asking the user
 * to pick a stage first.
 */
package kd.tsc.tsrbd.opplugin.validator.process;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class ProcessSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for(ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObjectCollection entryRows = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            // A process saved with zero stage rows is rejected. Each entity is checked on its own,
            // so one empty process does not stop the messages for the others.
            if (CollectionUtils.isEmpty(entryRows)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请先选择“招聘环节”。", "ProcessSaveValidator_0", "tsc-tsrbd-opplugin", new Object[0]));
            }
        }
    }
}
