/*
 * afterTask compares a registered result table with its backup copy and saves the changed
 * columns, on the DB stand-in's in-memory database.
 */
package kd.mmc.phm.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.mmc.phm.common.consts.CommonConsts;
import kd.mmc.phm.example.HostExample;

/**
 * Each test creates its own table, registers it in t_phm_task_table under a trigger number, and
 * drives TaskHandleService.afterTask with events built by HostExample.event.
 */
class TaskHandleServiceTest {
    private final TaskHandleService service = new TaskHandleService();

    /**
     * With the default URL every statement goes to one in-memory H2 database that
     * DB_CLOSE_DELAY=-1 keeps for the whole JVM, so tables outlive a test; each test therefore
     * uses its own table and trigger names.
     */
    private static void sql(String sql, Object... params) {
        DB.execute(CommonConsts.ROUTE_PHM, sql, params);
    }

    /**
     * Returns one fmodifyfields value per saved diff row of the table, ordered by fid, so the list
     * follows the afterTask calls that saved a row.
     */
    private static List<String> savedDifferences(String tableName) {
        return DB.query(CommonConsts.ROUTE_PHM, "SELECT fmodifyfields FROM t_phm_table_diff WHERE ftablename = ? ORDER BY fid",
                new Object[]{tableName}, rs -> {
                    List<String> fields = new ArrayList<>();
                    while (rs.next()) {
                        fields.add(rs.getString(1));
                    }
                    return fields;
                });
    }

    private void afterTask(String event, String triggerNumber) {
        service.afterTask(HostExample.event(event, triggerNumber));
    }

    @Test
    void savesTheChangedColumnsAgainstTheBackup() {
        sql("CREATE TABLE t_job (fid BIGINT PRIMARY KEY, fname VARCHAR(20), fqty INT, fprice DECIMAL(10, 2))");
        sql("INSERT INTO t_job VALUES (0, 'washer', 5, NULL), (1, 'bolt', 10, 1.50), (2, 'nut', 20, 0.30)");
        sql("INSERT INTO t_phm_task_table VALUES (?, ?)", "T-JOB", "t_job");
        // The first run has no backup to compare with; the expected "" entry shows it still saves
        // a diff row, with an empty field list.
        afterTask("OnTaskSuccess", "T-JOB");
        sql("UPDATE t_job SET fqty = 11 WHERE fid = 1");
        sql("UPDATE t_job SET fprice = 0.31 WHERE fid = 2");
        // Row 0 keeps a NULL fprice on both sides and must not count as changed. The expected
        // "fprice,fqty" lists each changed column once in name order, not table order (fqty,
        // fprice).
        afterTask("OnTaskSuccess", "T-JOB");
        assertEquals(List.of("", "fprice,fqty"), savedDifferences("t_job"));
    }

    @Test
    void findsAChangedRowWhoseCopiesFallInDifferentBatches() {
        sql("CREATE TABLE t_paged (fid BIGINT PRIMARY KEY, fqty INT)");
        // SYSTEM_RANGE(1, 60000) gives fid = fqty = 1 to 60000.
        sql("INSERT INTO t_paged SELECT \"X\", \"X\" FROM SYSTEM_RANGE(1, 60000)");
        sql("INSERT INTO t_phm_task_table VALUES (?, ?)", "T-PAGED", "t_paged");
        afterTask("OnTaskSuccess", "T-PAGED");
        // 两行插在最前, 第49999行的旧数据在第一批, 新数据在第二批
        sql("INSERT INTO t_paged VALUES (-1, 0), (0, 0)");
        // In fid order this row is 49999th in the backup but 50001st in the current table, since
        // fids -1 and 0 now come first.
        sql("UPDATE t_paged SET fqty = 0 WHERE fid = 49999");
        afterTask("OnTaskSuccess", "T-PAGED");
        assertEquals(List.of("", "fqty"), savedDifferences("t_paged"));
    }

    @Test
    void savesNothingForAnotherEventOrAnUnknownTriggerNumber() {
        sql("CREATE TABLE t_idle (fid BIGINT PRIMARY KEY, fqty INT)");
        sql("INSERT INTO t_phm_task_table VALUES (?, ?)", "T-IDLE", "t_idle");
        // Neither a failure event nor an unregistered trigger number may save a diff or create the
        // t_idle_bak copy; for a missing table getColumnNames finds no columns and returns an
        // empty list.
        afterTask("OnTaskFailed", "T-IDLE");
        afterTask("OnTaskSuccess", "T-NONE");
        assertEquals(List.of(), savedDifferences("t_idle"));
        assertEquals(List.of(), DB.getColumnNames(CommonConsts.ROUTE_PHM, "t_idle_bak"));
    }
}
