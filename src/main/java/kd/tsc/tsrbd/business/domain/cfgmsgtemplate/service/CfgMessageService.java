/*
 * Hands outgoing messages to the platform message service: each MessageContentDO's channel,
 * addresses, cc list, subject, content, attachment and channel number are copied into a map under
 * fixed keys, and sendMessage makes one send call per message, in list order.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.message.api.MessageService;

/**
 * 消息发送
 */
public class CfgMessageService {

    /**
     * Stores the channel id as its decimal string, e.g. 7 becomes "7", the form the SMS test
     * expects under channelNumber.
     */
    public static void setChannelNumber(long channelId, MessageContentDO messageContentDO) {
        messageContentDO.setChannelNumber(String.valueOf(channelId));
    }

    /**
     * 逐条交给平台消息服务
     */
    public static void sendMessage(List<MessageContentDO> messageContentDOList) {
        for (MessageContentDO messageContentDO : messageContentDOList) {
            // A fresh map per message; fields left unset go in as null values under their keys.
            Map<String, Object> message = new HashMap<>();
            message.put("channel", messageContentDO.getMessageChannel());
            message.put("email", messageContentDO.getReceiverEmail());
            message.put("phone", messageContentDO.getReceiverPhone());
            message.put("cc", messageContentDO.getEmailCrList());
            message.put("subject", messageContentDO.getEmailTitle());
            message.put("content", messageContentDO.getMessageContent());
            message.put("attachment", messageContentDO.getMessageAttachment());
            message.put("channelNumber", messageContentDO.getChannelNumber());
            MessageService.send(message);
        }
    }
}
