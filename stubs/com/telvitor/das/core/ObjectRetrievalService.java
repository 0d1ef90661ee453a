// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.core;

import com.telvitor.das.DASException;
import com.telvitor.das.entity.PersistedEntity;

import java.util.List;

public interface ObjectRetrievalService {

    public <T extends PersistedEntity> List<T> convertToEntities(Class<T> entityClass,
        TreeResult treeResult,
        EntityTSComparator.Ordering ordering) throws DASException;
}
