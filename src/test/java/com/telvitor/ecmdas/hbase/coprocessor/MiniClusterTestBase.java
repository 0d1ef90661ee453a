/*
 * Starts one mini cluster per test class, held in static fields, with the endpoint loaded as a
 * region coprocessor and a single table "user" holding the given families. put writes cells to the
 * row of customer 7 and a user, and call reaches the endpoint through that same row. received
 * builds the expected map, and openTables inspects the endpoint's environment after a call. A
 * subclass's @BeforeClass must call startCluster before any of these.
 */
package com.telvitor.ecmdas.hbase.coprocessor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.coprocessor.CoprocessorHost;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.AfterClass;

/**
 * Starts a mini cluster that loads one endpoint on every region and holds the table "user". The
 * rows are those of customer 7.
 */
public abstract class MiniClusterTestBase {

    private static HBaseTestingUtility util;

    private static HTable table;

    protected static void startCluster(Class<?> endpoint, String... families) throws Exception {
        util = new HBaseTestingUtility();
        // The key is set before startup so that every region, including the region of "user",
        // loads the endpoint.
        util.getConfiguration().set(CoprocessorHost.REGION_COPROCESSOR_CONF_KEY, endpoint.getName());
        util.startMiniCluster();
        // Keeping 10 versions per cell lets one message qualifier hold several sendouts, such as
        // those at 1700 and 1800.
        table = util.createTable(Bytes.toBytes("user"), Bytes.toByteArrays(families), 10);
    }

    @AfterClass
    public static void stopCluster() throws Exception {
        util.shutdownMiniCluster();
    }

    protected static void put(long userId, String family, String qualifier, long timestamp, String value)
            throws Exception {
        // The row has the same form that UserRowKey gives for customer 7, for example "7-1".
        Put put = new Put(Bytes.toBytes("7-" + userId));
        put.add(Bytes.toBytes(family), Bytes.toBytes(qualifier), timestamp, Bytes.toBytes(value));
        table.put(put);
    }

    protected static Map<String, Map<String, String>> call(long userId, List<Long> messageIds, List<Long> groupIds)
            throws Exception {
        // The proxy routes the call to the region holding the user's row, so the customer 7 passed
        // below matches the row prefix.
        GetMessagesReceivedProtocol protocol = table.coprocessorProxy(GetMessagesReceivedProtocol.class,
                                                                      Bytes.toBytes("7-" + userId));
        return protocol.getMessagesReceived(7, userId, messageIds, groupIds);
    }

    /**
     * The tables that the endpoint got from its environment on the one region of "user" and has
     * not closed.
     */
    @SuppressWarnings("unchecked")
    protected static List<HTableInterface> openTables(Class<?> endpoint) throws Exception {
        // Index 0 is used because the table is created without split keys and so has one region.
        // The private field openTables of the environment is then read by reflection.
        Object environment = util.getHBaseCluster().getRegions(Bytes.toBytes("user")).get(0)
                .getCoprocessorHost().findCoprocessorEnvironment(endpoint.getName());
        Field openTables = CoprocessorHost.Environment.class.getDeclaredField("openTables");
        openTables.setAccessible(true);
        return (List<HTableInterface>) openTables.get(environment);
    }

    /**
     * The expected result from triples of timestamp, group id and message id.
     */
    protected static Map<String, Map<String, String>> received(String... timestampGroupMessage) {
        Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
        // Each triple adds one entry, for example "1700","5","42","1700","6","43" gives
        // {1700={5=42, 6=43}}. A repeated timestamp and group keeps the later message, and an
        // argument count not divisible by 3 throws.
        for (int i = 0; i < timestampGroupMessage.length; i += 3) {
            if (!result.containsKey(timestampGroupMessage[i]))
                result.put(timestampGroupMessage[i], new HashMap<String, String>());
            result.get(timestampGroupMessage[i]).put(timestampGroupMessage[i + 1], timestampGroupMessage[i + 2]);
        }
        return result;
    }
}
