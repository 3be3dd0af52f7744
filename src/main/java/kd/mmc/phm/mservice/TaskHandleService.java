/*
 * Compares a task's result table with its backup copy after a successful run and records which
 * columns changed. afterTask reads the event map, gets the table pair from DataTableCompareUtils
 * and passes it to onTaskSuccess. onTaskSuccess pages through both tables in primary-key order,
 * 50,000 rows per batch, and keeps the new rows keyed by primary key. It compares each old row
 * column by column with the new row that has the same key. Changed column names go into one set,
 * which is handed to DataTableCompareUtils.saveDifferenceInfo after all batches are read.
 */
package kd.mmc.phm.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mmc.phm.common.consts.CommonConsts;
import kd.mmc.phm.common.util.DBUtils;
import kd.mmc.phm.common.util.DataTableCompareUtils;
import kd.mmc.phm.mservice.api.ITaskHandleService;

/**
 * @Description 任务完成后处理类
 *
 */
public class TaskHandleService implements ITaskHandleService {

    private static final Log LOG = LogFactory.getLog(TaskHandleService.class);

    @Override
    public void afterTask(Map<String, Object> params) {
        // The params map must carry "event" and "trigger_number" as strings. Any event other than
        // OnTaskSuccess returns at once, so only successful runs lead to a comparison.
        String event = (String) params.get("event");
        // 仅任务执行成功需要进行差异更新
        if (!"OnTaskSuccess".equals(event)) {
            return;
        }
        String triggerNumber = (String) params.get("trigger_number");
        List<ThreeTuple<String, String, Boolean>> threeTuples = DataTableCompareUtils.getOrCreateBackupTable(
                Lists.newArrayList(triggerNumber));
        // An empty result means no table pair is available, so a warning is logged and nothing is
        // compared.
        if (threeTuples.isEmpty()) {
            LOG.warn(ResManager.loadKDString("获取备份表失败, event: {}, triggerNumber: {}",
                    "TaskHandleService_0", "mmc-phm-mservice"), event, triggerNumber);
            return;
        }
        // Only the first tuple is used: item1 is the live table and item2 its backup, both
        // resolved from the single trigger number passed in.
        ThreeTuple<String, String, Boolean> threeTuple = threeTuples.get(0);
        String tableName = threeTuple.item1;
        String backupTableName = threeTuple.item2;
        onTaskSuccess(tableName, backupTableName);
    }

    private void onTaskSuccess(String tableName, String backupTableName) {
        LOG.info(ResManager.loadKDString("开始比较两个表数据, tableName: {}, backupTableName: {}",
                "TaskHandleService_1", "mmc-phm-mservice"), tableName, backupTableName);
        // The first primary key column both orders the paged queries and keys the matching of rows
        // between the two tables.
        String primaryKey = DB.getPrimaryKeys(CommonConsts.ROUTE_PHM, tableName).get(0);
        // 统计两个表中的数据条目
        String countSql = "SELECT COUNT(%s) FROM %s";
        int oldDataCount = DB.query(CommonConsts.ROUTE_PHM, String.format(countSql, primaryKey, backupTableName),
                rs -> rs.next() ? rs.getInt(1) : 0);
        int newDataCount = DB.query(CommonConsts.ROUTE_PHM, String.format(countSql, primaryKey, tableName),
                rs -> rs.next() ? rs.getInt(1) : 0);
        // The smaller count bounds the paging; for example, 120,000 backup rows against 80,000 new
        // rows give batches covering 80,000 rows.
        int dataCount = Math.min(oldDataCount, newDataCount);

        // Column names and types come from the live table, and old rows are read by position j, so
        // the comparison relies on both tables sharing one column order.
        List<String> columnNames = DB.getColumnNames(CommonConsts.ROUTE_PHM, tableName);
        String selectFields = String.join(",", columnNames);

        // top:  offset-fetch
        String sqlFormat = "SELECT TOP %d,%d %s FROM %s ORDER BY " + primaryKey + " ASC";
        // The format's placeholders are filled in as batch size, start index, field list and
        // table. Batches start at 0, 50,000, 100,000 and so on, advanced at the end of each pass.
        int maxDataCount = 50_000;
        int times = DBUtils.calculateTimes(dataCount, maxDataCount);
        int topStartIndex = 0;
        // This map is never cleared, so new rows from every earlier batch stay available for
        // matching. It is sized for a full batch when more than one batch is expected.
        Map<Object, Map<String, Object>> primaryKey2Value = Maps.newHashMapWithExpectedSize(times == 1 ? 16 : maxDataCount);
        // Holds old rows whose key had no new row yet, so a counterpart that arrives in a later
        // batch is still compared.
        Map<Object, Row> rowMap = new HashMap<>(16);
        // The result set: once a column is in it, later rows skip that column.
        Set<String> modifyFields = new HashSet<>();
        for (int i = 0; i < times; i++) {
            // 分批次读取数据库
            try (DataSet oldDataSet = getOldDataSet(sqlFormat, maxDataCount, topStartIndex, selectFields, backupTableName)) {
                try (DataSet newDataSet = getNewDataSet(sqlFormat, maxDataCount, topStartIndex, selectFields, tableName)) {
                    RowMeta rowMeta = newDataSet.getRowMeta();

                    // Either side being empty ends all paging, not just this batch.
                    if (oldDataSet.isEmpty() || newDataSet.isEmpty()) {
                        // 任一批次无数据, 直接跳出循环
                        break;
                    }

                    // 新数据转保存
                    for (Row row : newDataSet) {
                        primaryKey2Value.put(row.get(primaryKey), rowMeta.toMap(row));
                    }
                    // 找第一次没匹配上的, 再寻找旧数据中是否存在, 存在则比较是否有差异
                    Iterator<Map.Entry<Object, Row>> iterator = rowMap.entrySet().iterator();
                    // Rechecks old rows parked in earlier batches against the now larger new-row
                    // map. Matched entries are removed through the iterator so each is compared
                    // only once.
                    while (iterator.hasNext()) {
                        Map.Entry<Object, Row> entry = iterator.next();
                        Object primaryValue = entry.getKey();
                        Map<String, Object> valueMap = primaryKey2Value.get(primaryValue);
                        if (valueMap != null) {
                            Row row = entry.getValue();
                            int columnNamesSize = columnNames.size();
                            for (int j = 0; j < columnNamesSize; j++) {
                                String columnName = columnNames.get(j);
                                if (modifyFields.contains(columnName)) {
                                    continue;
                                }
                                Object oldValue = valueMap.get(columnName);
                                DataType dataType = rowMeta.getDataType(j);
                                // The old row's value is converted to the new table's column type,
                                // so both sides are compared in one type.
                                Object newValue = DataType.convertValue(dataType, row.get(j));
                                // BigDecimal columns holding values on both sides use compareTo so
                                // that a scale difference alone, such as 1.0 against 1.00, does not
                                // mark the column as changed.
                                boolean equals = dataType == DataType.BigDecimalType && oldValue != null && newValue != null ?
                                        ((BigDecimal) oldValue).compareTo((BigDecimal) newValue) == 0
                                        : Objects.equals(oldValue, newValue);
                                // 字段值变化了, 则保存变化的字段
                                if (!equals) {
                                    modifyFields.add(columnName);
                                }
                            }
                            iterator.remove();
                        }
                    }

                    for (Row row : oldDataSet) {
                        Object primaryValue = row.get(primaryKey);
                        Map<String, Object> valueMap = primaryKey2Value.get(primaryValue);
                        // An old row with no new row yet is parked in rowMap for later batches
                        // instead of being counted as a difference.
                        if (valueMap == null) {
                            rowMap.put(primaryValue, row);
                        } else {
                            int columnNamesSize = columnNames.size();
                            for (int j = 0; j < columnNamesSize; j++) {
                                String columnName = columnNames.get(j);
                                if (modifyFields.contains(columnName)) {
                                    continue;
                                }
                                Object oldValue = valueMap.get(columnName);
                                DataType dataType = rowMeta.getDataType(j);
                                Object newValue = DataType.convertValue(dataType, row.get(j));
                                boolean equals = dataType == DataType.BigDecimalType && oldValue != null && newValue != null ?
                                        ((BigDecimal) oldValue).compareTo((BigDecimal) newValue) == 0
                                        : Objects.equals(oldValue, newValue);
                                // 字段值变化了, 则保存变化的字段
                                if (!equals) {
                                    modifyFields.add(columnName);
                                }
                            }
                        }
                    }
                    topStartIndex += maxDataCount;
                }
            }
        }

        // 保存变化的字段
        DataTableCompareUtils.saveDifferenceInfo(tableName, modifyFields);
    }

    /**
     * Both queries use the same format and start index, so each batch reads the same position
     * range of each table in primary-key order.
     */
    private DataSet getOldDataSet(String sqlFormat, int max, int topStartIndex, String selectFields, String backupTableName) {
        return DB.queryDataSet("TaskHandleService.getOldData", CommonConsts.ROUTE_PHM,
                String.format(sqlFormat, max, topStartIndex, selectFields, backupTableName));
    }

    private DataSet getNewDataSet(String sqlFormat, int max, int topStartIndex, String selectFields, String tableName) {
        return DB.queryDataSet("TaskHandleService.getNewData", CommonConsts.ROUTE_PHM,
                String.format(sqlFormat, max, topStartIndex, selectFields, tableName));
    }
}
