/*
 * Stand-in for the host platform's RequestContextUtils: makes an account current on this thread.
 */
package kd.bos.schedule.utils;

public class RequestContextUtils {
    private static final ThreadLocal<String> ACCOUNT_ID = new ThreadLocal<>();

    public static void createRequestContext(String tenantId, String accountId, String userId) {
        ACCOUNT_ID.set(accountId);
    }

    public static String getAccountId() {
        return ACCOUNT_ID.get();
    }
}
