// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.core;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Each entity class is kept in a column family named after the class's simple name.
 */
public class EntityAnnotationProcessor {

    public EntityAnnotationProcessor(CRUDFactory crudFactory) {
    }

    public byte[] getFamily(Class<?> entityClass) {
        return Bytes.toBytes(entityClass.getSimpleName());
    }
}
