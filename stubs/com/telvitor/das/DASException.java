// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das;

public class DASException extends Exception {

    public DASException(Throwable cause) {
        super(cause);
    }
}
