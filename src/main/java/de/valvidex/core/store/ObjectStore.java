package de.valvidex.core.store;

import java.util.Map;
import java.util.TreeMap;

public final class ObjectStore {

    public Map<Long, Object> entries = new TreeMap<>();
    public boolean active = false;

    public final <T> Long store(T obj) {

        // The id is the current time in milliseconds, or the next free one after it, and is
        // returned even for a null obj, which is not stored.
        Long entryId = System.currentTimeMillis();
        while (entries.containsKey(entryId)) {
            entryId++;
        }
        if (obj != null) {
            entries.put(entryId, obj);
        }

        return entryId;
    }

    public final <T> T fetch(Long entryId) {

        return (T)entries.get(entryId);
    }
}
