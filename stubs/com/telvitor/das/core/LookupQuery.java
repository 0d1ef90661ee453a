// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.core;

import java.util.Collection;

/**
 * Asks for the entities of one class. Without a property filter every entity is kept.
 */
public class LookupQuery {

    private Class<?> entityClass;

    private boolean allVersions;

    private String filterProperty;

    private Collection<Object> filterValues;

    public static Builder builder() {
        return new Builder();
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public boolean isAllVersions() {
        return allVersions;
    }

    public String getFilterProperty() {
        return filterProperty;
    }

    public Collection<Object> getFilterValues() {
        return filterValues;
    }

    public static class Builder {

        private final LookupQuery query = new LookupQuery();

        public Builder withClass(Class<?> entityClass) {
            query.entityClass = entityClass;
            return this;
        }

        public Builder withAllVersions() {
            query.allVersions = true;
            return this;
        }

        public Builder withPropertyFilter(String property, Collection<Object> values) {
            query.filterProperty = property;
            query.filterValues = values;
            return this;
        }

        public LookupQuery build() {
            return query;
        }
    }
}
