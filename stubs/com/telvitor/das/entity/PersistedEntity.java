// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.entity;

/**
 * An entity stored as one cell. The cell's timestamp is the entity's timestamp.
 */
public abstract class PersistedEntity {

    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
