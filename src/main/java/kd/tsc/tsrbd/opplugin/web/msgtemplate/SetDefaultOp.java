/*
 * Sets each operated message template as the default and clears the default flag on every other
 * template with the same recruitment type and scene. SetDefaultValidator gates the operation.
 * Inside the transaction, the other templates are demoted and saved first, and then the operated
 * templates are saved as default.
 */
package kd.tsc.tsrbd.opplugin.web.msgtemplate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsrbd.business.application.service.IMsgTemplateApplicationService;
import kd.tsc.tsrbd.opplugin.validator.msgtemplate.SetDefaultValidator;

/**
 * 设为默认模板,同招聘类型、同场景下的其他模板取消默认
 */
public final class SetDefaultOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // isdefaulttemplate, recrutype and scene must be loaded on the entities, because the
        // transaction writes the first field and reads the other two to build the filter.
        List<String> fieldKeys = evt.getFieldKeys();
        fieldKeys.add("isdefaulttemplate");
        fieldKeys.add("recrutype");
        fieldKeys.add("scene");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new SetDefaultValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dynamicObject : dataEntities) {
            dynamicObject.set("isdefaulttemplate", true);
            updateOtherDefault(dynamicObject);
        }
        SaveServiceHelper.save(dataEntities);
    }

    private void updateOtherDefault(DynamicObject dynamicObject) {
        long recrutypeId = dynamicObject.getLong("recrutype.id");
        long sceneId = dynamicObject.getLong("scene.id");
        // Loads only id and the flag for templates sharing the type and scene. The current id is
        // excluded so that the template just set to true is not flipped back to false by this
        // batch.
        DynamicObject[] dys = IMsgTemplateApplicationService.getInstance()
            .load("id,isdefaulttemplate",
                new QFilter[]{new QFilter("recrutype.id", "=", recrutypeId),
                    new QFilter("scene", "=", sceneId),
                    new QFilter("id", "!=", dynamicObject.getLong("id"))});
        // An empty result means there is no other default to clear, so no save is issued.
        if (HRArrayUtils.isNotEmpty(dys)) {
            for (DynamicObject dy : dys) {
                dy.set("isdefaulttemplate", false);
            }
            SaveServiceHelper.save(dys);
        }
    }
}
