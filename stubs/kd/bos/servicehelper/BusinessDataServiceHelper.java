/*
 * Stand-in for the host platform: an in-memory store in place of its database, a table of records
 * by id for each entity number. Loads return copies of whole records, whatever properties are
 * asked for.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.SerializationUtils;

public class BusinessDataServiceHelper {

    public static final Map<String, TreeMap<Long, DynamicObject>> TABLES = new HashMap<>();

    public static TreeMap<Long, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, name -> new TreeMap<>());
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return table(entityName).values().stream()
                .filter(record -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.match(record)))
                .map(SerializationUtils::clone).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject record = table(entityName).get(((Number) pk).longValue());
        return record == null ? null : SerializationUtils.clone(record);
    }
}
