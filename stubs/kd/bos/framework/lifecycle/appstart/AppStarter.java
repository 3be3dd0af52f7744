/*
 * Stand-in for the host platform's AppStarter: marks a class the host starts with the application.
 */
package kd.bos.framework.lifecycle.appstart;

public interface AppStarter {
}
