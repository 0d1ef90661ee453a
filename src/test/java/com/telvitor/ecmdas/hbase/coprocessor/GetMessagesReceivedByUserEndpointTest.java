/*
 * Runs the entity-based received-messages endpoint on a mini cluster whose families are named
 * after the entity classes MessageSendout and Member. Cell values are comma-separated property
 * pairs that the mapper sets on fields of the same name. The cases match those of the plain-HBase
 * test, with one user per test.
 */
package com.telvitor.ecmdas.hbase.coprocessor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class GetMessagesReceivedByUserEndpointTest extends MiniClusterTestBase {

    @BeforeClass
    public static void setUp() throws Exception {
        startCluster(GetMessagesReceivedByUserEndpoint.class, "MessageSendout", "Member");
    }

    @Test
    public void returnsSendoutsOfMemberGroupedByTimestamp() throws Exception {
        put(1, "MessageSendout", "42", 1700, "messageId=42,groupId=5");
        put(1, "MessageSendout", "43", 1700, "messageId=43,groupId=6");
        put(1, "MessageSendout", "42", 1800, "messageId=42,groupId=5");
        put(1, "Member", "5", 1, "groupId=5,type=MEMBER");

        // The two cells at 1700 merge under one timestamp key, and the group 6 sendout of 43 is
        // kept though only group 5 is given.
        assertEquals(received("1700", "5", "42", "1700", "6", "43", "1800", "5", "42"),
                     call(1, asList(42L, 43L), asList(5L)));
    }

    @Test
    public void keepsRequestedMessageIdsOnly() throws Exception {
        put(2, "MessageSendout", "42", 1700, "messageId=42,groupId=5");
        put(2, "MessageSendout", "43", 1800, "messageId=43,groupId=5");

        assertEquals(received("1800", "5", "43"), call(2, asList(43L), null));
        assertEquals(received("1700", "5", "42", "1800", "5", "43"), call(2, null, null));
        // An empty message id list gives an empty map, while null gives every sendout.
        assertEquals(received(), call(2, new ArrayList<Long>(), null));
    }

    @Test
    public void requiresNonPendingMembershipOnlyWhenGroupsAreGiven() throws Exception {
        put(3, "MessageSendout", "42", 1700, "messageId=42,groupId=5");
        put(3, "Member", "5", 1, "groupId=5,type=PENDING");

        // A PENDING member of group 5 and a non-member of group 6 both get null.
        assertNull(call(3, null, asList(5L)));
        assertNull(call(3, null, asList(6L)));
        assertEquals(received("1700", "5", "42"), call(3, null, null));
        assertEquals(received("1700", "5", "42"), call(3, null, new ArrayList<Long>()));
    }
}
