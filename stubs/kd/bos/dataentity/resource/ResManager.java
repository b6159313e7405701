/*
 * Stand-in of the host platform's resource manager: it holds no other language, so a text is
 * given as written, formatted with its arguments when there are any.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
