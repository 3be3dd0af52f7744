/*
 * Stand-in for the host platform's transaction API: the stand-in has no transactions.
 */
package kd.bos.db.tx;

public class TX {
    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
