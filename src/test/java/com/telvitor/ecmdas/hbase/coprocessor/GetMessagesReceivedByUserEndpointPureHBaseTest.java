/*
 * Runs the plain-HBase version of the received-messages endpoint on a mini cluster whose "user"
 * table has the families "sent" and "member". In "sent" the qualifier is the message id, the cell
 * timestamp is the sendout time and the value is the group id. In "member" the cell "gid" holds
 * the group id and "<group>_type" holds the membership type. Each test uses its own user, so the
 * rows in the class's shared cluster stay apart.
 */
package com.telvitor.ecmdas.hbase.coprocessor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class GetMessagesReceivedByUserEndpointPureHBaseTest extends MiniClusterTestBase {

    @BeforeClass
    public static void setUp() throws Exception {
        startCluster(GetMessagesReceivedByUserEndpointPureHBase.class, "sent", "member");
    }

    @Test
    public void returnsSendoutsOfMemberGroupedByTimestamp() throws Exception {
        put(1, "sent", "42", 1700, "5");
        put(1, "sent", "43", 1700, "6");
        put(1, "sent", "42", 1800, "5");
        put(1, "member", "gid", 1, "5");
        put(1, "member", "5_type", 1, "MEMBER");

        // The sendout of 43 in group 6 is still returned though only group 5 is given, so the
        // group list checks membership and does not filter sendouts.
        assertEquals(received("1700", "5", "42", "1700", "6", "43", "1800", "5", "42"),
                     call(1, asList(42L, 43L), asList(5L)));
    }

    @Test
    public void keepsRequestedMessageIdsOrEveryNumericQualifier() throws Exception {
        put(2, "sent", "42", 1700, "5");
        put(2, "sent", "43", 1800, "5");
        put(2, "sent", "note", 1900, "5");

        assertEquals(received("1800", "5", "43"), call(2, asList(43L), null));
        // A non-numeric qualifier such as "note" is never returned, and an empty id list acts like
        // null, unlike the entity-based endpoint, where it gives an empty map.
        assertEquals(received("1700", "5", "42", "1800", "5", "43"), call(2, null, null));
        assertEquals(received("1700", "5", "42", "1800", "5", "43"), call(2, new ArrayList<Long>(), null));
    }

    @Test
    public void requiresNonPendingMembershipOnlyWhenGroupsAreGiven() throws Exception {
        put(3, "sent", "42", 1700, "5");
        put(3, "member", "gid", 1, "5");
        put(3, "member", "5_type", 1, "PENDING");

        // A PENDING membership in group 5, or no membership in group 6, makes the call return null
        // instead of the sendouts.
        assertNull(call(3, null, asList(5L)));
        assertNull(call(3, null, asList(6L)));
        assertEquals(received("1700", "5", "42"), call(3, null, null));
        assertEquals(received("1700", "5", "42"), call(3, null, new ArrayList<Long>()));
    }

    @Test
    public void closesTheTablesItReads() throws Exception {
        put(4, "sent", "42", 1700, "5");
        put(4, "member", "gid", 1, "5");

        // User 4 has a group id cell but no type cell, and only the count of tables left open is
        // checked, not the result.
        call(4, null, asList(5L));
        assertEquals(0, openTables(GetMessagesReceivedByUserEndpointPureHBase.class).size());
    }
}
