/*
 * Remote call contract for endpoint coprocessors returning a user's received messages, keyed by
 * timestamp, then group id, to message id.
 */
package com.telvitor.ecmdas.hbase.coprocessor;

import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.ipc.CoprocessorProtocol;

public interface GetMessagesReceivedProtocol extends CoprocessorProtocol {

    public Map<String, Map<String, String>> getMessagesReceived(long customerId,
        long userId,
        List<Long> messageIds,
        List<Long> groupIds)
                    throws Exception;

}
