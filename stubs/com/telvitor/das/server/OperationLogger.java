// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.server;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OperationLogger {

    private static final Log LOG = LogFactory.getLog(OperationLogger.class);

    public void log(String operation) {
        LOG.debug(operation);
    }
}
