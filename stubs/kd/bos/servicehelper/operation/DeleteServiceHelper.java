/*
 * Stand-in for the host platform's delete service: removes the matching rows from the in-memory
 * store of the current account.
 */
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {
    public static void delete(String entityName, QFilter[] filters) {
        BusinessDataServiceHelper.rows(entityName).removeIf(row -> BusinessDataServiceHelper.matches(row, filters));
    }
}
