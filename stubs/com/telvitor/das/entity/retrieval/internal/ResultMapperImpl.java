// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.entity.retrieval.internal;

import com.telvitor.das.DASException;
import com.telvitor.das.entity.PersistedEntity;
import com.telvitor.das.entity.retrieval.ResultMapper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.util.Bytes;

public class ResultMapperImpl implements ResultMapper {

    @Override
    public Map<String, String> getProperties(KeyValue cell) {
        Map<String, String> properties = new HashMap<String, String>();
        for (String pair : Bytes.toString(cell.getValue()).split(",")) {
            int equalsIndex = pair.indexOf("=");
            properties.put(pair.substring(0, equalsIndex), pair.substring(equalsIndex + 1));
        }
        return properties;
    }

    /**
     * Sets each property on the field of the same name: long fields and enum fields.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <T extends PersistedEntity> T toEntity(Class<T> entityClass, KeyValue cell) throws DASException {
        try {
            T entity = entityClass.newInstance();
            for (Map.Entry<String, String> property : getProperties(cell).entrySet()) {
                Field field = entityClass.getDeclaredField(property.getKey());
                field.setAccessible(true);
                if (field.getType().isEnum())
                    field.set(entity, Enum.valueOf((Class<Enum>) field.getType(), property.getValue()));
                else
                    field.setLong(entity, Long.parseLong(property.getValue()));
            }
            entity.setTimestamp(cell.getTimestamp());
            return entity;
        } catch (Exception e) {
            throw new DASException(e);
        }
    }
}
