/*
 * Refuses a stage save when statuses removed from the stage are still referenced by tsirm_appfile
 * records through recrustg, or by tsirm_appfiletrace records through inrecrustg or outrecrustg.
 * Each entity's current status rows are compared with the stage stored under its primary key;
 * added statuses are not checked, and an entity whose stored stage is missing or has no statuses
 * is passed over. One error message is added per entity, however many removed statuses are
 * referenced.
 */
package kd.tsc.tsrbd.opplugin.validator.process;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrbd.business.domain.common.service.RecruitmentStageBusiness;

public class RecruitmentStageValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // Runs the base checks before the removal check.
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // 获取页面上的所选招聘状态
            DynamicObjectCollection newStages = dataEntity.getDynamicObjectCollection("statselnewentry");
            // 获取页面上所选招聘状态的id
            List<Long> newStatIds = newStages.stream().map(newStage -> newStage.getDynamicObject("stat").getLong("id"))
                    .collect(Collectors.toList());
            // 数据库中的招聘环节id
            Long pkId = (Long) extendedDataEntity.getBillPkId();
            // 查询数据库中招聘阶段对应的所选招聘状态
            DynamicObject oldStages = RecruitmentStageBusiness.getInstance().
                    queryOne("id,statselnewentry.stat", new QFilter("id", "=",pkId).toArray());
            // Nothing can have been removed when the stage is not stored yet or stored without
            // statuses, so the reference queries are skipped.
            if(Objects.isNull(oldStages) || oldStages.getDynamicObjectCollection("statselnewentry").isEmpty()){
                continue;
            }
            DynamicObjectCollection oldStats = oldStages.getDynamicObjectCollection("statselnewentry");
            List<Long> oldStatIds = oldStats.stream().map(oldStage -> oldStage.getDynamicObject("stat").getLong("id"))
                    .collect(Collectors.toList());
            // 被移除的老招聘状态的ID，此处不需要校验新增，只需要校验被移除
            List<Long> removedStatIds = oldStatIds.stream().filter(oldStatId -> !newStatIds.contains(oldStatId)).collect(Collectors.toList());
            // Worked case: stored [1,2] and new [2,3] leave removed [1], the id the queries below
            // look for; with no removal the entity is passed over.
            if(removedStatIds.isEmpty()){
                continue;
            }
            // 1.申请文件
            CommonDomain appfileDomain = new CommonDomain("tsirm_appfile");
            QFilter appfileFilter = new QFilter("recrustg", "in", removedStatIds);
            DynamicObject[] appfileRecords = appfileDomain.query("id", new QFilter[]{ appfileFilter});
            boolean appfileReferenced = (appfileRecords != null && appfileRecords.length > 0);
            // 2.申请文件环节跟踪
            CommonDomain appfiletraceDomain = new CommonDomain("tsirm_appfiletrace");
            // A trace record counts if either its in or its out field holds a removed status.
            QFilter appfiletraceFilter = new QFilter("inrecrustg", "in", removedStatIds)
                    .or(new QFilter("outrecrustg", "in", removedStatIds));
            DynamicObject[] appfiletraceRecords = appfiletraceDomain.query("id", new QFilter[]{ appfiletraceFilter});
            boolean appfiletraceReferenced = (appfiletraceRecords != null && appfiletraceRecords.length > 0);
            if (appfileReferenced || appfiletraceReferenced) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString
                        ("已从界面移除的招聘状态存在引用关系，保存失败，请刷新数据后重试。", "RecruitmentStagValidator_0", "tsc-tsrbd-opplugin", new Object[0]));
            }
        }
    }
}
