/*
 * Sort node: resolves each configured column id to an index in the input DBRows, then sorts that
 * input's data by those indexes in the listed order. validateParams demands exactly one input and
 * at least one sort column.
 */
package kd.mmc.phm.mservice.model.calculator.impl.sort;

import java.util.ArrayList;

import kd.bos.exception.KDBizException;
import kd.mmc.phm.common.consts.SysConsts;
import kd.mmc.phm.mservice.model.CalcEnv;
import kd.mmc.phm.mservice.model.KV;
import kd.mmc.phm.mservice.model.calculator.ICalculator;
import kd.mmc.phm.mservice.model.calculator.impl.AbstractCalculator;
import kd.mmc.phm.mservice.model.data.DBRows;

/**
 * 功能描述: 排序
 */
public class Sort extends AbstractCalculator {
    // 第一个表示列id，第二个表示升序还是降序
    private ArrayList<KV<String, Boolean>> cols;
    public Sort(String id, ArrayList<KV<String, Boolean>> cols) {
        super(id);
        this.cols = cols;
    }

    @Override
    protected void calc(CalcEnv env, ICalculator... params) {
        // The upstream result object is reused as this node's result, so sortBy works on the same
        // DBRows the input node returned, and non-DBRows results pass through unsorted.
        this.result = params[0].getLatestResult(env);
        if (!(this.result instanceof DBRows)) {
            return;
        }
        DBRows rows = (DBRows) this.result;
        // 解析列
        ArrayList<KV<Integer, Boolean>> indexs = new ArrayList<>();
        // For example, cols [("A", true), ("B", false)], with A at column 2 and B at column 0,
        // gives indexs [(2, true), (0, false)].
        for (int i = 0; i < cols.size(); i++) {
            int colIdx = rows.getColIdx(cols.get(i).key);
            indexs.add(new KV<>(colIdx, cols.get(i).value));
        }
        rows.getDatas().sortBy(indexs);
    }

    @Override
    protected void validateParams(ICalculator... params) {
        if (params == null || params.length != 1) {
            throw new KDBizException(SysConsts.Errors.PARAMS_ERROR, String.format("%s node needs 1 param.", this.getClass().getSimpleName()));
        }
        if (cols == null || cols.size() == 0) {
            throw new KDBizException(SysConsts.Errors.PARAMS_ERROR, String.format("empty sort columns for %s node.", this.getClass().getSimpleName()));
        }
    }
}
