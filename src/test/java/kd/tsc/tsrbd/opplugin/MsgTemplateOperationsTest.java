/*
 * Checks the set-default, cancel-default and send-message operations end to end through the
 * execute helper, reading results back from the stored templates and from the sent messages in the
 * outbox. Each test starts from empty tables and outbox, with one recruitment type, one scene and
 * a message variable labelled 姓名 in that scene. The send tests cover three ways a receiver's
 * subject and body are chosen, clearing of valueless placeholders for email against keeping them
 * for SMS, cc rows, channel numbers and attachments read from the file folder.
 */
package kd.tsc.tsrbd.opplugin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.message.api.MessageChannels;
import kd.bos.message.api.MessageService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageAttachment;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.opplugin.web.msgtemplate.CancelDefaultOp;
import kd.tsc.tsrbd.opplugin.web.msgtemplate.SendMessageOp;
import kd.tsc.tsrbd.opplugin.web.msgtemplate.SetDefaultOp;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static kd.tsc.tsrbd.business.application.service.IMsgTemplateApplicationService.MSG_TEMPLATE;
import static kd.tsc.tsrbd.example.OperationsExample.*;
import static org.junit.jupiter.api.Assertions.*;

class MsgTemplateOperationsTest {

    private DynamicObject type;

    private DynamicObject scene;

    @BeforeEach
    void setUp() {
        // Both must be emptied because later assertions read the whole outbox and index into it,
        // so records or messages from an earlier test would shift the results.
        BusinessDataServiceHelper.TABLES.clear();
        MessageService.OUTBOX.clear();
        type = saved(RECRUITMENT_TYPE);
        scene = saved(MSG_SCENE);
        // Receivers put their value under the key name, matching this variable's number, and the
        // expected texts show ${姓名} filled with that value.
        saved(CfgMsgFormService.MSG_VARIABLE, "number", "name", "name", "姓名", "scene", scene);
    }

    /**
     * Reloads by id so the check sees what the operation stored, not the test's own object.
     */
    private static boolean isDefault(DynamicObject template) {
        return BusinessDataServiceHelper.loadSingle(template.getLong("id"), MSG_TEMPLATE).getBoolean("isdefaulttemplate");
    }

    /**
     * Values of one key from every sent message in send order, e.g. the three receivers' subjects.
     */
    private static List<Object> sent(String key) {
        return MessageService.OUTBOX.stream().map(message -> message.get(key)).collect(Collectors.toList());
    }

    @Test
    void setDefaultLeavesOneDefaultPerTypeAndScene() {
        DynamicObject old = saved(MSG_TEMPLATE, "recrutype", type, "scene", scene, "isdefaulttemplate", true);
        DynamicObject chosen = saved(MSG_TEMPLATE, "recrutype", type, "scene", scene);
        // Same type but another scene, so its default flag must survive; setdefault clears only
        // defaults sharing both type and scene.
        DynamicObject otherScene = saved(MSG_TEMPLATE, "recrutype", type, "scene", saved(MSG_SCENE), "isdefaulttemplate", true);
        assertEquals(List.of(), execute("setdefault", chosen, new OperateOption(), new SetDefaultOp()));
        assertTrue(isDefault(chosen));
        assertFalse(isDefault(old));
        assertTrue(isDefault(otherScene));
        // Setting an already default template again yields exactly this message instead of an
        // empty list.
        assertEquals(List.of("所选数据已为默认模板，无需再设置默认。"),
                execute("setdefault", otherScene, new OperateOption(), new SetDefaultOp()));
    }

    @Test
    void cancelDefaultClearsOnlyADefaultTemplate() {
        DynamicObject template = saved(MSG_TEMPLATE, "recrutype", type, "scene", scene, "isdefaulttemplate", true);
        assertEquals(List.of(), execute("canceldefault", template, new OperateOption(), new CancelDefaultOp()));
        assertFalse(isDefault(template));
        // A second cancel on the now non-default template returns this message instead of an empty
        // list.
        assertEquals(List.of("所选数据非默认模板，无需取消默认。"),
                execute("canceldefault", template, new OperateOption(), new CancelDefaultOp()));
    }

    @Test
    void sendEmailGivesEachReceiverTheirOwnValues(@TempDir Path folder) throws IOException {
        // Two known bytes, so the attachment check can compare the content read back.
        Files.write(folder.resolve("guide.txt"), new byte[]{1, 2});
        System.setProperty("kd.fileservice.root", folder.toString());
        DynamicObject template = saved(MSG_TEMPLATE, "emailtheme", "邀请 ${姓名}", "emailrichtextfd_tag", "${姓名}:${未知}");
        DynamicObject form = record(SEND_MESSAGE_FORM, "category", "email", "emailtitle", "表单 ${姓名}");
        addRow(form, "emailccpersonentry", "emailccperson", "hr@example.com");
        addRow(form, "attachmentfield", "fbasedataid", record(ATTACHMENT, "url", "guide.txt", "name", "guide.txt"));
        // One receiver per source: the first names a template, the second sets updateAdd to 1 with
        // its own theme and body plus ccFlag, the third has neither and falls back to the form
        // title and the emailRichText option.
        OperateOption option = receivers(
                receiver(scene, "1", "name", "张三", "email", "a@example.com", "cfgmsgtemplateid", template.getString("id")),
                receiver(scene, "2", "name", "李四", "email", "b@example.com", "updateAdd", "1",
                        "updateAddEmailTheme", "改 ${姓名}", "updateAddEmail", "写 ${姓名}", "ccFlag", "1"),
                receiver(scene, "3", "name", "王五", "email", "c@example.com"));
        option.setVariableValue("emailRichText", "正文 ${姓名}");
        assertEquals(List.of(), execute("sendmessage", form, option, new SendMessageOp()));
        // The second subject gains the 抄送- prefix from ccFlag, and the template body's ${未知},
        // which matches no variable, is emptied, leaving 张三: as the first content.
        assertEquals(List.of("邀请 张三", "抄送-改 李四", "表单 王五"), sent("subject"));
        assertEquals(List.of("张三:", "写 李四", "正文 王五"), sent("content"));
        assertEquals(List.of("a@example.com", "b@example.com", "c@example.com"), sent("email"));
        // Only the first message is checked for channel, the form's cc row and the bytes of
        // guide.txt.
        Map<String, Object> first = MessageService.OUTBOX.get(0);
        assertEquals(MessageChannels.EMAIL, first.get("channel"));
        assertEquals(List.of("hr@example.com"), first.get("cc"));
        assertArrayEquals(new byte[]{1, 2}, ((MessageAttachment) first.get("attachment")).getAttachments().get(0));
    }

    @Test
    void sendSmsKeepsPlaceholdersWithoutValue() {
        // channelid 7L is expected back as the string 7 under channelNumber.
        DynamicObject form = record(SEND_MESSAGE_FORM, "category", "shortMsg", "channelid", 7L, "smstempcontext", "${姓名} ${未知}");
        OperateOption option = receivers(receiver(scene, "1", "name", "张三", "phone", "13800000000"));
        assertEquals(List.of(), execute("sendmessage", form, option, new SendMessageOp()));
        Map<String, Object> message = MessageService.OUTBOX.get(0);
        assertEquals(MessageChannels.SMS, message.get("channel"));
        assertEquals("13800000000", message.get("phone"));
        assertEquals("7", message.get("channelNumber"));
        // Unlike email, the SMS body keeps a placeholder that has no value.
        assertEquals("张三 ${未知}", message.get("content"));
    }

    @Test
    void sendWithoutReceiversSendsNothingAndAMissingAttachmentIsSkipped(@TempDir Path folder) {
        System.setProperty("kd.fileservice.root", folder.toString());
        DynamicObject form = record(SEND_MESSAGE_FORM, "category", "email", "emailtitle", "通知");
        addRow(form, "attachmentfield", "fbasedataid", record(ATTACHMENT, "url", "missing.txt", "name", "missing.txt"));
        // Without a receiver_list variable nothing is sent.
        execute("sendmessage", form, new OperateOption(), new SendMessageOp());
        assertTrue(MessageService.OUTBOX.isEmpty());
        // A missing attachment file does not stop the send; the message goes out with an empty
        // attachment list.
        execute("sendmessage", form, receivers(receiver(scene, "1", "email", "a@example.com")), new SendMessageOp());
        assertEquals(List.of("通知"), sent("subject"));
        assertTrue(((MessageAttachment) sent("attachment").get(0)).getAttachments().isEmpty());
    }
}
