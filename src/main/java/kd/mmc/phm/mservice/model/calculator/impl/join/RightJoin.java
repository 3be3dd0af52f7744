/*
 * Right-join node, the mirror of LeftJoin: it calls left.rightJoin(right, ...) and takes shortcuts
 * when either side is absent or has no rows.
 */
package kd.mmc.phm.mservice.model.calculator.impl.join;

import kd.mmc.phm.mservice.model.CalcEnv;
import kd.mmc.phm.mservice.model.calculator.ICalculator;
import kd.mmc.phm.mservice.model.data.DBRows;
import kd.mmc.phm.mservice.model.data.Matrix;
import kd.mmc.phm.mservice.model.enums.VType;
import kd.mmc.phm.mservice.model.filter.CompareSetting;

/**
 * 功能描述: 右连接
 */
public class RightJoin extends AbstractJoinCalculator {

    public RightJoin(String id, String maskString, CompareSetting... settings) {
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
        // A missing or non-DBROWS right input yields an empty DBRows, whatever the left side
        // holds.
        if (right == null){
            this.result = new DBRows(new Matrix());
            return;
        }
        // When the left side is missing or getDatas() is empty, the result is the same DBRows
        // object the right input returned, not a copy.
        if (left == null || left.getDatas().isEmpty()){
            this.result = right;
        }else {
            this.result = left.rightJoin(right, expressions, settings);
        }
    }
}
