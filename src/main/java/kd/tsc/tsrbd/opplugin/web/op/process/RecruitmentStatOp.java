/*
 * Within the save transaction, finds progress records whose reason entry rsnselrecru is being
 * cleared and hands their ids to the process service. For each non-empty entity, the stored copy
 * is loaded by id and its entry is compared with the incoming one. The matching ids are gathered
 * into one list, which is passed to a single setStateReason call.
 */
package kd.tsc.tsrbd.opplugin.web.op.process;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsrbd.business.domain.common.service.RecruitmentStatBusiness;
import kd.tsc.tsrbd.business.domain.process.service.ProcessServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 招聘进展保存插件,原因分录被清空的进展交由流程服务更新状态原因
 */
public final class RecruitmentStatOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        RecruitmentStatBusiness statBusiness = new RecruitmentStatBusiness();
        List<Long> stateReasonList = Lists.newArrayListWithCapacity(10);
        Arrays.stream(dataEntities)
                .filter(dataEntity -> !HRObjectUtils.isEmpty(dataEntity))
                .forEach(dataEntity -> {
                    long id = dataEntity.getLong("id");
                    // When no stored record is returned for the id, the entity is skipped, because
                    // there is no earlier reason entry to compare against.
                    DynamicObject statDynamicObject = statBusiness.queryOne(id);
                    DynamicObjectCollection newDyObjCol = dataEntity.getDynamicObjectCollection("rsnselrecru");
                    if (!HRObjectUtils.isEmpty(statDynamicObject)) {
                        DynamicObjectCollection oldDyObjCol = statDynamicObject.getDynamicObjectCollection("rsnselrecru");
                        //原有原因分录、本次保存被清空
                        if (CollectionUtils.isEmpty(newDyObjCol) && !CollectionUtils.isEmpty(oldDyObjCol)) {
                            stateReasonList.add(id);
                        }
                    }
                });
        if (CollectionUtils.isNotEmpty(stateReasonList)) {
            ProcessServiceHelper.setStateReason(stateReasonList);
        }
    }
}
