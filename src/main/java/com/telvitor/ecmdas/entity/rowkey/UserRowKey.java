package com.telvitor.ecmdas.entity.rowkey;

import com.telvitor.das.entity.RowKey;

/**
 * The row of one user in the table "user". For example, customer 7 and user 123 give the row
 * "7-123".
 */
public class UserRowKey implements RowKey {

    private final long customerId;

    private final long userId;

    public UserRowKey(long customerId, long userId) {
        this.customerId = customerId;
        this.userId = userId;
    }

    @Override
    public String getTableName() {
        return "user";
    }

    @Override
    public String getRow() {
        // The ids are not padded, so rows sort as text, not by number: "7-123" sorts before
        // "7-45".
        return customerId + "-" + userId;
    }
}
