// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.hbase;

import com.telvitor.das.DASException;
import com.telvitor.das.core.TreeProcessor;
import com.telvitor.das.core.TreeResult;
import com.telvitor.das.entity.RowKey;
import com.telvitor.das.server.OperationLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * Opens the row key's table with the given configuration for every read.
 */
public class HBaseTreeProcessor implements TreeProcessor {

    private final Configuration configuration;

    private final OperationLogger operationLogger;

    public HBaseTreeProcessor(Configuration configuration, OperationLogger operationLogger) {
        this.configuration = configuration;
        this.operationLogger = operationLogger;
    }

    @Override
    public TreeResult read(RowKey rowKey, byte[] family, boolean allVersions) throws DASException {
        operationLogger.log("get " + rowKey.getTableName() + "/" + rowKey.getRow() + "/" + Bytes.toString(family));
        Get get = new Get(Bytes.toBytes(rowKey.getRow()));
        get.addFamily(family);
        if (allVersions)
            get.setMaxVersions();
        try {
            HTable table = new HTable(configuration, rowKey.getTableName());
            try {
                Result result = table.get(get);
                List<KeyValue> cells = result.list();
                return new TreeResult(cells == null ? new ArrayList<KeyValue>() : cells);
            } finally {
                table.close();
            }
        } catch (IOException e) {
            throw new DASException(e);
        }
    }
}
