// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.core;

import com.telvitor.das.DASException;
import com.telvitor.das.entity.RowKey;

public interface TreeProcessor {

    /**
     * Reads the cells of one family of the row, every version or the newest only.
     */
    public TreeResult read(RowKey rowKey, byte[] family, boolean allVersions) throws DASException;
}
