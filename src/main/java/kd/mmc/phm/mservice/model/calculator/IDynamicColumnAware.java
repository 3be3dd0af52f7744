/*
 * A node that can add calculated columns to its result.
 */
package kd.mmc.phm.mservice.model.calculator;

/**
 * @Description 支持计算列的节点
 */
public interface IDynamicColumnAware {
    /**
     * 功能描述: 添加计算列, expression为列的公式
     */
    void addCalcColumn(String colId, String expression);
}
