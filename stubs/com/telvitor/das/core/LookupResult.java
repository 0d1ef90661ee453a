// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.core;

import java.util.Map;

public class LookupResult {

    private final Map<Class<?>, TreeResult> results;

    public LookupResult(Map<Class<?>, TreeResult> results) {
        this.results = results;
    }

    public TreeResult getSingleResultForClass(Class<?> entityClass) {
        return results.get(entityClass);
    }
}
