// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.entity;

/**
 * Names a table and one row of it.
 */
public interface RowKey {

    public String getTableName();

    public String getRow();
}
