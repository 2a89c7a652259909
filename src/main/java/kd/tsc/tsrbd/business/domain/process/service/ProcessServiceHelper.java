/*
 * Keeps the process-stat records, one per process, stage and status, in line with process
 * templates and stages. saveProcess and updateProcessStageStatus both reload each stage through
 * queryStage and let addRecords create a record for each stage status a predicate accepts; only
 * the predicate differs, missing-only for a process save and a given id list for a stage change.
 * The other methods check the single default process, list a stage's records, delete records and
 * clear reasons.
 */
package kd.tsc.tsrbd.business.domain.process.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.RecruitmentStageBusiness;

/**
 * 流程模板及其流程记录(流程-环节-状态)
 */
public class ProcessServiceHelper {

    public static final String PROCESS = "tsrbd_process";

    public static final String PROCESS_STAT = "tsrbd_processstat";

    /**
     * 保存流程模板,并为其各环节下尚无记录的状态补充流程记录
     */
    public static void saveProcess(DynamicObject process) {
        // The process is saved first, so the id read below is the one it has after saving and the
        // new records can refer to it.
        SaveServiceHelper.save(new DynamicObject[]{process});
        // Keys each existing record of this process as stage id, underscore, status id, e.g. stage
        // 10 and status 3 give 10_3.
        Set<String> existing = Arrays.stream(BusinessDataServiceHelper.load(PROCESS_STAT, "stage,stat",
                new QFilter("process", "=", process.getLong("id")).toArray()))
                .map(record -> record.getLong("stage.id") + "_" + record.getLong("stat.id"))
                .collect(Collectors.toSet());
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject row : process.getDynamicObjectCollection("entryentity")) {
            // The statuses come from the stage as stored, loaded by the row's stage id, not from
            // anything held in the process row.
            DynamicObject stage = queryStage(row.getLong("stage.id"));
            // Worked case: stage 10 holds statuses 1 and 2 and 10_1 already exists, so only status
            // 2 gets a new record.
            addRecords(records, process, stage, statId -> !existing.contains(stage.getLong("id") + "_" + statId));
        }
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
    }

    /**
     * 已有其他默认模板时不能再设为默认
     */
    public static String judgeProcessIsDefault(DynamicObject process) {
        // A conflict needs both: this process is marked default and another process, excluding
        // this id, is default too; null means no conflict.
        if (process.getBoolean("isdefault") && BusinessDataServiceHelper.load(PROCESS, "id", new QFilter[]{
                new QFilter("isdefault", "=", true), new QFilter("id", "!=", process.getLong("id"))}).length > 0) {
            return ResManager.loadKDString("已存在默认流程模板，不能再设为默认。", "ProcessServiceHelper_0", "tsc-tsrbd-business", new Object[0]);
        }
        return null;
    }

    /**
     * Returns process-stat records, with only id and stat loaded, for the stage across all
     * processes.
     */
    public static DynamicObject[] getProcessByStageId(long stageId) {
        return BusinessDataServiceHelper.load(PROCESS_STAT, "id,stat", new QFilter("stage", "=", stageId).toArray());
    }

    /**
     * 为使用该环节的每个流程补充新增状态的记录
     */
    public static void updateProcessStageStatus(long stageId, List<Long> statIds) {
        DynamicObject stage = queryStage(stageId);
        List<DynamicObject> records = new ArrayList<>();
        // Scans every process, keeping those whose entry rows include the stage.
        for (DynamicObject process : BusinessDataServiceHelper.load(PROCESS, "id,entryentity.stage", null)) {
            if (process.getDynamicObjectCollection("entryentity").stream().anyMatch(row -> row.getLong("stage.id") == stageId)) {
                // Only statuses both in the stored stage and in statIds get records, e.g. stage
                // [2,3] with statIds [3] adds one status-3 record per process using the stage.
                addRecords(records, process, stage, statIds::contains);
            }
        }
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
    }

    public static void delStat(List<Long> recordIds) {
        // Takes process-stat record ids, not status ids.
        DeleteServiceHelper.delete(PROCESS_STAT, recordIds.toArray());
    }

    /**
     * 清空这些状态的流程记录上的原因
     */
    public static void setStateReason(List<Long> statIds) {
        // Every record whose status is in the list loses all its reason rows, then all are saved
        // in one call.
        DynamicObject[] records = BusinessDataServiceHelper.load(PROCESS_STAT, "id,rsnselrecru", new QFilter("stat", "in", statIds).toArray());
        for (DynamicObject record : records) {
            record.getDynamicObjectCollection("rsnselrecru").clear();
        }
        SaveServiceHelper.save(records);
    }

    private static DynamicObject queryStage(long stageId) {
        return RecruitmentStageBusiness.getInstance().queryOne("id,statselnewentry.stat", new QFilter("id", "=", stageId).toArray());
    }

    /**
     * 为环节下符合条件的每个状态新建一条流程记录
     */
    private static void addRecords(List<DynamicObject> records, DynamicObject process, DynamicObject stage, Predicate<Long> statFilter) {
        // Each accepted status gets a new record linking the given process and stage objects and
        // the status object from the row.
        for (DynamicObject statRow : stage.getDynamicObjectCollection("statselnewentry")) {
            if (statFilter.test(statRow.getLong("stat.id"))) {
                DynamicObject record = new DynamicObject(PROCESS_STAT);
                record.set("process", process);
                record.set("stage", stage);
                record.set("stat", statRow.getDynamicObject("stat"));
                records.add(record);
            }
        }
    }
}
