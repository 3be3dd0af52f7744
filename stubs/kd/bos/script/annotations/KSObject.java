/*
 * Stand-in for the host platform's script annotation that exposes a class to scripts.
 */
package kd.bos.script.annotations;

public @interface KSObject {
}
