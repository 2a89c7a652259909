/*
 * Blocks deletion of a recruitment-status base-data record while any record of entity
 * "tsrbd_recrustatnew" refers to it, with draft records counted. After the parent's checks,
 * validate asks isRefence about each selected entity. Each entity that is still referenced gets an
 * error message built from two localized fragments.
 */
package kd.tsc.tsrbd.opplugin.validator.basedata;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class RecruitStatDelValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for(ExtendedDataEntity dataEntity : dataEntities) {
            if (isRefence(dataEntity.getDataEntity())) {
                this.addErrorMessage(dataEntity, ResManager.LoadKDString(ResManager.loadKDString("存在引用不能被删除，“招聘环节”的字段“招聘状态", "RecruitStatDelValidator_0", "tsc-tsrbd-opplugin", new Object[0]) + ResManager.loadKDString("”编码引用了此资料数据。", "RecruitStatDelValidator_1", "tsc-tsrbd-opplugin", new Object[0]), "RecruitStatDelValidator_0"));
            }
        }
    }


    /**
     * Builds a new checker for every call, limits it to the single referencing entity id and
     * counts draft references. It then checks by the record's "id". The cast means the entity type
     * must be a base-data type.
     */
    private boolean isRefence(DynamicObject dataEntity) {
        BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
        checker.getCheckRefEntityIds().add("tsrbd_recrustatnew");
        checker.setDraftValidReference(true);
        BaseDataCheckRefrenceResult baseDataCheckRefrenceResult =checker.checkRef((BasedataEntityType) dataEntity.getDataEntityType(),dataEntity.getLong("id"));
        return baseDataCheckRefrenceResult.isRefence();
    }

}
