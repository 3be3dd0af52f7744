/*
 * Stand-in for the host platform's thread pools: runs a task once on a background thread of the
 * given name.
 */
package kd.bos.threads;

public class ThreadPools {
    public static void executeOnce(String name, Runnable task) {
        new Thread(task, name).start();
    }
}
