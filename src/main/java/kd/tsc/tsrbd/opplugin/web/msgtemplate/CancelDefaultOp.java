/*
 * Operation plugin that clears the default flag on message templates. It loads the flag and
 * related fields and registers CancelDefaultValidator, which rejects templates that are not
 * default. Inside the operation transaction it sets "isdefaulttemplate" to false on each entity
 * passed in and saves them.
 */
package kd.tsc.tsrbd.opplugin.web.msgtemplate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsrbd.opplugin.validator.msgtemplate.CancelDefaultValidator;

public final class CancelDefaultOp extends HRDataBaseOp {


    /**
     * These keys are added so that the listed fields are loaded onto the data entities. Without
     * "isdefaulttemplate" neither the validator nor the transaction step could read or write the
     * flag.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("isdefaulttemplate");
        fieldKeys.add("recrutype");
        fieldKeys.add("applyscene");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new CancelDefaultValidator());
    }

    /**
     * Runs inside the operation transaction, so the flag change is saved together with the
     * operation. All the entities are saved in one batch call after each one's flag is set to
     * false.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dynamicObject: dataEntities){
            dynamicObject.set("isdefaulttemplate", false);
        }
        SaveServiceHelper.save(dataEntities);
    }
}
