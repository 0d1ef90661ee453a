// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.core;

/**
 * The stand-in only reads, so a factory has nothing to create.
 */
public interface CRUDFactory {
}
