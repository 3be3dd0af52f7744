/*
 * Finds the result table registered for a task's trigger number and its backup copy
 * (<table>_bak), creating the backup as a copy of the table when it is missing, and records the
 * columns a comparison found changed.
 */
package kd.mmc.phm.common.util;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.db.DB;
import kd.mmc.phm.common.consts.CommonConsts;

/**
 * @Description 数据表比较工具类
 */
public class DataTableCompareUtils {

    /**
     * 功能描述: 每个触发编号对应(结果表, 备份表, 本次是否新建了备份表); 未登记表的编号不返回
     */
    public static List<ThreeTuple<String, String, Boolean>> getOrCreateBackupTable(List<String> triggerNumbers) {
        List<ThreeTuple<String, String, Boolean>> tuples = new ArrayList<>();
        for (String triggerNumber : triggerNumbers) {
            String tableName = DB.query(CommonConsts.ROUTE_PHM,
                    "SELECT ftablename FROM t_phm_task_table WHERE ftriggernumber = ?", new Object[]{triggerNumber},
                    rs -> rs.next() ? rs.getString(1) : null);
            if (tableName == null) {
                continue;
            }
            String backupTableName = tableName + "_bak";
            boolean created = DB.getColumnNames(CommonConsts.ROUTE_PHM, backupTableName).isEmpty();
            if (created) {
                DB.execute(CommonConsts.ROUTE_PHM,
                        String.format("CREATE TABLE %s AS SELECT * FROM %s", backupTableName, tableName));
            }
            tuples.add(new ThreeTuple<>(tableName, backupTableName, created));
        }
        return tuples;
    }

    /**
     * 功能描述: 保存表的差异字段(排序后以逗号连接)及保存时间
     */
    public static void saveDifferenceInfo(String tableName, Set<String> modifyFields) {
        DB.execute(CommonConsts.ROUTE_PHM,
                "INSERT INTO t_phm_table_diff (ftablename, fmodifyfields, fcreatetime) VALUES (?, ?, ?)",
                tableName, String.join(",", new TreeSet<>(modifyFields)), new Timestamp(System.currentTimeMillis()));
    }
}
