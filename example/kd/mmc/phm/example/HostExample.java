/*
 * Does the host platform's part for a try of the module: sets up accounts, a registered result
 * table and settings, calls each job's entry point on small data of its own and prints what comes
 * back. Run it with "mvn -B -q compile exec:java".
 */
package kd.mmc.phm.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.exception.KDBizException;
import kd.bos.mq.rabbit.ChannelFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.utils.RequestContextUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.phm.common.consts.CommonConsts;
import kd.mmc.phm.common.consts.SysConsts;
import kd.mmc.phm.mservice.TaskHandleService;
import kd.mmc.phm.mservice.factory.ConsumerServiceFactory;
import kd.mmc.phm.mservice.factory.ResourceAutoUpdateServiceFactory;
import kd.mmc.phm.mservice.framework.mq.event.PHMEvent;
import kd.mmc.phm.mservice.framework.mq.rabbit.RabbitMQEnvProvider;
import kd.mmc.phm.mservice.framework.service.PHMNodeAppServiceStarter;
import kd.mmc.phm.mservice.integrate.kdcloud.KDCloudMetaConsts;
import kd.mmc.phm.mservice.model.CalcEnv;
import kd.mmc.phm.mservice.model.KV;
import kd.mmc.phm.mservice.model.calculator.ICalculator;
import kd.mmc.phm.mservice.model.calculator.impl.AbstractCalculator;
import kd.mmc.phm.mservice.model.calculator.impl.join.InnerJoin;
import kd.mmc.phm.mservice.model.calculator.impl.join.LeftJoin;
import kd.mmc.phm.mservice.model.calculator.impl.join.RightJoin;
import kd.mmc.phm.mservice.model.calculator.impl.select.ColumnSelect;
import kd.mmc.phm.mservice.model.calculator.impl.select.RowSelect;
import kd.mmc.phm.mservice.model.calculator.impl.sort.Sort;
import kd.mmc.phm.mservice.model.data.DBRows;
import kd.mmc.phm.mservice.model.data.Matrix;
import kd.mmc.phm.mservice.model.enums.VType;
import kd.mmc.phm.mservice.model.filter.CompareSetting;
import kd.mmc.phm.mservice.utils.Utils;

/**
 * @Description 宿主平台示例
 */
public class HostExample {

    /**
     * Runs the five demos in sequence and lets any exception end the run; a failure in one demo
     * stops the demos after it.
     */
    public static void main(String[] args) throws Exception {
        factories();
        calculators();
        taskCompare();
        nodeLifecycle();
        queueCleanup();
    }

    /**
     * Prints the service class each factory picks for a supported input, then passes unsupported
     * ones on purpose and prints the KDBizException message instead of letting it escape.
     */
    private static void factories() {
        System.out.println("== Service factories");
        System.out.println("PHMEvent -> " + ConsumerServiceFactory.get(new PHMEvent()).getClass().getSimpleName());
        System.out.println("phm_billtemp -> " + ResourceAutoUpdateServiceFactory.get("phm_billtemp").getClass().getSimpleName());
        try {
            ConsumerServiceFactory.get("text body");
        } catch (KDBizException e) {
            System.out.println("String body -> " + e.getMessage());
        }
        try {
            ResourceAutoUpdateServiceFactory.get("phm_unknown");
        } catch (KDBizException e) {
            System.out.println("phm_unknown -> " + e.getMessage());
        }
    }

    /** 宿主给出的输入节点: 一张小表 */
    public static ICalculator input(String[] colIds, Object[]... rows) {
        // Builds the table once, so every getLatestResult call returns the same DBRows and the
        // same row arrays, which lets nodes fed by one input see identical row instances.
        Matrix matrix = new Matrix();
        Collections.addAll(matrix, rows);
        DBRows table = new DBRows(colIds, matrix);
        // Hands the table straight out without a calculate step, so it can serve as an input to a
        // node's calculate.
        return new ICalculator() {
            public VType getVType() {
                return VType.DBROWS;
            }

            public Object getLatestResult(CalcEnv env) {
                return table;
            }
        };
    }

    /**
     * Calculates the node from its inputs and prints its stored result; each call passes a fresh,
     * empty CalcEnv.
     */
    private static void run(AbstractCalculator node, ICalculator... inputs) {
        node.calculate(new CalcEnv(), inputs);
        System.out.println(node.getClass().getSimpleName() + ": " + node.getLatestResult(new CalcEnv()));
    }

    private static void calculators() {
        System.out.println("\n== Calculation nodes");
        // Four orders; product A appears twice (orders 1 and 4), and C has no price row.
        ICalculator orders = input(new String[]{"ORDER_ID", "O_PRODUCT", "QTY"},
                new Object[]{1, "A", 2}, new Object[]{2, "B", 5}, new Object[]{3, "C", 1}, new Object[]{4, "A", 5});
        // Prices mix BigDecimal, Integer and Double on purpose, because CompareSetting and Expr
        // compare and compute numbers by value whatever their Java type; product D has no order.
        ICalculator prices = input(new String[]{"P_PRODUCT", "PRICE"},
                new Object[]{"A", new BigDecimal("3.50")}, new Object[]{"B", 2}, new Object[]{"D", 9.9});
        // In a join the value is read as a column name: DBRows.accept looks it up in the joined
        // row, so each order's O_PRODUCT is compared with each price's P_PRODUCT.
        CompareSetting sameProduct = new CompareSetting("O_PRODUCT", "=", "P_PRODUCT");
        InnerJoin inner = new InnerJoin("inner", null, sameProduct);
        // Lower-case names still resolve, because Expr upper-cases identifiers and the join keys
        // its column labels in upper case. Traced: order 1 gives 2 × 3.50 = 7.00, order 2 gives 5
        // × 2 = 10, order 4 gives 5 × 3.50 = 17.50, and order 3 (C) has no match.
        inner.addCalcColumn("AMOUNT", "qty * price");
        run(inner, orders, prices);
        LeftJoin left = new LeftJoin("left", null, sameProduct);
        // The left join also keeps order 3 with null price columns, so its AMOUNT is null, since
        // Expr returns null when an operand is null.
        left.addCalcColumn("AMOUNT", "QTY * PRICE");
        run(left, orders, prices);
        run(new RightJoin("right", null, sameProduct), orders, prices);
        run(new ColumnSelect("columns", "QTY", "ORDER_ID"), orders);
        // Here the values are literals, unlike the join. Over orders, QTY ≥ 2 holds for orders 1,
        // 2 and 4, and O_PRODUCT <> A holds for orders 2 and 3.
        CompareSetting[] settings = {new CompareSetting("QTY", ">=", 2), new CompareSetting("O_PRODUCT", "<>", "A")};
        run(new RowSelect("and", "ROW0 AND ROW1", settings), orders);
        // The lower-case "or" still counts as OR, since Expr matches operators ignoring case and
        // hands back the upper-case form. With DBRows.merge, AND of the two filters keeps order 2,
        // and OR keeps 1, 2, 4 and then adds 3.
        run(new RowSelect("or", "ROW0 or ROW1", settings), orders);
        // Each key pairs a column with a direction flag: QTY with false, then ORDER_ID with true,
        // where Matrix.sortBy takes true as ascending.
        run(new Sort("sort", new ArrayList<>(Arrays.asList(new KV<>("QTY", false), new KV<>("ORDER_ID", true)))), orders);
    }

    /** 宿主任务调度的回调参数 */
    public static Map<String, Object> event(String event, String triggerNumber) {
        // The two keys are the ones afterTask reads, as ITaskHandleService documents.
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("trigger_number", triggerNumber);
        return params;
    }

    private static void taskCompare() {
        System.out.println("\n== Task result comparison");
        // Creates a result table and registers it under trigger number TRIGGER-1 in
        // t_phm_task_table. getOrCreateBackupTable looks tables up this way and names the backup
        // t_demo_result_bak.
        DB.execute(CommonConsts.ROUTE_PHM, "CREATE TABLE t_demo_result (fid BIGINT PRIMARY KEY, fname VARCHAR(50),"
                + " fqty INT, fprice DECIMAL(10, 2))");
        DB.execute(CommonConsts.ROUTE_PHM, "INSERT INTO t_demo_result VALUES (1, 'bolt', 10, 1.50), (2, 'nut', 20, 0.30)");
        DB.execute(CommonConsts.ROUTE_PHM, "INSERT INTO t_phm_task_table VALUES (?, ?)", "TRIGGER-1", "t_demo_result");
        TaskHandleService service = new TaskHandleService();
        service.afterTask(event("OnTaskSuccess", "TRIGGER-1"));
        // An empty column list here would mean no backup table exists after the first successful
        // callback.
        System.out.println("backup t_demo_result_bak: " + DB.getColumnNames(CommonConsts.ROUTE_PHM, "t_demo_result_bak"));
        // Changes two columns of row 1 so that the table now differs from its earlier copy in fqty
        // and fprice.
        DB.execute(CommonConsts.ROUTE_PHM, "UPDATE t_demo_result SET fqty = 11, fprice = 1.75 WHERE fid = 1");
        service.afterTask(event("OnTaskSuccess", "TRIGGER-1"));
        service.afterTask(event("OnTaskFailed", "TRIGGER-1"));
        // TRIGGER-UNKNOWN has no row in t_phm_task_table, so getOrCreateBackupTable returns no
        // table for it.
        service.afterTask(event("OnTaskSuccess", "TRIGGER-UNKNOWN"));
        // saveDifferenceInfo stores the changed fields sorted and comma-joined, so a row recording
        // the update above would read "fprice,fqty".
        DB.query(CommonConsts.ROUTE_PHM, "SELECT ftablename, fmodifyfields FROM t_phm_table_diff ORDER BY fid", rs -> {
            while (rs.next()) {
                System.out.println("saved difference: " + rs.getString(1) + " [" + rs.getString(2) + "]");
            }
            return null;
        });
    }

    /** 宿主登记的节点(含一个模型)及其计算日志 */
    public static void register(String ip, String instId, String modelId) {
        // Saves a registration row holding one model entry, together with a calculation log whose
        // id is instId + "_" + modelId, for example NODE_ID + "_model-acct-1".
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("phm_calc_resregist");
        row.set("instip", ip);
        row.set("instid", instId);
        DynamicObject entry = BusinessDataServiceHelper.newDynamicObject("calc_res_regist_entry");
        entry.set("resmodelid", modelId);
        row.getDynamicObjectCollection("calc_res_regist_entry").add(entry);
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("phm_bizmodel_calclog");
        log.set("calcid", KDCloudMetaConsts.createResCalcId(instId, modelId));
        SaveServiceHelper.save(new DynamicObject[]{row, log});
    }

    /**
     * For each account, the request context is set before register is called, so that the rows are
     * saved under that account. Each account gets one row for this node's IP and NODE_ID and one
     * for another node. The starter is then started and stopped, and what each account has left is
     * printed.
     */
    private static void nodeLifecycle() throws InterruptedException {
        System.out.println("\n== Node service lifecycle (this IP: " + Utils.getIP() + ")");
        for (String accountId : new String[]{"acct-1", "acct-2"}) {
            Account account = new Account();
            account.tenantId = "tenant";
            account.accountId = accountId;
            account.accountName = "Account " + accountId;
            AccountUtils.getAllAccountsOfCurrentEnv().add(account);
            RequestContextUtils.createRequestContext(account.tenantId, accountId, null);
            register(Utils.getIP(), SysConsts.NODE_ID, "model-" + accountId);
            register("other-node-host", "other-node", "model-x");
        }
        PHMNodeAppServiceStarter starter = new PHMNodeAppServiceStarter();
        starter.start();
        System.out.println(starter.getName() + " started: " + starter.isStarted());
        starter.stop();
        System.out.println(starter.getName() + " started after stop: " + starter.isStarted());
        // Waits for the stop's unregistration worker to finish before the rows are read back.
        awaitUnregistWorker();
        for (Account account : AccountUtils.getAllAccountsOfCurrentEnv()) {
            // Switches the context to each account in turn, so that load reads that account's
            // rows.
            RequestContextUtils.createRequestContext(account.tenantId, account.accountId, null);
            System.out.println(account.accountId + " left: "
                    + Arrays.toString(BusinessDataServiceHelper.load("phm_calc_resregist", "instip", new QFilter[0]))
                    + " " + Arrays.toString(BusinessDataServiceHelper.load("phm_bizmodel_calclog", "calcid", new QFilter[0])));
        }
    }

    /** 等待stop交给线程池的注销任务结束 */
    public static void awaitUnregistWorker() throws InterruptedException {
        // Joins every live thread that carries the worker's name; when none is running at the time
        // of the call, the method returns at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("mmc-unregist-service-worker".equals(thread.getName())) {
                thread.join();
            }
        }
    }

    private static void queueCleanup() {
        System.out.println("\n== RabbitMQ queue cleanup");
        String key = ChannelFactory.getRegionServerKey("mmc");
        // The queue cleanup only runs when the RabbitMQ settings for region "mmc" are present as a
        // system property.
        if (System.getProperty(key) == null) {
            System.out.println("skipped: set the system property " + key + " to the RabbitMQ settings (see README)");
            return;
        }
        RabbitMQEnvProvider.getInst().clearUnRelatedQueues();
        System.out.println("cleared the unrelated queues of " + key);
    }
}
