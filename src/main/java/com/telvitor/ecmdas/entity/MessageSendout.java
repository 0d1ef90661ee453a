package com.telvitor.ecmdas.entity;

import com.telvitor.das.entity.PersistedEntity;

/**
 * One message sent to a user within a group. The timestamp of the sendout is the entity's
 * timestamp.
 */
public class MessageSendout extends PersistedEntity {

    /**
     * Sendouts of one message differ only by timestamp, as the tests' 1700 and 1800 show.
     */
    private long messageId;

    private long groupId;

    public long getMessageId() {
        return messageId;
    }

    public long getGroupId() {
        return groupId;
    }
}
