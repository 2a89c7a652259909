/*
 * Sends an email or SMS built from a message template to each receiver passed in the operation
 * option "receiver_list". That option is a Base64-serialized list of string maps. After the
 * transaction, it resolves the scene's variable labels and variable ids, merges each receiver's
 * personal variable values with the receiver's own map, and builds one MessageContentDO per
 * receiver. It then sends them all in one call. LABEL_VARIABLE_MAP is instance state: it is
 * reassigned before the loop and read by the construction method, so construction depends on that
 * assignment happening first. Receivers that lack a phone or email are collected and logged, not
 * sent.
 */
package kd.tsc.tsrbd.opplugin.web.msgtemplate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.workflow.engine.msg.info.MessageAttachment;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.hr.hbp.business.helper.esign.HREsignHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgParserBizHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.EmailMessageParser;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.MessageContentDO;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.SmsMessageParser;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ObjectUtils;

public final class SendMessageOp extends HRDataBaseOp {

    /**
     * A static logger shared by all instances. It records the sending user, the receiver list, the
     * built messages and the skipped receivers.
     */
    private static Log logger = LogFactory.getLog(SendMessageOp.class);

    /**
     * 替换变量key和名称之间对应的Map
     */
    private Map<String, String> LABEL_VARIABLE_MAP = new ConcurrentHashMap<>();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys();
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
    }



    /**
     * Work happens after the transaction, so failures while building or sending messages are
     * outside that transaction.
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        logger.info("{} send message", RequestContext.get().getCurrUserId());
        // 获取操作界面内容
        DynamicObject[] dataEntities = args.getDataEntities();
        // Only the first selected entity is read. Its channel, category, CC rows, attachments and
        // fallback template texts serve every receiver.
        DynamicObject dataEntity = dataEntities[0];
        // 获取调用时传过来的参数
        String receiverListParam = this.getOption().getVariableValue("receiver_list", null);
        // 参数有效性验证
        if (HRStringUtils.isNotEmpty(receiverListParam)) {
            // 获取操作主列表中选择的人员信息
            List<Map<String, String>> receiverList = (List<Map<String, String>>) SerializationUtils.deSerializeFromBase64(receiverListParam);
            // An empty deserialized list logs a warning and returns without sending anything.
            if(CollectionUtils.isEmpty(receiverList)) {
                logger.warn("SendMessageOp.afterExecuteOperationTransaction.:receiver_list is null");
                return;
            }else{
                logger.info("SendMessageOp.afterExecuteOperationTransaction.:receiver_list ：{}",receiverList.toString());
            }
            // 获取场景ID
            String scene = receiverList.get(0).get("scene");
            // 获取所有变量并整理key,name映射
            LABEL_VARIABLE_MAP = CfgMsgFormService.constructLabelVariablesMapNew(Long.parseLong(scene));
            //获取场景下的变量ID
            List<Long> newvariableIds = CfgMsgFormService.getCommonVariableIdsBySceneId(Long.parseLong(scene));
            // Messages are collected here and sent together in one call after the loop.
            List<MessageContentDO> messageContentDOList = new ArrayList<>(10);
            // Holds receivers skipped for a missing address. Each entry has the receiver "id" and
            // an "errorInfo" reason. The list is only logged, not returned.
            List<Map<String,String>> errorMapList = new ArrayList<>();
            // 遍历发给所有人
            for (Map<String, String> receiverParam : receiverList) {
                // This is the receiver's id within the scene, passed on to fetch that person's
                // variable values.
                long id = Long.parseLong(receiverParam.get("id"));//获取某场景下人员ID
                // These values come from the same first entity on each pass, so every receiver
                // gets the same channel and category.
                long channelid = dataEntity.getLong("channelid");//获取渠道号ID
                String category = dataEntity.getString("category");//获取选择的类型
                //判断是否有手机号，不满足则记录人员信息
                if(category.equals("shortMsg") && ObjectUtils.isEmpty(receiverParam.get("phone"))){
                    // For example, with category "shortMsg" and an empty "phone", the receiver is
                    // recorded as "sms phone is null" and skipped.
                    Map<String,String> errorMap = new HashMap<>();
                    errorMap.put("id",receiverParam.get("id"));//人员ID
                    errorMap.put("errorInfo","sms phone is null");//错误原因
                    errorMapList.add(errorMap);
                    // Skipping here keeps receivers without a phone out of messageContentDOList.
                    continue;
                }
                //判断是否有邮箱，不满足则记录人员信息
                if(category.equals("email") && ObjectUtils.isEmpty(receiverParam.get("email"))){
                    // The same skip applies to email: category "email" with no "email" value
                    // records the receiver and moves on.
                    Map<String,String> errorMap = new HashMap<>();
                    errorMap.put("id",receiverParam.get("id"));//人员ID
                    errorMap.put("errorInfo","email email is null");//错误原因
                    errorMapList.add(errorMap);
                    // Any category other than "shortMsg" or "email" passes both checks and is
                    // later built through the SMS branch.
                    continue;
                }
                //获取个人变量
                Map<Long, String> variableMap = HREsignHelper.getKeyWordRepMapWithCustom(Long.parseLong(scene), id, newvariableIds, receiverParam);
                // 构建发送内容
                Map<String, Object> customParams = new HashMap<>(variableMap.size());
                // Variable ids become string keys. For example, id 1001 with value "Zhang" becomes
                // "1001" mapped to "Zhang".
                for (Map.Entry<Long, String> variableMapEntry : variableMap.entrySet()) {
                    String key = variableMapEntry.getKey().toString();
                    String value = variableMapEntry.getValue();
                    customParams.put(key, value);
                }
                // Receiver entries are added last, so a receiver key overrides a variable entry
                // that has the same key.
                customParams.putAll(receiverParam);

                // All template selection, variable replacement and address setting happen in the
                // construction method, using the merged map.
                MessageContentDO messageContentDO = constructMessageContentDOFromViewNew(dataEntity, category, operateOption,customParams);
                // The channel number is set through the service from the entity's channel id after
                // the content is built.
                CfgMessageService.setChannelNumber(channelid, messageContentDO);
                messageContentDOList.add(messageContentDO);
            }
            logger.info("SendMessageOp.afterExecuteOperationTransaction.:messageContentDOList：{}",messageContentDOList.toString());
            logger.info("SendMessageOp.afterExecuteOperationTransaction.:errorMapList：{}",errorMapList.toString());
            // Called even when every receiver was skipped, in which case the list is empty.
            CfgMessageService.sendMessage(messageContentDOList);
        } else {
            // If the option is missing or empty, only a warning is logged and nothing is sent.
            logger.warn("SendMessageOp.afterExecuteOperationTransaction.:receiver_list is null");
        }
    }

    /**
     * Builds one message. The category "email" selects the email channel and every other value
     * selects SMS. The template text comes from the first matching source: edited text in
     * customParams when "updateAdd" is "1", then the stored template named by "cfgmsgtemplateid",
     * then the fields of the operation entity. customParams is changed in place.
     */
    private MessageContentDO constructMessageContentDOFromViewNew(DynamicObject dataEntity, String category, OperateOption operateOption,Map<String, Object> customParams) {
        String messageTemplate;
        String theme = "";
        MessageContentDO messageContentDO = new MessageContentDO();
        // The template id is read from the merged receiver map, so each receiver can name a
        // different stored template.
        Object templateId = customParams.get("cfgmsgtemplateid");
        if (category.equals("email")) {
            //获取邮箱主题和邮箱内容
            messageContentDO.setMessageChannel(MessageChannels.EMAIL);
            //是否修改邮件模版示范
            Object updateAdd = customParams.get("updateAdd");
            // Compares the string form, so both the string "1" and the number 1 select the
            // edited-text path.
            if(null!=updateAdd&&HRStringUtils.equals("1",updateAdd.toString())){
                //可修改（仅邮件有配置区）
                messageTemplate = customParams.get("updateAddEmail")==null?"":customParams.get("updateAddEmail").toString();
                Object updateAddEmailTheme=customParams.get("updateAddEmailTheme");
                //转化变量为对应内容
                theme = updateAddEmailTheme==null?"":CfgMsgParserBizHelper.parseEmailTheme(updateAddEmailTheme.toString(),LABEL_VARIABLE_MAP,customParams);
            }else if (ObjectUtils.isNotEmpty(templateId)) {
                // The stored template supplies both the rich-text body and the subject. The
                // subject is parsed the same way as the edited one.
                DynamicObject msgTplDy = CfgMsgTemplateHelper.findMsgTemplateById(templateId);
                // The body is read from the "emailrichtextfd_tag" field of the stored template.
                messageTemplate = msgTplDy.getString("emailrichtextfd_tag");
                theme =  CfgMsgParserBizHelper.parseEmailTheme(msgTplDy.getString("emailtheme"),LABEL_VARIABLE_MAP,customParams);
            }else{
                //转化变量为对应内容
                theme = CfgMsgParserBizHelper.parseEmailTheme(dataEntity.getString("emailtitle"),LABEL_VARIABLE_MAP,customParams);
                // The fallback subject comes from the entity's "emailtitle", and the body comes
                // from the operation option "emailRichText".
                messageTemplate = getOption().getVariableValue("emailRichText");
            }
            //是否是抄送
            if (ObjectUtils.isNotEmpty(customParams.get("ccFlag"))) {
                // Any non-empty "ccFlag" puts a localized prefix in front of the subject after
                // parsing, so the prefix itself is never treated as a variable.
                theme = ResManager.loadKDString("抄送-", "SendMessageOp_0", "tsc-tsrbd-formplugin", new Object[0]) + theme;
            }
            //设置主题
            customParams.put("emailtheme",theme);
            //设置替换开关为true
            customParams.put("replaceVar","true");
            // These flags go into customParams before parseMessage, so the email parser receives
            // them with the receiver values.
            customParams.put("clearEmptyFields","1");
            // 设置 URL 是否替换的标记,抄送时为 false
            customParams.put("URL_REPLACE_FLAG", ObjectUtils.isEmpty(customParams.get("ccFlag")));
            messageContentDO.setMessageContent(new EmailMessageParser().parseMessage(messageTemplate, customParams, this.LABEL_VARIABLE_MAP));
            // The value is cast straight to String, which holds for receiver entries because
            // receiverParam is a map of strings.
            messageContentDO.setReceiverEmail((String) customParams.get("email"));
            // Adds the CC list from the entity's CC rows and clears the other recipient list.
            setEmailInfo(messageContentDO, dataEntity);
        } else {
            // The SMS branch follows the same precedence: "updateAddSmsContent", then the stored
            // "smstemplate", then the entity's "smstempcontext".
            Object updateAdd = customParams.get("updateAdd");
                if(null!=updateAdd&&HRStringUtils.equals("1",updateAdd.toString())){
                    messageTemplate = customParams.get("updateAddSmsContent")==null?"":customParams.get("updateAddSmsContent").toString();
                }else if (ObjectUtils.isNotEmpty(templateId)) {
                    DynamicObject msgTplDy = CfgMsgTemplateHelper.findMsgTemplateById(templateId);
                    messageTemplate = msgTplDy.getString("smstemplate");
                }else{
                    messageTemplate = dataEntity.getString("smstempcontext");
                }
                messageContentDO.setMessageChannel(MessageChannels.SMS);
                // The channel number here is the entity's "channelid" in string form.
                messageContentDO.setChannelNumber(dataEntity.getString("channelid"));// 渠道号
                // Unlike the email branch, the URL flag is not yet in customParams when the SMS
                // text is parsed. It is set only after this branch.
                messageContentDO.setMessageContent(new SmsMessageParser().parseMessage(messageTemplate, customParams, this.LABEL_VARIABLE_MAP));
                messageContentDO.setReceiverPhone((String) customParams.get("phone"));
        }
        logger.info("MsgTemp Constructing Email template is:{}", messageTemplate);
        logger.info("MsgTemp Constructing VariablesMap:{}", LABEL_VARIABLE_MAP);
        //是否是抄送
        if (ObjectUtils.isEmpty(customParams.get("ccFlag"))) {
            // 设置 URL 是否替换的标记为 true
            customParams.put("URL_REPLACE_FLAG", Boolean.TRUE);
        }else{
            // 设置 URL 是否替换的标记为 false
            customParams.put("URL_REPLACE_FLAG", Boolean.FALSE);
        }
        // The user id stays null, so delivery goes by the email address or phone set above, not by
        // a platform user.
        messageContentDO.setUserId(null);// 用户id null:依赖邮箱发送
        // Attachments are read from the entity for every message of either channel, so each
        // receiver causes the files to be read again.
        messageContentDO.setMessageAttachment(getEmailMessageAttachment(dataEntity));
        // For SMS the theme stays the empty string it started as.
        messageContentDO.setEmailTitle(theme);// 邮件主题
        // "boType" is copied only when the receiver map supplies it.
        if(null!=customParams.get("boType")){
            String boType = customParams.get("boType").toString();
            messageContentDO.setBoType(boType);
        }
        return messageContentDO;
    }

    /**
     * Collects the non-empty "emailccperson" values from the CC rows. For example, rows A, empty,
     * B give the list [A, B]. An empty result is stored as null rather than an empty list.
     */
    private void setEmailInfo(MessageContentDO messageContentDO, DynamicObject dataEntity) {
        DynamicObjectCollection emailccpersonentry = dataEntity.getDynamicObjectCollection("emailccpersonentry");
        List<String> emailCrList = new ArrayList<>();
        emailccpersonentry.forEach((emailcc) -> {
            String emailccperson = emailcc.getString("emailccperson");
            if (HRStringUtils.isEmpty(emailccperson)) {
                return;
            }
            emailCrList.add(emailccperson);
        });
        messageContentDO.setEmailCrList(!emailCrList.isEmpty() ? emailCrList : null);
        messageContentDO.setEmailSrList(null);
    }

    /**
     * Reads each "attachmentfield" row's base data for "url" and "name" and loads the file's bytes
     * through the attachment file service. The files and fileNames lists line up by index because
     * a name is added only after its bytes were read. On an IOException that attachment is logged
     * and left out, and the loop continues.
     */
    public MessageAttachment getEmailMessageAttachment(DynamicObject data) {
        List<byte[]> files = new ArrayList<>();
        List<String> fileNames = new ArrayList<>();
        MessageAttachment attachment = new MessageAttachment(files, fileNames);
        DynamicObjectCollection attachmentCollection = data.getDynamicObjectCollection("attachmentfield");
        for (DynamicObject dynamicObject : attachmentCollection) {
            DynamicObject attachmentBaseData = dynamicObject.getDynamicObject("fbasedataid");
            String url = attachmentBaseData.getString("url");
            String name = attachmentBaseData.getString("name");
            InputStream in = null;
            try {
                in = FileServiceFactory.getAttachmentFileService().getInputStream(url);
                byte[] bytes = IOUtils.toByteArray(in);
                files.add(bytes);
                fileNames.add(name);
            } catch (IOException e) {
                logger.error("getEmailMessageAttachment error", e);
            } finally {
                // 每个附件的流读取后都需关闭
                if (in != null) {
                    try {
                        // Each stream is closed inside the loop, so one failed read or close does
                        // not leave the earlier streams open.
                        in.close();
                    } catch (IOException e) {
                        logger.error(e.getMessage());
                    }
                }
            }
        }
        // If no row loaded, the attachment holds two empty lists rather than being null.
        return attachment;
    }

}
