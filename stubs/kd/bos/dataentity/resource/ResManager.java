/*
 * Stand-in for the host platform's multi-language resources: gives the text as written.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }

    public static String LoadKDString(String text, String resourceId) {
        return text;
    }
}
