/*
 * Saves recruitment process stages and then reconciles the progress records attached to each. After
 * RecruitmentStageValidator and the transaction have run, the process service's records for each
 * stage are compared by stat.id with the rows of the saved statselnewentry entry. Stat ids that
 * appear only in the entry go to updateProcessStageStatus. Records whose stat id is no longer in
 * the entry go to delStat.
 */
package kd.tsc.tsrbd.opplugin.web.op.process;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsrbd.business.domain.process.service.ProcessServiceHelper;
import kd.tsc.tsrbd.opplugin.validator.process.RecruitmentStageValidator;

/**
 * @Description 招聘流程阶段保存插件
 */
public final class RecruitmentStageOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        super.onAddValidators(eventArgs);
        eventArgs.addValidator(new RecruitmentStageValidator());
    }

    /**
     * 保存后对比阶段下新旧进展:新增的进展补充到流程,移除的进展删除
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        // Each saved stage supplies the stage id used to look up its existing records.
        for (DynamicObject dataEntity : args.getDataEntities()) {
            long id = dataEntity.getLong("id");
            DynamicObject[] processStats = ProcessServiceHelper.getProcessByStageId(id);
            List<Long> oldStatColl = Arrays.stream(processStats).map(processStat -> processStat.getLong("stat.id"))
                    .collect(Collectors.toList());
            DynamicObjectCollection statselnewentry = dataEntity.getDynamicObjectCollection("statselnewentry");
            List<Long> newStatColl = statselnewentry.stream().map(stat -> stat.getLong("stat.id"))
                    .collect(Collectors.toList());
            // Holds the ids of existing records, not stat ids, because delStat is given the ids of the
            // records whose stat.id has left the entry.
            List<Long> needDeleteList = Lists.newArrayListWithCapacity(10);
            Arrays.stream(processStats).forEach(oldStat -> {
                long statId = oldStat.getLong("stat.id");
                if (!newStatColl.contains(statId)) {
                    needDeleteList.add(oldStat.getLong("id"));
                }
            });
            // Example: existing stats [1,2] and entry stats [2,3] give needAddStatList [3], and the
            // record carrying stat 1 is deleted. Each helper is called only when its list is
            // non-empty.
            List<Long> needAddStatList = newStatColl.stream().filter(newStat -> !oldStatColl.contains(newStat))
                    .collect(Collectors.toList());
            if (!needAddStatList.isEmpty()) {
                ProcessServiceHelper.updateProcessStageStatus(id, needAddStatList);
            }
            if (!needDeleteList.isEmpty()) {
                ProcessServiceHelper.delStat(needDeleteList);
            }
        }
    }
}
