/*
 * Holds one outgoing message, filled through setters and then read by
 * CfgMessageService.sendMessage, which copies the getters into the map it sends. The fields with
 * getters each map to one send key; the tests check channel, email, phone, cc, subject, content,
 * attachment and channelNumber on the sent messages.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.List;

import kd.bos.message.api.MessageChannels;
import kd.bos.workflow.engine.msg.info.MessageAttachment;

/**
 * 待发送的一条消息
 */
public class MessageContentDO {

    /**
     * Sent under channel; the tests expect EMAIL for the email category and SMS for the
     * short-message category.
     */
    private MessageChannels messageChannel;

    /**
     * The body after variable replacement, sent under content.
     */
    private String messageContent;

    private String receiverEmail;

    private String receiverPhone;

    private List<String> emailCrList;

    private List<String> emailSrList;

    /**
     * The channel id as a string, set through CfgMessageService.setChannelNumber and sent under
     * channelNumber.
     */
    private String channelNumber;

    private Long userId;

    /**
     * Sent under attachment; the tests read its file contents back through getAttachments.
     */
    private MessageAttachment messageAttachment;

    /**
     * The subject after variable replacement, sent under subject.
     */
    private String emailTitle;

    private String boType;

    public MessageChannels getMessageChannel() {
        return messageChannel;
    }

    public void setMessageChannel(MessageChannels messageChannel) {
        this.messageChannel = messageChannel;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public List<String> getEmailCrList() {
        return emailCrList;
    }

    public void setEmailCrList(List<String> emailCrList) {
        this.emailCrList = emailCrList;
    }

    public void setEmailSrList(List<String> emailSrList) {
        this.emailSrList = emailSrList;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public MessageAttachment getMessageAttachment() {
        return messageAttachment;
    }

    public void setMessageAttachment(MessageAttachment messageAttachment) {
        this.messageAttachment = messageAttachment;
    }

    public String getEmailTitle() {
        return emailTitle;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public void setBoType(String boType) {
        this.boType = boType;
    }
}
