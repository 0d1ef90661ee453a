// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.core;

import com.telvitor.das.DASException;
import com.telvitor.das.entity.PersistedEntity;
import com.telvitor.das.entity.retrieval.ResultMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.hadoop.hbase.KeyValue;

public class ObjectRetrievalServiceImpl implements ObjectRetrievalService {

    private final ResultMapper resultMapper;

    public ObjectRetrievalServiceImpl(EntityAnnotationProcessor annotationProcessor, ResultMapper resultMapper) {
        this.resultMapper = resultMapper;
    }

    @Override
    public <T extends PersistedEntity> List<T> convertToEntities(Class<T> entityClass,
        TreeResult treeResult,
        EntityTSComparator.Ordering ordering) throws DASException {
        List<T> entities = new ArrayList<T>();
        for (KeyValue cell : treeResult.getCells()) {
            entities.add(resultMapper.toEntity(entityClass, cell));
        }
        Collections.sort(entities, new EntityTSComparator(ordering));
        return entities;
    }
}
