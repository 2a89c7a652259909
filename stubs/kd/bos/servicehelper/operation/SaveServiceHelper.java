/*
 * Stand-in for the host platform: saves records into the in-memory store. A record without an id
 * gets the next one of its table.
 */
package kd.bos.servicehelper.operation;

import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.SerializationUtils;

public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            TreeMap<Long, DynamicObject> table = BusinessDataServiceHelper.table(dataEntity.getDataEntityType().getName());
            if (dataEntity.getLong("id") == 0L) {
                dataEntity.set("id", table.isEmpty() ? 1L : table.lastKey() + 1);
            }
            table.put(dataEntity.getLong("id"), SerializationUtils.clone(dataEntity));
        }
    }
}
