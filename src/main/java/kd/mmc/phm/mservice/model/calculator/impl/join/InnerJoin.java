/*
 * Inner-join node: reads the latest DBRows of both inputs and joins them using the base class's
 * calculated columns and compare settings.
 */
package kd.mmc.phm.mservice.model.calculator.impl.join;

import kd.mmc.phm.mservice.model.CalcEnv;
import kd.mmc.phm.mservice.model.calculator.ICalculator;
import kd.mmc.phm.mservice.model.data.DBRows;
import kd.mmc.phm.mservice.model.data.Matrix;
import kd.mmc.phm.mservice.model.enums.VType;
import kd.mmc.phm.mservice.model.filter.CompareSetting;

/**
 * 功能描述: 内连接节点
 */
public class InnerJoin extends AbstractJoinCalculator {
    public InnerJoin(String id, String maskString, CompareSetting... settings) {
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
        // If either input is missing or is not of type DBROWS, the result is an empty DBRows
        // instead of an exception.
        if (right == null || left == null) {
            // 返回空行
            this.result = new DBRows(new Matrix());
        } else {
            // The join is invoked on the second input with the first as its argument, which is the
            // reverse order of LeftJoin and RightJoin.
            result = right.innerJoin(left, expressions, settings);
        }
    }
}
