/*
 * Left-join node: joins the first input's DBRows with the second's through DBRows.leftJoin, and
 * takes shortcuts when either side is absent or has no rows.
 */
package kd.mmc.phm.mservice.model.calculator.impl.join;

import kd.mmc.phm.mservice.model.CalcEnv;
import kd.mmc.phm.mservice.model.calculator.ICalculator;
import kd.mmc.phm.mservice.model.data.DBRows;
import kd.mmc.phm.mservice.model.data.Matrix;
import kd.mmc.phm.mservice.model.enums.VType;
import kd.mmc.phm.mservice.model.filter.CompareSetting;

/**
 * 功能描述: 左连接
 */
public class LeftJoin extends AbstractJoinCalculator {

    public LeftJoin(String id, String maskString, CompareSetting... settings) {
        super(id, maskString, settings);
    }

    @Override
    protected void calc(CalcEnv env, ICalculator... params) {
        DBRows left = null, right = null;
        // 计算右表
        ICalculator cal = params[1];
        // 获取左表
        if (params[0].getVType() == VType.DBROWS) {
            left = (DBRows) params[0].getLatestResult(env);
        }
        if (cal.getVType() == VType.DBROWS) {
            right = (DBRows) cal.getLatestResult(env);
        }
        // A missing or non-DBROWS left input yields an empty DBRows, even if the right side has
        // rows.
        if (left == null){
            this.result = new DBRows(new Matrix());
            return;
        }
        // When the right side is missing or has no rows, the result is the same DBRows object the
        // left input returned, not a copy.
        if (right == null || right.getDatas().isEmpty()){
            this.result = left;
        }else {
            this.result = left.leftJoin(right, expressions, settings);
        }
    }
}
