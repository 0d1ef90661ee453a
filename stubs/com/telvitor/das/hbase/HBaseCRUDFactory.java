// Stand-in for the DAS library, which no registry serves: only what this project calls.
package com.telvitor.das.hbase;

import com.telvitor.das.core.CRUDFactory;

public class HBaseCRUDFactory implements CRUDFactory {
}
