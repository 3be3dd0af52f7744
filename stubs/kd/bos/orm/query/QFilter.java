/*
 * Stand-in for the host platform's query filter: a property, "=" or "not in", and a value, tested
 * against a row of the in-memory store.
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        if ("=".equals(cp)) {
            return Objects.equals(actual, value);
        }
        if ("not in".equals(cp)) {
            return !((Collection<?>) value).contains(actual);
        }
        throw new UnsupportedOperationException(cp);
    }
}
