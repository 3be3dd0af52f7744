/*
 * Base of the calculation nodes: keeps the node's id, value type and latest result, and runs a
 * node by validating its inputs and then calculating.
 */
package kd.mmc.phm.mservice.model.calculator.impl;

import kd.mmc.phm.mservice.model.CalcEnv;
import kd.mmc.phm.mservice.model.calculator.ICalculator;
import kd.mmc.phm.mservice.model.enums.VType;

/**
 * 功能描述: 抽象计算节点
 */
public abstract class AbstractCalculator implements ICalculator {
    protected final String id;
    protected VType vt;
    protected Object result;

    protected AbstractCalculator(String id) {
        this.id = id;
    }

    @Override
    public VType getVType() {
        return vt;
    }

    @Override
    public Object getLatestResult(CalcEnv env) {
        return result;
    }

    /**
     * 功能描述: 校验输入节点后计算本节点
     */
    public void calculate(CalcEnv env, ICalculator... params) {
        validateParams(params);
        calc(env, params);
    }

    protected abstract void calc(CalcEnv env, ICalculator... params);

    protected abstract void validateParams(ICalculator... params);
}
