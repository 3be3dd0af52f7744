/*
 * Stand-in for the host platform's Encrypters: passes the text through unchanged; it decodes
 * nothing.
 */
package kd.bos.encrypt;

public class Encrypters {
    public static String decode(String text) {
        return text;
    }
}
