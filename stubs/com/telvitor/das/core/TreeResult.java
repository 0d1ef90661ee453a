// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.core;

import java.util.List;

import org.apache.hadoop.hbase.KeyValue;

/**
 * The cells read for one entity class, one stored entity each.
 */
public class TreeResult {

    private final List<KeyValue> cells;

    public TreeResult(List<KeyValue> cells) {
        this.cells = cells;
    }

    public List<KeyValue> getCells() {
        return cells;
    }
}
