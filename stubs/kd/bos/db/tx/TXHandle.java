/*
 * Stand-in for the host platform's transaction handle: there is no transaction to end.
 */
package kd.bos.db.tx;

public class TXHandle {
    public void close() {
    }
}
