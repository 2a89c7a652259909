/*
 * Stand-in for the host platform: a condition on one property ("=", "!=" or "in"), with
 * alternatives joined by or(). A referenced record compares by its id.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> alternatives = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter or(QFilter filter) {
        alternatives.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean match(DynamicObject record) {
        Object actual = key(record.get(property));
        boolean matched;
        switch (cp) {
            case "=":
                matched = Objects.equals(actual, key(value));
                break;
            case "!=":
                matched = !Objects.equals(actual, key(value));
                break;
            case "in":
                matched = ((Collection<?>) value).stream().anyMatch(item -> Objects.equals(actual, key(item)));
                break;
            // Operators other than "=", "!=" and "in" throw here, while the platform's QFilter
            // also accepts comparisons such as ">" and "like".
            default:
                throw new UnsupportedOperationException(cp);
        }
        return matched || alternatives.stream().anyMatch(filter -> filter.match(record));
    }

    private static Object key(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value instanceof Number ? ((Number) value).longValue() : value;
    }
}
