/*
 * Stand-in for the host platform: a record of one entity type, its values by property name. A
 * dotted path such as "stat.id" reads through the referenced record.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.BasedataEntityType;

public class DynamicObject implements Serializable {

    private final String entityName;

    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public BasedataEntityType getDataEntityType() {
        return new BasedataEntityType(entityName);
    }

    public Object get(String property) {
        int dot = property.indexOf('.');
        if (dot < 0) {
            return values.get(property);
        }
        DynamicObject reference = getDynamicObject(property.substring(0, dot));
        return reference == null ? null : reference.get(property.substring(dot + 1));
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    public long getLong(String property) {
        Object value = get(property);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String property) {
        Object value = get(property);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String property) {
        return Boolean.TRUE.equals(get(property));
    }

    public DynamicObject getDynamicObject(String property) {
        return (DynamicObject) get(property);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String property) {
        return (DynamicObjectCollection) values.computeIfAbsent(property, key -> new DynamicObjectCollection());
    }

    /** Whether a field of this record or of one of its entry rows references the given record. */
    public boolean refersTo(String entityNumber, long id) {
        return values.values().stream().anyMatch(value -> value instanceof DynamicObject
                ? ((DynamicObject) value).entityName.equals(entityNumber) && ((DynamicObject) value).getLong("id") == id
                : value instanceof DynamicObjectCollection
                        && ((DynamicObjectCollection) value).stream().anyMatch(row -> row.refersTo(entityNumber, id)));
    }

    /** Shows a referenced record by its entity number and id. */
    @Override
    public String toString() {
        return entityName + values.entrySet().stream().map(entry -> entry.getKey() + "=" + (entry.getValue() instanceof DynamicObject
                ? ((DynamicObject) entry.getValue()).entityName + "#" + ((DynamicObject) entry.getValue()).getLong("id")
                : entry.getValue())).collect(Collectors.joining(", ", "{", "}"));
    }
}
