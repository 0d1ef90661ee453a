// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.core;

import com.telvitor.das.entity.PersistedEntity;

import java.util.Comparator;

public class EntityTSComparator implements Comparator<PersistedEntity> {

    public enum Ordering {
        ASCENDING, DESCENDING
    }

    private final Ordering ordering;

    public EntityTSComparator(Ordering ordering) {
        this.ordering = ordering;
    }

    @Override
    public int compare(PersistedEntity first, PersistedEntity second) {
        int result = Long.valueOf(first.getTimestamp()).compareTo(second.getTimestamp());
        return ordering == Ordering.ASCENDING ? result : -result;
    }
}
