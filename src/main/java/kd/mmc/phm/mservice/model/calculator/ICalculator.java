/*
 * A calculation node: the type of its value and its latest result.
 */
package kd.mmc.phm.mservice.model.calculator;

import kd.mmc.phm.mservice.model.CalcEnv;
import kd.mmc.phm.mservice.model.enums.VType;

/**
 * @Description 计算节点
 */
public interface ICalculator {
    VType getVType();

    Object getLatestResult(CalcEnv env);
}
