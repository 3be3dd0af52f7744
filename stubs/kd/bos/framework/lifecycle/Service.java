/*
 * Stand-in for the host platform's lifecycle service: the host names, starts and stops it.
 */
package kd.bos.framework.lifecycle;

public interface Service {
    String getName();

    boolean isStarted();

    void start();

    void stop();
}
