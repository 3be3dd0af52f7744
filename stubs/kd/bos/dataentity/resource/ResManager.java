/*
 * Stand-in for the host platform's resource manager: the stand-in has no language packs, so the
 * text is returned as given.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project) {
        return text;
    }
}
