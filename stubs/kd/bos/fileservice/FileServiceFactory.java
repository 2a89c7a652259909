/*
 * Stand-in for the host platform's file service: attachments are files under the folder named by
 * the system property kd.fileservice.root (the working folder by default).
 */
package kd.bos.fileservice;

public class FileServiceFactory {

    public static FileService getAttachmentFileService() {
        return new FileService(System.getProperty("kd.fileservice.root", "."));
    }
}
