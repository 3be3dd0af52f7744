/*
 * Acts as a lifecycle service and app starter for the PHM calculation node. start only sets the
 * started flag. stop hands a one-off task to a thread pool: under instance_lock it closes the
 * shared SysConsts.client, then for every account of the current environment it deletes this
 * machine's phm_calc_resregist row and prunes calculation logs. cycleDataCenter sets each
 * account's request context and runs the worker and the log cleanup in separate new transactions,
 * logging failures per account so one account cannot halt the rest. regist replaces the
 * registration row for this IP with node id, account description and debug queue tag.
 */
package kd.mmc.phm.mservice.framework.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.api.model.DBInstance;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.framework.lifecycle.Service;
import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.utils.RequestContextUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.mmc.phm.common.consts.SysConsts;
import kd.mmc.phm.mservice.integrate.kdcloud.KDCloudMetaConsts;
import kd.mmc.phm.mservice.utils.Utils;

import org.apache.log4j.Logger;

@KSObject
public class PHMNodeAppServiceStarter implements Service, AppStarter {
    private static Logger logger = Logger.getLogger(PHMNodeAppServiceStarter.class);
    /**
     * Set true by start and false by stop on the calling thread, without waiting for the
     * asynchronous unregistration.
     */
    private boolean isStarted;

    /**
     * Static lock shared by every instance; it keeps the client close in stop and the
     * delete-then-insert in regist from interleaving within this JVM.
     */
    private static Object instance_lock = new Object();

    @Override
    public String getName() {
        return "mmc-phm-calc-service";
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @KSMethod
    public void start(){
        // Only the flag changes here; no registration or client setup happens in this method.
        isStarted = true;
    }

    /**
     * 异步关闭客户端，并在每个账套中注销当前节点。
     */
    @Override
    public void stop() {
        // executeOnce runs the task once on a pool thread, so stop returns before the client is
        // closed and the rows are deleted.
        ThreadPools.executeOnce("mmc-unregist-service-worker", new Runnable() {
            @Override
            public void run() {

                // The null check and close happen under the same lock that guards registration
                // changes.
                synchronized(instance_lock) {
                    if (SysConsts.client != null) {
                        SysConsts.client.close();
                    }
                }

                // 1. UnRegist Self to Calc Service Group to handle websocket message
                cycleDataCenter(new IDBWorker() {
                    @Override
                    public void work(Account account) {

                        unRegist(account);
                    }
                });
            }
        });

        // The flag drops at once, even though the background unregistration may still be running.
        isStarted = false;
    }

    private void regist(Account account) {
        // This account description is what gets stored in the instinfo column of the registration
        // row.
        String instInfo = "DataCenter [accountId=" + account.getAccountId() + ", accountName=" + account.getAccountName() + ", accountNumber=" + account.getAccountNumber() + ", isDefault=" + account.isDefault() + ", version=" + account.getVersion() + ", eid=" + account.getEid() + ", yzjUrl=" + account.getYzjUrl() + ", ssoPlugin=" + account.getSsoPlugin() + ", yzjWeb=" + account.getYzjWeb() + ", yzjOrgNo=" + account.getYzjOrgNo() + ", userSourceType=" + account.getUserSourceTypeOutput() + ", keyFile=" + account.getKeyFile() + ", tenantId=" + account.getTenantId() + "]";

        List<DBInstance> dbList = account.getDBInstanceList();
        StringBuilder info = new StringBuilder();
        for(DBInstance inst : dbList) {
            info.append("DBInst: ").append(inst.getDBInsatnce()).append(", ");
            info.append("IP: ").append(inst.getDbip()).append(", ");
            info.append("Psw: ").append(inst.getDbpassword()).append(", ");
            info.append("Port: ").append(inst.getDbport()).append(", ");
            info.append("DBType: ").append(inst.getDbtype()).append(", ");
            info.append("DBUser: ").append(inst.getDbuser()).append(", ");
            info.append("LoadFactor: ").append(inst.getLoadFactor()).append(", ");
            info.append("isReadOnly: ").append(inst.getReadOnly()).append(", ");
            info.append("RouteKey: ").append(inst.getRouteKey());

            info.append("\r\n");
        }

        /*
            注册一个节点信息到数据库的注册表中
         */
        String ip = Utils.getIP();
        // Delete and insert run under one lock, so two registrations in this JVM cannot leave two
        // rows for the same IP.
        synchronized (instance_lock) {
            // 1. 先删除已经存在的，实际上与ip相关的只会有1行，这里直接删除所有 无影响。
            DeleteServiceHelper.delete("phm_calc_resregist", new QFilter[] { new QFilter("instip", "=", ip) });

            // 2. 再新增一条记录。
            DynamicObject serverInfo = BusinessDataServiceHelper.newDynamicObject("phm_calc_resregist");
            // The node id is stored with the row; clearUnRelatedLogs later joins it with each
            // resmodelid to rebuild calculation ids.
            serverInfo.set("instid", SysConsts.NODE_ID);
            serverInfo.set("instip", ip);
            serverInfo.set("instinfo", instInfo);
            // Stored as epoch milliseconds at the time of registration.
            serverInfo.set("lastacctime", System.currentTimeMillis());
            // Null when no debug queue tag is set, so mqtag is then saved empty.
            String tag = System.getProperty("mq.debug.queue.tag");
            serverInfo.set("mqtag", tag);

            SaveServiceHelper.save(new DynamicObject[] { serverInfo });
        }
    }

    /**
     * Removes every registration row for this machine's IP in the account whose request context
     * cycleDataCenter has just set.
     */
    private void unRegist(Account account) {
        String ip = Utils.getIP();
        // 直接删除所有 无影响。
        DeleteServiceHelper.delete("phm_calc_resregist", new QFilter[] { new QFilter("instip", "=", ip) });
    }

    /**
     * Accounts are handled one at a time; each step's exception is caught and logged, so the loop
     * always reaches the next account.
     */
    private void cycleDataCenter(IDBWorker worker) {
        List<Account> accounts = AccountUtils.getAllAccountsOfCurrentEnv();
        Iterator<Account> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            Account account = iterator.next();
            String tenantId = account.getTenantId();
            String accountId = account.getAccountId();
            // Binds the service helpers that follow to this tenant and account.
            RequestContextUtils.createRequestContext(tenantId, accountId, null);
            // requiresNew gives the worker its own transaction; closing the handle in finally ends
            // it even when work throws.
            TXHandle h = TX.requiresNew(this.getClass().getName());
            try {
                worker.work(account);
            }
            catch(Throwable e) {
                logger.error(String.format("---regist phm calc node failed, Account(tId: %s, aId: %s, name: %s)---", tenantId, accountId, account.getAccountName()), e);
            }
            finally {
                if(h != null) {
                    h.close();
                }
            }

            //clearUnRelatedLogs
            h = TX.requiresNew(this.getClass().getName());
            try {
                // The cleanup runs in a second new transaction, so a failed worker call neither
                // skips nor rolls back the log pruning.
                clearUnRelatedLogs();
            }
            catch(Throwable e) {
                logger.error(String.format("---clear phm calc node regist model failed, Account(tId: %s, aId: %s, name: %s)---", tenantId, accountId, account.getAccountName()), e);
            }
            finally {
                if(h != null) {
                    h.close();
                }
            }
        }
    }


    /*
        清理与当前注册的计算模型无关的计算日志记录
    */
    private void clearUnRelatedLogs() {
        // Loads every registration row with no filter, so models of all nodes count, not just this
        // one.
        DynamicObject[] models = BusinessDataServiceHelper.load("phm_calc_resregist", "instid, resmodelid", new QFilter[0]);

        // Ids of all registered node and model pairs; logs whose calcid is not among them are
        // deleted, for example a log left from a node whose row unRegist has removed.
        ArrayList<String> ids = new ArrayList<>();
        for(DynamicObject model : models) {
            DynamicObjectCollection entrys = model.getDynamicObjectCollection("calc_res_regist_entry");
            for(DynamicObject entry : entrys) {
                //获取由instid与resModelId组成的当前计算id。
                ids.add(KDCloudMetaConsts.createResCalcId(model.getString("instid"), entry.getString("resmodelid")));
            }
        }

        //清理无效计算记录
        DeleteServiceHelper.delete("phm_bizmodel_calclog", new QFilter[] { new QFilter("calcid", "not in", ids) });
    }

    /**
     * Callback used by cycleDataCenter to run one per-account action inside that account's context
     * and transaction.
     */
    private interface IDBWorker {
        void work(Account account);
    }
}
