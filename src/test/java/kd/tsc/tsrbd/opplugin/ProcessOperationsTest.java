/*
 * Checks the save and delete plug-ins of recruitment processes, stages and statuses against the
 * in-memory store stub. Each test runs operations, treats an empty message list as success, and
 * then reads the process records back through records().
 */
package kd.tsc.tsrbd.opplugin;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbd.opplugin.web.op.process.RecruitmentStageOp;
import kd.tsc.tsrbd.opplugin.web.op.process.RecruitmentStatOp;
import kd.tsc.tsrbd.opplugin.web.position.process.ProcessSaveOp;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static kd.tsc.tsrbd.business.domain.common.service.RecruitmentStageBusiness.RECRUITMENT_STAGE;
import static kd.tsc.tsrbd.business.domain.common.service.RecruitmentStatBusiness.RECRUITMENT_STAT;
import static kd.tsc.tsrbd.business.domain.process.service.ProcessServiceHelper.PROCESS;
import static kd.tsc.tsrbd.business.domain.process.service.ProcessServiceHelper.PROCESS_STAT;
import static kd.tsc.tsrbd.example.OperationsExample.*;
import static org.junit.jupiter.api.Assertions.*;

class ProcessOperationsTest {

    private DynamicObject stat1;

    private DynamicObject stat2;

    private DynamicObject stat3;

    private DynamicObject stage;

    @BeforeEach
    void setUp() {
        // Clearing all tables restarts each table's ids at 1, since the save stub hands out the
        // last key plus one; expected strings such as "2:3:0" rely on this.
        BusinessDataServiceHelper.TABLES.clear();
        stat1 = saved(RECRUITMENT_STAT);
        stat2 = saved(RECRUITMENT_STAT, "rsnselrecru", rows("reason", saved(REASON)));
        stat3 = saved(RECRUITMENT_STAT);
        // stage gets id 1 and holds stat1 and stat2 (ids 1 and 2), which leaves stat3 (id 3) for
        // other stages.
        stage = saved(RECRUITMENT_STAGE, "statselnewentry", rows("stat", stat1, stat2));
    }

    private static List<String> saveProcess(DynamicObject process) {
        return execute("save", process, new OperateOption(), new ProcessSaveOp());
    }

    /** The process records, each as "stage id:stat id:reason count". */
    private static List<String> records() {
        // Sorting is lexical and the string leaves out the process id, so two processes with the
        // same stage give equal, adjacent entries.
        return BusinessDataServiceHelper.table(PROCESS_STAT).values().stream().map(record -> record.getLong("stage.id") + ":"
                + record.getLong("stat.id") + ":" + record.getDynamicObjectCollection("rsnselrecru").size())
                .sorted().collect(Collectors.toList());
    }

    @Test
    void saveProcessGivesARecordPerStatusOfEachStage() {
        DynamicObject process = record(PROCESS, "entryentity",
                rows("stage", stage, saved(RECRUITMENT_STAGE, "statselnewentry", rows("stat", stat3))));
        assertEquals(List.of(), saveProcess(process));
        // Stage 1 yields records for stats 1 and 2, and stage 2 yields one for stat 3. None has
        // reasons, although stat2 has one.
        assertEquals(List.of("1:1:0", "1:2:0", "2:3:0"), records());
        // Saving again keeps three records, not six.
        assertEquals(List.of(), saveProcess(process));
        assertEquals(3, records().size());
    }

    @Test
    void saveProcessRefusesNoStagesAndASecondDefault() {
        assertEquals(List.of("请先选择“招聘环节”。"), saveProcess(record(PROCESS)));
        assertEquals(List.of(), saveProcess(record(PROCESS, "isdefault", true, "entryentity", rows("stage", stage))));
        assertEquals(List.of("已存在默认流程模板，不能再设为默认。"),
                saveProcess(record(PROCESS, "isdefault", true, "entryentity", rows("stage", stage))));
        // The refused default process was not stored.
        assertEquals(1, BusinessDataServiceHelper.table(PROCESS).size());
    }

    @Test
    void saveStageReconcilesTheRecordsOfEveryProcess() {
        saveProcess(record(PROCESS, "entryentity", rows("stage", stage)));
        saveProcess(record(PROCESS, "entryentity", rows("stage", stage)));
        // Both processes use stage, so each loses its 1:1 record and gains a 1:3 one.
        stage.set("statselnewentry", rows("stat", stat2, stat3));
        assertEquals(List.of(), execute("save", stage, new OperateOption(), new RecruitmentStageOp()));
        assertEquals(List.of("1:2:0", "1:2:0", "1:3:0", "1:3:0"), records());
        // several stages in one operation
        DynamicObject stage2 = saved(RECRUITMENT_STAGE, "statselnewentry", rows("stat", stat3));
        saveProcess(record(PROCESS, "entryentity", rows("stage", stage2)));
        stage2.set("statselnewentry", rows("stat", stat1));
        // stage is unchanged, so its records stay; stage2 moves from stat3 to stat1, which turns
        // 2:3:0 into 2:1:0.
        assertEquals(List.of(), OperationServiceHelper.executeOperate("save", new DynamicObject[]{stage, stage2},
                new OperateOption(), new RecruitmentStageOp()));
        assertEquals(List.of("1:2:0", "1:2:0", "1:3:0", "1:3:0", "2:1:0"), records());
    }

    @Test
    void saveStageRefusesRemovingAStatusInUse() {
        String message = "已从界面移除的招聘状态存在引用关系，保存失败，请刷新数据后重试。";
        stage.set("statselnewentry", rows("stat", stat2));
        // stat1 is dropped from stage while a tsirm_appfile record references it through recrustg.
        saved("tsirm_appfile", "recrustg", stat1);
        assertEquals(List.of(message), execute("save", stage, new OperateOption(), new RecruitmentStageOp()));
        // With that table gone, the tsirm_appfiletrace reference alone must still block the save.
        BusinessDataServiceHelper.TABLES.remove("tsirm_appfile");
        saved("tsirm_appfiletrace", "outrecrustg", stat1);
        assertEquals(List.of(message), execute("save", stage, new OperateOption(), new RecruitmentStageOp()));
        // The stored stage keeps both status rows, even though the object in memory now holds one.
        assertEquals(2, BusinessDataServiceHelper.loadSingle(stage.getLong("id"), RECRUITMENT_STAGE)
                .getDynamicObjectCollection("statselnewentry").size());
    }

    @Test
    void saveStatusClearsReasonsOnItsRecordsOnlyWhenItsReasonsAreCleared() {
        saveProcess(record(PROCESS, "entryentity", rows("stage", stage)));
        // load gives copies, so the reasons set below reach the store only through the save after
        // the loop.
        DynamicObject[] records = BusinessDataServiceHelper.load(PROCESS_STAT, "id,rsnselrecru", null);
        for (DynamicObject record : records) {
            record.set("rsnselrecru", rows("reason", saved(REASON)));
        }
        SaveServiceHelper.save(records);
        // Saving stat2 with its reason unchanged leaves the reasons on both records.
        assertEquals(List.of(), execute("save", stat2, new OperateOption(), new RecruitmentStatOp()));
        assertEquals(List.of("1:1:1", "1:2:1"), records());
        // Clearing stat2's reasons clears them on stat2's record only; stat1's record keeps its
        // reason.
        stat2.set("rsnselrecru", rows("reason"));
        assertEquals(List.of(), execute("save", stat2, new OperateOption(), new RecruitmentStatOp()));
        assertEquals(List.of("1:1:1", "1:2:0"), records());
    }

    @Test
    void deleteStatusIsRefusedWhileAnythingButApplyProgressReferencesIt() {
        // stat1 is held by stage, so its delete is refused.
        assertTrue(deleteStatus(stat1).contains("存在引用不能被删除，“招聘环节”的字段“招聘状态”编码引用了此资料数据。"));
        // A reference from APPLY_PROGRESS alone does not block deleting stat3.
        saved(APPLY_PROGRESS, "recrustat", stat3);
        assertEquals(List.of(), deleteStatus(stat3));
        assertNull(BusinessDataServiceHelper.loadSingle(stat3.getLong("id"), RECRUITMENT_STAT));
        DynamicObject stat4 = saved(RECRUITMENT_STAT);
        // A process record that references stat4 blocks its delete with one message.
        saved(PROCESS_STAT, "stat", stat4);
        assertEquals(1, deleteStatus(stat4).size());
        assertNotNull(BusinessDataServiceHelper.loadSingle(stat4.getLong("id"), RECRUITMENT_STAT));
    }
}
