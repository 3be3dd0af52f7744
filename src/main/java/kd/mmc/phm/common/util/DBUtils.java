/*
 * Database helpers shared by the module's services.
 */
package kd.mmc.phm.common.util;

/**
 * @Description 数据库工具类
 */
public class DBUtils {
    /**
     * 功能描述: 分批读取total条数据, 每批batchSize条, 需要的批次数(向上取整)
     */
    public static int calculateTimes(int total, int batchSize) {
        return total / batchSize + (total % batchSize == 0 ? 0 : 1);
    }
}
