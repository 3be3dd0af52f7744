/*
 * Shared base for two-input join nodes: it fixes the result type to DBROWS, keeps the join
 * CompareSettings and a mask string, and collects calculated columns as parsed expressions.
 * Subclasses pass these to a DBRows join method in calc. validateParams requires exactly two
 * inputs.
 */
package kd.mmc.phm.mservice.model.calculator.impl.join;

import java.util.ArrayList;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.mmc.phm.common.consts.SysConsts;
import kd.mmc.phm.mservice.model.calculator.ICalculator;
import kd.mmc.phm.mservice.model.calculator.IDynamicColumnAware;
import kd.mmc.phm.mservice.model.calculator.impl.AbstractCalculator;
import kd.mmc.phm.mservice.model.enums.VType;
import kd.mmc.phm.mservice.model.filter.CompareSetting;
import kd.mmc.phm.mservice.model.fomula.Expr;
import kd.mmc.phm.mservice.model.fomula.ParseException;

/**
 * 功能描述: 抽象join节点
 */
public abstract class AbstractJoinCalculator extends AbstractCalculator implements IDynamicColumnAware {

    protected CompareSetting[] settings;
    protected String maskString;
    /**
     * Each entry is {colId, Expr} in the order addCalcColumn was called, and subclasses hand the
     * whole list to the join call.
     */
    protected ArrayList<Object[]> expressions = new ArrayList<>();

    protected AbstractJoinCalculator(String id, String maskString, CompareSetting... settings) {
        super(id);
        this.vt = VType.DBROWS;
        this.maskString = maskString;
        this.settings = settings;
        // A null settings array aborts construction, but an empty array is accepted.
        if (settings == null){
            throw new KDBizException(SysConsts.Errors.EMPTY_COMPARESETTING);
        }
    }

    @Override
    protected void validateParams(ICalculator... params) {
        if (params == null || params.length != 2) {
            throw new KDBizException(SysConsts.Errors.PARAMS_ERROR, String.format("%s node needs 2 params.", this.getClass().getSimpleName()));
        }
    }

    @Override
    public void addCalcColumn(String colId, String expression) {
        Expr expr = null;
        // The formula is parsed when the column is added, so a malformed expression fails at
        // configuration time with colId and expression in the error, and nothing is appended to
        // the list.
        try {
            expr = new Expr(expression);
        } catch (ParseException e) {
            e.printStackTrace();
            throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("构造节点失败：%s", "AbstractJoinCalculator_0", "mmc-phm-mservice")), colId, expression);
        }
        expressions.add(new Object[]{colId, expr});
    }
}
