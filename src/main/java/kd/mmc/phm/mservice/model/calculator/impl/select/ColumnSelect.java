/*
 * Projection node: narrows the first input's DBRows to the column ids given at construction by
 * calling selectCols.
 */
package kd.mmc.phm.mservice.model.calculator.impl.select;

import kd.bos.exception.KDBizException;
import kd.mmc.phm.common.consts.SysConsts;
import kd.mmc.phm.mservice.model.CalcEnv;
import kd.mmc.phm.mservice.model.calculator.ICalculator;
import kd.mmc.phm.mservice.model.calculator.impl.AbstractCalculator;
import kd.mmc.phm.mservice.model.data.DBRows;
import kd.mmc.phm.mservice.model.enums.VType;

/**
 * 功能描述: 列筛选
 */
public class ColumnSelect extends AbstractCalculator {

    /**
     * These are the column ids to keep, passed unchanged to selectCols, and the array is empty if
     * no varargs were given.
     */
    private String[] targetCols;

    public ColumnSelect(String id, String... targetCols) {
        super(id);
        this.vt = VType.DBROWS;
        this.targetCols = targetCols;
    }

    @Override
    protected void calc(CalcEnv env, ICalculator... params) {
        // A non-DBROWS input leaves result as it was, and no exception is raised.
        if (params[0].getVType() != VType.DBROWS) return;
        DBRows rows = (DBRows) params[0].getLatestResult(env);
        this.result = rows.selectCols(targetCols);
    }

    @Override
    protected void validateParams(ICalculator... params) {
        // One or more inputs pass this check, but only the first is read.
        if (params == null || params.length == 0) {
            throw new KDBizException(SysConsts.Errors.PARAMS_ERROR, String.format("%s node needs 1 param.", this.getClass().getSimpleName()));
        }
    }
}
