/*
 * Stand-in for the host platform: the files sent with a message, and their names.
 */
package kd.bos.workflow.engine.msg.info;

import java.util.List;

public class MessageAttachment {

    private final List<byte[]> attachments;

    private final List<String> attachmentNames;

    public MessageAttachment(List<byte[]> attachments, List<String> attachmentNames) {
        this.attachments = attachments;
        this.attachmentNames = attachmentNames;
    }

    public List<byte[]> getAttachments() {
        return attachments;
    }

    public List<String> getAttachmentNames() {
        return attachmentNames;
    }

    @Override
    public String toString() {
        return attachmentNames.toString();
    }
}
