/*
 * A comparison of a column with a value by an operator (=, <>, >, >=, <, <=). Numbers compare by
 * value whatever their Java type, so 2 equals 2.00; other values by equals and compareTo.
 */
package kd.mmc.phm.mservice.model.filter;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.exception.KDBizException;
import kd.mmc.phm.common.consts.SysConsts;

/**
 * 功能描述: 比较条件
 */
public class CompareSetting {
    private final String colId;
    private final String operator;
    private final Object value;

    public CompareSetting(String colId, String operator, Object value) {
        this.colId = colId;
        this.operator = operator;
        this.value = value;
    }

    public String getColId() {
        return colId;
    }

    public Object getValue() {
        return value;
    }

    /**
     * 功能描述: left与right按比较符比较是否成立
     */
    public boolean accept(Object left, Object right) {
        // Operators must match exactly. An unknown one throws PARAMS_ERROR with the operator text,
        // and a null operator makes the string switch throw NullPointerException.
        switch (operator) {
            case "=":
                return equal(left, right);
            case "<>":
                return !equal(left, right);
            case ">":
                return compare(left, right) > 0;
            case ">=":
                return compare(left, right) >= 0;
            case "<":
                return compare(left, right) < 0;
            case "<=":
                return compare(left, right) <= 0;
            default:
                throw new KDBizException(SysConsts.Errors.PARAMS_ERROR, operator);
        }
    }

    private static boolean equal(Object left, Object right) {
        // Integer 2 and BigDecimal 2.00 are equal here, whereas Objects.equals would say no. Mixed
        // types such as 2 and "2" stay unequal.
        return left instanceof Number && right instanceof Number ? compare(left, right) == 0 : Objects.equals(left, right);
    }

    /**
     * 功能描述: 比较两个值, null排在最前
     */
    @SuppressWarnings("unchecked")
    public static int compare(Object left, Object right) {
        if (left == null || right == null) {
            // Two nulls compare as equal, so "=" holds for them, and a single null sorts before
            // any value.
            return left == right ? 0 : left == null ? -1 : 1;
        }
        if (left instanceof Number && right instanceof Number) {
            // Goes through toString, so Double 9.9 becomes 9.9 exactly, while NaN or Infinity make
            // BigDecimal throw NumberFormatException.
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        // Values that are not both numbers need left to accept right in compareTo; a String
        // against an Integer throws ClassCastException.
        return ((Comparable<Object>) left).compareTo(right);
    }
}
