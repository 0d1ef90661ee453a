// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.core;

import com.telvitor.das.DASException;
import com.telvitor.das.entity.RowKey;
import com.telvitor.das.entity.retrieval.ResultMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.KeyValue;

/**
 * Reads the row once for each query's class and keeps the cells that pass its property filter.
 */
public class GetServiceImpl implements GetService {

    private final TreeProcessor treeProcessor;

    private final EntityAnnotationProcessor entityProcessor;

    private final ResultMapper resultMapper;

    public GetServiceImpl(TreeProcessor treeProcessor,
        EntityAnnotationProcessor entityProcessor,
        CRUDFactory crudFactory,
        ResultMapper resultMapper) {
        this.treeProcessor = treeProcessor;
        this.entityProcessor = entityProcessor;
        this.resultMapper = resultMapper;
    }

    @Override
    public LookupResult lookup(RowKey rowKey, Collection<LookupQuery> queries) throws DASException {
        Map<Class<?>, TreeResult> results = new HashMap<Class<?>, TreeResult>();
        for (LookupQuery query : queries) {
            byte[] family = entityProcessor.getFamily(query.getEntityClass());
            TreeResult treeResult = treeProcessor.read(rowKey, family, query.isAllVersions());
            List<KeyValue> cells = new ArrayList<KeyValue>();
            for (KeyValue cell : treeResult.getCells()) {
                if (query.getFilterValues() == null || matches(cell, query))
                    cells.add(cell);
            }
            results.put(query.getEntityClass(), new TreeResult(cells));
        }
        return new LookupResult(results);
    }

    /**
     * The property is compared as text. For example, the value 5L matches "groupId=5".
     */
    private boolean matches(KeyValue cell, LookupQuery query) {
        String property = resultMapper.getProperties(cell).get(query.getFilterProperty());
        for (Object value : query.getFilterValues()) {
            if (value.toString().equals(property))
                return true;
        }
        return false;
    }
}
