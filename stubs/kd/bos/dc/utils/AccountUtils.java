/*
 * Stand-in for the host platform's AccountUtils: the accounts of the environment are the ones the
 * host part (the example, a test) adds to this list.
 */
package kd.bos.dc.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dc.api.model.Account;

public class AccountUtils {
    private static final List<Account> ACCOUNTS = new ArrayList<>();

    public static List<Account> getAllAccountsOfCurrentEnv() {
        return ACCOUNTS;
    }
}
