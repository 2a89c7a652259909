/*
 * Stand-in for the host platform's reference check: whether a stored record of the named entities
 * (of all but the ignored ones, when none is named) references a record in a field or an entry row.
 */
package kd.bos.basedataref;

import java.util.HashSet;
import java.util.Set;

import kd.bos.entity.BasedataEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataCheckRefrence {

    private final Set<String> checkRefEntityIds = new HashSet<>();

    private final Set<String> ignoreRefEntityIds = new HashSet<>();

    public Set<String> getCheckRefEntityIds() {
        return checkRefEntityIds;
    }

    public Set<String> getIgnoreRefEntityIds() {
        return ignoreRefEntityIds;
    }

    /** Drafts are not kept apart in the in-memory store, so every record counts. */
    public void setDraftValidReference(boolean draftValidReference) {
    }

    public BaseDataCheckRefrenceResult checkRef(BasedataEntityType type, Object pk) {
        long id = ((Number) pk).longValue();
        boolean refence = BusinessDataServiceHelper.TABLES.entrySet().stream()
                .filter(table -> checkRefEntityIds.isEmpty() ? !ignoreRefEntityIds.contains(table.getKey())
                        : checkRefEntityIds.contains(table.getKey()))
                .flatMap(table -> table.getValue().values().stream())
                .anyMatch(record -> record.refersTo(type.getName(), id));
        return new BaseDataCheckRefrenceResult(refence);
    }
}
