/*
 * Stand-in for the host platform's business data service: an in-memory store kept per account,
 * the account being the one the request context of this thread names.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.utils.RequestContextUtils;

public class BusinessDataServiceHelper {
    private static final Map<String, Map<String, List<DynamicObject>>> STORE = new HashMap<>();

    public static synchronized List<DynamicObject> rows(String entityName) {
        return STORE.computeIfAbsent(RequestContextUtils.getAccountId(), k -> new HashMap<>())
                .computeIfAbsent(entityName, k -> new ArrayList<>());
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return rows(entityName).stream().filter(row -> matches(row, filters)).toArray(DynamicObject[]::new);
    }

    public static boolean matches(DynamicObject row, QFilter[] filters) {
        for (QFilter filter : filters) {
            if (!filter.test(row)) {
                return false;
            }
        }
        return true;
    }
}
