/*
 * Raised when a formula's text is no expression.
 */
package kd.mmc.phm.mservice.model.fomula;

/**
 * 功能描述: 公式解析异常
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
