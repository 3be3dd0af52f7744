/*
 * Constants shared by the module's services.
 */
package kd.mmc.phm.common.consts;

import kd.bos.db.DBRoute;

/**
 * @Description 通用常量
 */
public class CommonConsts {
    /**
     * 工序健康管理表所在的数据库路由
     */
    public static final DBRoute ROUTE_PHM = new DBRoute("phm");
}
