// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.entity.retrieval;

import com.telvitor.das.DASException;
import com.telvitor.das.entity.PersistedEntity;

import java.util.Map;

import org.apache.hadoop.hbase.KeyValue;

public interface ResultMapper {

    /**
     * The cell's value holds the properties as text, for example "groupId=5,type=PENDING".
     */
    public Map<String, String> getProperties(KeyValue cell);

    public <T extends PersistedEntity> T toEntity(Class<T> entityClass, KeyValue cell) throws DASException;
}
