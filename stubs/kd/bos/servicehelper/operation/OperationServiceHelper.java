/*
 * Stand-in for the host platform's operation runner: runs an operation's plug-ins on records in
 * the platform's order and gives the error messages that stopped it (none: it went through).
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class OperationServiceHelper {

    /**
     * The platform's executeOperate takes the entity number, runs the plug-ins configured for that
     * entity and returns an OperationResult; this stub runs only the plug-ins passed in and
     * returns the error texts as a plain list.
     */
    public static List<String> executeOperate(String operationKey, DynamicObject[] dataEntities,
            OperateOption option, HRDataBaseOp... plugIns) {
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        for (HRDataBaseOp plugIn : plugIns) {
            plugIn.setOption(option);
            plugIn.onPreparePropertys(prepareArgs);
        }
        for (HRDataBaseOp plugIn : plugIns) {
            plugIn.onAddValidators(validatorArgs);
        }
        List<String> messages = new ArrayList<>();
        if ("delete".equals(operationKey)) {
            String ignored = option.getVariableValue("ignorerefentityids", "");
            for (DynamicObject dataEntity : dataEntities) {
                BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
                checker.getIgnoreRefEntityIds().addAll(Arrays.asList(ignored.split(",")));
                if (checker.checkRef(dataEntity.getDataEntityType(), dataEntity.getLong("id")).isRefence()) {
                    messages.add("存在引用不能被删除: " + dataEntity.getLong("id"));
                }
            }
        }
        ExtendedDataEntity[] extendedDataEntities = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            messages.addAll(validator.validate(extendedDataEntities));
        }
        if (!messages.isEmpty()) {
            return messages;
        }
        for (HRDataBaseOp plugIn : plugIns) {
            plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(dataEntities));
        }
        if ("save".equals(operationKey)) {
            SaveServiceHelper.save(dataEntities);
        } else if ("delete".equals(operationKey)) {
            for (DynamicObject dataEntity : dataEntities) {
                DeleteServiceHelper.delete(dataEntity.getDataEntityType().getName(), new Object[]{dataEntity.getLong("id")});
            }
        }
        for (HRDataBaseOp plugIn : plugIns) {
            plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(dataEntities));
        }
        return messages;
    }
}
