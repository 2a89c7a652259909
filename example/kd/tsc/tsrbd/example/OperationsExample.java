/*
 * The start: does the host's part for each operation of the module. It puts a few records in the
 * stand-in store, runs each operation once through the stand-in runner with the plug-ins bound to
 * it, and prints the messages and the records it changed.
 */
package kd.tsc.tsrbd.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.message.api.MessageService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.opplugin.web.msgtemplate.CancelDefaultOp;
import kd.tsc.tsrbd.opplugin.web.msgtemplate.SendMessageOp;
import kd.tsc.tsrbd.opplugin.web.msgtemplate.SetDefaultOp;
import kd.tsc.tsrbd.opplugin.web.op.common.DelIgnoreAppPrgsOp;
import kd.tsc.tsrbd.opplugin.web.op.process.RecruitmentStageOp;
import kd.tsc.tsrbd.opplugin.web.op.process.RecruitmentStatDeleteOp;
import kd.tsc.tsrbd.opplugin.web.op.process.RecruitmentStatOp;
import kd.tsc.tsrbd.opplugin.web.position.process.ProcessSaveOp;

import static kd.tsc.tsrbd.business.application.service.IMsgTemplateApplicationService.MSG_TEMPLATE;
import static kd.tsc.tsrbd.business.domain.common.service.RecruitmentStageBusiness.RECRUITMENT_STAGE;
import static kd.tsc.tsrbd.business.domain.common.service.RecruitmentStatBusiness.RECRUITMENT_STAT;
import static kd.tsc.tsrbd.business.domain.process.service.ProcessServiceHelper.PROCESS;
import static kd.tsc.tsrbd.business.domain.process.service.ProcessServiceHelper.PROCESS_STAT;

/**
 * Besides main, the static helpers here build, save and run records, and the test class imports
 * all of them statically, so changing a helper's signature or behavior changes both.
 */
public class OperationsExample {

    // entity numbers that only the host and its records name
    public static final String RECRUITMENT_TYPE = "tsrbd_recrutype";
    public static final String MSG_SCENE = "tsrbd_msgscene";
    public static final String SEND_MESSAGE_FORM = "tsrbd_sendmessage";
    public static final String ATTACHMENT = "bd_attachment";
    public static final String REASON = "tsrbd_reason";
    public static final String APPLY_PROGRESS = "tsrbd_apply_progress";

    /**
     * The steps share records and run in order: the canceldefault step works on the template the
     * setdefault step changed, and the stage, status and delete steps reuse stage, stat2 and stat4
     * created for the process save.
     */
    public static void main(String[] args) throws IOException {
        // two templates of one recruitment type and scene, the first one default
        DynamicObject type = saved(RECRUITMENT_TYPE), scene = saved(MSG_SCENE);
        // The subject and body use the ${姓名} label, which resolves through the message variable
        // saved below with that name in the same scene.
        DynamicObject template = saved(MSG_TEMPLATE, "recrutype", type, "scene", scene, "isdefaulttemplate", true,
                "emailtheme", "面试邀请 ${姓名}", "emailrichtextfd_tag", "${姓名}，您好：请明天到场面试。");
        DynamicObject other = saved(MSG_TEMPLATE, "recrutype", type, "scene", scene);
        print("setdefault", execute("setdefault", other, new OperateOption(), new SetDefaultOp()), MSG_TEMPLATE);
        // Passes the template as loadSingle returns it after the setdefault run, rather than the
        // local other object, so the operation gets the stored state.
        print("canceldefault", execute("canceldefault", BusinessDataServiceHelper.loadSingle(other.getLong("id"), MSG_TEMPLATE),
                new OperateOption(), new CancelDefaultOp()), MSG_TEMPLATE);

        // an email from the template to two receivers, with a cc row and an attachment
        saved(CfgMsgFormService.MSG_VARIABLE, "number", "name", "name", "姓名", "scene", scene);
        // The attachment row below names guide.txt by url; the send test shows the attachment
        // bytes come from a file of that name under the folder set in kd.fileservice.root, so the
        // property must be set before the send runs.
        Path folder = Files.createTempDirectory("attachments");
        Files.write(folder.resolve("guide.txt"), "面试指引".getBytes());
        System.setProperty("kd.fileservice.root", folder.toString());
        // The form is never saved; it only carries the category, the cc row and the attachment
        // into the operation.
        DynamicObject form = record(SEND_MESSAGE_FORM, "category", "email");
        addRow(form, "emailccpersonentry", "emailccperson", "hr@example.com");
        addRow(form, "attachmentfield", "fbasedataid", record(ATTACHMENT, "url", "guide.txt", "name", "guide.txt"));
        // Each receiver carries its own name and email plus cfgmsgtemplateid, so both get the
        // template's subject and body with their own name filled in.
        OperateOption option = receivers(receiver(scene, "1", "name", "张三", "email", "zhangsan@example.com",
                "cfgmsgtemplateid", template.getString("id")), receiver(scene, "2", "name", "李四",
                "email", "lisi@example.com", "cfgmsgtemplateid", template.getString("id")));
        // With a null entity name print lists no table, so the sent messages are printed from the
        // outbox instead.
        print("sendmessage", execute("sendmessage", form, option, new SendMessageOp()), null);
        System.out.println("  outbox: " + MessageService.OUTBOX);

        // a default process template with two stages, statuses [1,2] and [3]
        DynamicObject stat1 = saved(RECRUITMENT_STAT), stat2 = saved(RECRUITMENT_STAT, "rsnselrecru", rows("reason", saved(REASON)));
        DynamicObject stat3 = saved(RECRUITMENT_STAT), stat4 = saved(RECRUITMENT_STAT);
        DynamicObject stage = saved(RECRUITMENT_STAGE, "statselnewentry", rows("stat", stat1, stat2));
        // The process itself is left unsaved and handed to the save operation; its two entry rows
        // point to the first stage and to a second stage holding only stat3.
        DynamicObject process = record(PROCESS, "isdefault", true, "entryentity",
                rows("stage", stage, saved(RECRUITMENT_STAGE, "statselnewentry", rows("stat", stat3))));
        print("save process", execute("save", process, new OperateOption(), new ProcessSaveOp()), PROCESS_STAT);

        // the first stage goes from statuses [1,2] to [2,3]
        stage.set("statselnewentry", rows("stat", stat2, stat3));
        // Drops stat1 and adds stat3 on the already saved stage, then saves it through the stage
        // operation.
        print("save stage", execute("save", stage, new OperateOption(), new RecruitmentStageOp()), PROCESS_STAT);

        // status 2 has its reasons cleared
        DynamicObject[] processStats = BusinessDataServiceHelper.load(PROCESS_STAT, "id,rsnselrecru", null);
        for (DynamicObject processStat : processStats) {
            processStat.set("rsnselrecru", rows("reason", saved(REASON)));
        }
        SaveServiceHelper.save(processStats);
        // rows with no values yields an empty collection, which empties the status's reasons.
        stat2.set("rsnselrecru", rows("reason"));
        print("save status", execute("save", stat2, new OperateOption(), new RecruitmentStatOp()), PROCESS_STAT);

        // status 2 is used by a stage; status 4 only by an apply progress record
        saved(APPLY_PROGRESS, "recrustat", stat4);
        print("delete status 2", deleteStatus(stat2), RECRUITMENT_STAT);
        print("delete status 4", deleteStatus(stat4), RECRUITMENT_STAT);
    }

    /**
     * Binds both delete plug-ins to one run, in the order given.
     */
    public static List<String> deleteStatus(DynamicObject status) {
        return execute("delete", status, new OperateOption(), new DelIgnoreAppPrgsOp(), new RecruitmentStatDeleteOp());
    }

    /**
     * Wraps the single record in a one-element array; the returned list holds the operation's
     * messages, and print reports an empty list as done.
     */
    public static List<String> execute(String operationKey, DynamicObject dataEntity, OperateOption option, HRDataBaseOp... plugIns) {
        return OperationServiceHelper.executeOperate(operationKey, new DynamicObject[]{dataEntity}, option, plugIns);
    }

    /** A record with the given property-value pairs, not saved. */
    public static DynamicObject record(String entityName, Object... pairs) {
        DynamicObject record = new DynamicObject(entityName);
        // Reads pairs two at a time as name then value, e.g. ("category", "email") sets category
        // to email; an odd count fails on the missing value and a non-String name fails the cast.
        for (int i = 0; i < pairs.length; i += 2) {
            record.set((String) pairs[i], pairs[i + 1]);
        }
        return record;
    }

    /**
     * Saves the record on its own and returns the same object, whose id callers read afterwards,
     * e.g. template.getString("id") for cfgmsgtemplateid.
     */
    public static DynamicObject saved(String entityName, Object... pairs) {
        DynamicObject record = record(entityName, pairs);
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    /** Entry rows, one for each value of the field. */
    public static DynamicObjectCollection rows(String field, Object... values) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Object value : values) {
            // Each value becomes its own entry record with only this field set, e.g. rows("stat",
            // stat1, stat2) gives two rows.
            rows.add(record("entry", field, value));
        }
        return rows;
    }

    /**
     * Appends to the collection the owner already has for that entry name, so repeated calls add
     * rows rather than replace them.
     */
    public static void addRow(DynamicObject owner, String entry, String field, Object value) {
        owner.getDynamicObjectCollection(entry).add(record(entry, field, value));
    }

    /** The send-message option: the receivers of one scene, as Base64 of their serialized maps. */
    @SafeVarargs
    public static OperateOption receivers(Map<String, String>... receivers) {
        OperateOption option = new OperateOption();
        // The receivers are copied into an ArrayList before serializing and stored as Base64 under
        // receiver_list, the only variable this option carries.
        option.setVariableValue("receiver_list", SerializationUtils.serializeToBase64(new ArrayList<>(List.of(receivers))));
        return option;
    }

    /**
     * scene and id go in first, so a later pair with the same key replaces them; e.g.
     * receiver(scene, "1", "name", "张三") gives the scene's id, id 1 and name 张三, all as strings.
     */
    public static Map<String, String> receiver(DynamicObject scene, String id, String... pairs) {
        Map<String, String> receiver = new HashMap<>();
        receiver.put("scene", scene.getString("id"));
        receiver.put("id", id);
        for (int i = 0; i < pairs.length; i += 2) {
            receiver.put(pairs[i], pairs[i + 1]);
        }
        return receiver;
    }

    private static void print(String operation, List<String> messages, String entityName) {
        System.out.println(operation + ": " + (messages.isEmpty() ? "done" : messages));
        if (entityName != null) {
            BusinessDataServiceHelper.table(entityName).values().forEach(record -> System.out.println("  " + record));
        }
    }
}
