/*
 * The host starts and stops the node service; stop unregisters this machine in every account and
 * prunes the calculation logs no registered model gives.
 */
package kd.mmc.phm.mservice.framework.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.utils.RequestContextUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.phm.common.consts.SysConsts;
import kd.mmc.phm.example.HostExample;
import kd.mmc.phm.mservice.utils.Utils;

class PHMNodeAppServiceStarterTest {

    /**
     * Loads every row of the entity (empty filter array) in the account of the current request
     * context and returns one field as strings.
     */
    private static List<String> left(String entityName, String field) {
        return Arrays.stream(BusinessDataServiceHelper.load(entityName, field, new QFilter[0]))
                .map(row -> row.getString(field)).toList();
    }

    @Test
    void stopUnregistersThisNodeInEveryAccount() throws InterruptedException {
        // For each account: add it to the environment's account list, switch the request context
        // to it, then register this machine (Utils.getIP(), SysConsts.NODE_ID) and a second host,
        // both under the model id "m-" plus the account id.
        for (String accountId : new String[]{"a1", "a2"}) {
            Account account = new Account();
            account.accountId = accountId;
            AccountUtils.getAllAccountsOfCurrentEnv().add(account);
            RequestContextUtils.createRequestContext(null, accountId, null);
            HostExample.register(Utils.getIP(), SysConsts.NODE_ID, "m-" + accountId);
            HostExample.register("other-host", "other", "m-" + accountId);
        }
        PHMNodeAppServiceStarter starter = new PHMNodeAppServiceStarter();
        starter.start();
        assertTrue(starter.isStarted());
        starter.stop();
        assertFalse(starter.isStarted());
        // The checks come only after awaitUnregistWorker returns, so they do not race
        // unregistration work still running after stop.
        HostExample.awaitUnregistWorker();
        for (String accountId : new String[]{"a1", "a2"}) {
            RequestContextUtils.createRequestContext(null, accountId, null);
            // In both accounts only the other host's registration is left, so stop reaches every
            // account, not just the last context set.
            assertEquals(List.of("other-host"), left("phm_calc_resregist", "instip"));
            // The surviving log id, e.g. other_m-a1, joins the other node's id and its model id
            // with an underscore.
            assertEquals(List.of("other_m-" + accountId), left("phm_bizmodel_calclog", "calcid"));
        }
    }
}
