/*
 * Row filter node: splits the first input's DBRows into one filtered subset per CompareSetting,
 * then evaluates the mask expression over those subsets to produce the final DBRows. The subsets
 * reach the expression through two predefined parameters: a name-to-index map and a parallel
 * array. Statistics are refreshed on the expression's result.
 */
package kd.mmc.phm.mservice.model.calculator.impl.select;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.mmc.phm.common.consts.SysConsts;
import kd.mmc.phm.mservice.model.CalcEnv;
import kd.mmc.phm.mservice.model.calculator.ICalculator;
import kd.mmc.phm.mservice.model.calculator.impl.AbstractCalculator;
import kd.mmc.phm.mservice.model.data.DBRows;
import kd.mmc.phm.mservice.model.enums.VType;
import kd.mmc.phm.mservice.model.filter.CompareSetting;
import kd.mmc.phm.mservice.model.fomula.Expr;
import kd.mmc.phm.mservice.model.fomula.ExprContext;
import kd.mmc.phm.mservice.model.fomula.ParseException;

/**
 * 功能描述: 按行筛选
 */
public class RowSelect extends AbstractCalculator {

    private CompareSetting[] settings;
    private String maskString;

    public RowSelect(String id,  CompareSetting... settings) {
        this(id, null, settings);
    }

    public RowSelect(String id,String maskString, CompareSetting... settings) {
        super(id);
        this.maskString = maskString;
        this.settings = settings;
        this.vt = VType.DBROWS;
    }

    @Override
    protected void calc(CalcEnv env, ICalculator... params) {
        if (params[0].getVType() != VType.DBROWS) return;
        DBRows rows = (DBRows) params[0].getLatestResult(env);
        Expr expr;
        try {
            // The mask is parsed again on every calc call, and a parse failure becomes a
            // FAILED_TO_PARSE_FILTER error that carries the mask string.
            expr = new Expr(maskString);
        } catch (ParseException e) {
            throw new KDBizException(new ErrorCode("FAILED_TO_PARSE_FILTER", maskString));
        }
        ExprContext ctx = new ExprContext();
        HashMap<String, Integer> colLabels = new HashMap<>();
        ArrayList<DBRows> colValues = new ArrayList<>();
        for (int i = 0; i < this.settings.length; i++) {
            CompareSetting setting = settings[i];
            // Each subset is filtered from the original input rows, not from the previous subset,
            // using the setting's own value as the compare value.
            DBRows result = rows.filter(setting.getValue(), setting);
            // colLabels
            colLabels.put(("row" + i).toUpperCase(), i);
            colValues.add(result);
        }
        ctx.addPreDefinedParam("colLabels", colLabels);
        ctx.addPreDefinedParam("values",colValues.toArray(new Serializable[0]));
        // The expression's result is cast to DBRows, so the mask must evaluate to a row set.
        rows = (DBRows) expr.execute(ctx);
        // 结果设置完成后需要刷新统计信息
        rows.refreshStatistics();
        this.result = rows;
    }

    @Override
    protected void validateParams(ICalculator... params) {
        if (params == null || params.length == 0) {
            throw new KDBizException(SysConsts.Errors.PARAMS_ERROR, String.format("%s node needs 1 param.", this.getClass().getSimpleName()));
        }
    }
}
