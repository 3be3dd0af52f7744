/*
 * Stand-in for the host platform's save service: puts the rows into the in-memory store of the
 * current account.
 */
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            List<DynamicObject> rows = BusinessDataServiceHelper.rows(row.getEntityName());
            if (!rows.contains(row)) {
                rows.add(row);
            }
        }
    }
}
