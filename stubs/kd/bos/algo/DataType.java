/*
 * Stand-in for the host platform's DataType: the few column types the DB stand-in maps JDBC
 * columns to, and the conversion of a value to one of them.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.sql.Types;

public final class DataType {
    public static final DataType BigDecimalType = new DataType();
    public static final DataType LongType = new DataType();
    public static final DataType StringType = new DataType();
    public static final DataType AnyType = new DataType();

    public static DataType of(int sqlType) {
        switch (sqlType) {
            case Types.DECIMAL: case Types.NUMERIC:
                return BigDecimalType;
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                return LongType;
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR:
                return StringType;
            default:
                return AnyType;
        }
    }

    public static Object convertValue(DataType type, Object value) {
        if (value == null || type == AnyType) {
            return value;
        }
        if (type == StringType) {
            return value.toString();
        }
        BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
        return type == LongType ? (Object) number.longValue() : number;
    }
}
