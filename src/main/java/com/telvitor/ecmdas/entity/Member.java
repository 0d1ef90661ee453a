package com.telvitor.ecmdas.entity;

import com.telvitor.das.entity.PersistedEntity;

/**
 * The membership of a user in one group.
 */
public class Member extends PersistedEntity {

    /**
     * Endpoint tests expect a PENDING membership to give null when groups are given.
     */
    public enum Type {
        MEMBER, PENDING
    }

    private long groupId;

    private Type type;

    public long getGroupId() {
        return groupId;
    }

    public Type getType() {
        return type;
    }
}
