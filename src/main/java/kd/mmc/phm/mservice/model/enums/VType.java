/*
 * The kinds of value a calculator node produces.
 */
package kd.mmc.phm.mservice.model.enums;

/**
 * @Description 节点结果类型
 */
public enum VType {
    /**
     * 行集(DBRows)
     */
    DBROWS
}
