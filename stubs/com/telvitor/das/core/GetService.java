// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.core;

import com.telvitor.das.DASException;
import com.telvitor.das.entity.RowKey;

import java.util.Collection;

public interface GetService {

    public LookupResult lookup(RowKey rowKey, Collection<LookupQuery> queries) throws DASException;
}
