/*
 * Reads a user row in the "user" table with plain HBase gets to find which messages the user
 * received and whether the user belongs to the requested groups. getMessagesReceived fetches every
 * version of the sent-family cells and folds them into a map keyed by timestamp, then group id,
 * holding message ids. It then reads the "gid" versions of the member family, filtered to the
 * requested groups, and the "<groupId>_type" columns of the groups it found. Each get opens and
 * closes its own table handle.
 */
package com.telvitor.ecmdas.hbase.coprocessor;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.coprocessor.BaseEndpointCoprocessor;
import org.apache.hadoop.hbase.filter.BinaryComparator;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.QualifierFilter;
import org.apache.hadoop.hbase.filter.RegexStringComparator;
import org.apache.hadoop.hbase.filter.ValueFilter;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * This endpoint coprocessor looks for messageIds within one user row.
 * 
 * The user-id resolves to a row in HBase. Every row contains a list of messages received. A column
 * with qualifier messageId holds the groupId as its value. Every message sendout has a timestamp.
 * 
 * timestamp(message) -> byte[]groupId
 * 
 * Returns null if groupIds are given and the user is not a non-pending member of any of them.
 */
public class GetMessagesReceivedByUserEndpointPureHBase extends BaseEndpointCoprocessor implements GetMessagesReceivedProtocol {

    /**
     * Qualifiers made only of digits; used when no message ids are given, so non-numeric
     * qualifiers in the sent family are skipped.
     */
    private static final String REGEX_NUMBER_QUALIFIER = "^\\d+$";
    private static final byte[] SENT_FAMILY = Bytes.toBytes("sent");
    private static final byte[] USER_TABLE = Bytes.toBytes("user");
    private static final byte[] MEMBER_FAMILY = Bytes.toBytes("member");

    @Override
    public Map<String, Map<String, String>> getMessagesReceived(long customerId,
        long userId,
        List<Long> messageIds,
        List<Long> groupIds) throws Exception {

        // versions - tsLiteral - store every message, every group, every timestamp of the hbase
        Map<String, Map<String, String>> messagesReceived = new HashMap<String, Map<String, String>>();

        // Customer id and user id joined by a hyphen, e.g. customer 7 and user 42 give "7-42".
        String rowKeyLiteral = customerId + "-" + userId;
        byte[] rowKeyBytes = Bytes.toBytes(rowKeyLiteral);

        // get the sendouts
        Result messageIdsResult = getMessageIdsOfStoredSendouts(messageIds, rowKeyBytes);
        // list() is null when no cell matched, hence the check.
        List<KeyValue> messageKVs = messageIdsResult.list();
        if (messageKVs != null) {
            for (KeyValue messageIdKV : messageKVs) {
                // The value holds the group id and the qualifier the message id, both as decimal
                // text; any other text makes Long.valueOf throw and fails the call.
                long groupId = getLongStoredAsLiteral(messageIdKV.getValue());
                long messageId = getLongStoredAsLiteral(messageIdKV.getQualifier());
                long timestamp = messageIdKV.getTimestamp();
                String tsLiteral = Long.toString(timestamp);

                // A null or empty id list keeps every sendout.
                if (messageIds != null && !messageIds.isEmpty() && !messageIds.contains(messageId))
                    continue;

                // Sendouts sharing a timestamp share one inner map, e.g. groups 5 and 6 with
                // messages 11 and 12 at 1000 give {"1000": {"5": "11", "6": "12"}}; a second
                // message for the same group and timestamp overwrites the first.
                if (!messagesReceived.containsKey(tsLiteral))
                    messagesReceived.put(tsLiteral, new HashMap<String, String>());
                Map<String, String> tsEntry = messagesReceived.get(tsLiteral);
                tsEntry.put(Long.toString(groupId), Long.toString(messageId));
            }
        }
        // determine whether user is group member - and if pending
        // read the stored group ids, filtered by the requested groups, then their member types
        Result groupIdsResult = retrieveGroupIdsOfStoredMemberships(groupIds, rowKeyBytes);
        Set<Long> memberships = getGroupIds(groupIdsResult);
        // Returns null when no membership was found, which getMemberTypes tolerates.
        Result memberTypeResult = retrieveTypesOfStoredMemberships(memberships, rowKeyBytes);
        Map<Long, String> memberTypes = getMemberTypes(memberTypeResult);
        boolean memberInGroup = isMember(memberships, memberTypes, groupIds);
        // Null only when groups were requested and none holds a non-pending membership.
        if (memberInGroup || groupIds == null || groupIds.isEmpty()) {
            // no special case
        } else {
            // user is not a valid member of some group
            messagesReceived = null;
        }
        return messagesReceived;

    }

    private Result retrieveTypesOfStoredMemberships(Collection<Long> groupIds, byte[] rowKeyBytes) throws IOException {
        Get memberTypeGet = new Get(rowKeyBytes);
        // Only the newest type per group counts.
        memberTypeGet.setMaxVersions(1);
        Result memberTypeResult = null;
        if (groupIds != null && !groupIds.isEmpty()) {
            for (Long groupId : groupIds) {
                // E.g. group 5 reads qualifier "5_type".
                memberTypeGet.addColumn(MEMBER_FAMILY, Bytes.toBytes(groupId + "_type"));
            }
            memberTypeResult = getFromUserTable(memberTypeGet);
        }
        return memberTypeResult;
    }

    private Result retrieveGroupIdsOfStoredMemberships(List<Long> groupIds, byte[] rowKeyBytes) throws IOException {
        Get groupIdGet = new Get(rowKeyBytes);
        // Each stored version of "gid" is one membership, so all versions are read.
        groupIdGet.setMaxVersions();
        groupIdGet.addColumn(MEMBER_FAMILY, Bytes.toBytes("gid"));
        // MUST_PASS_ONE keeps a version whose value equals the decimal text of any requested
        // group; with null groupIds no value filter is added.
        FilterList filterList = new FilterList(FilterList.Operator.MUST_PASS_ONE);
        if (groupIds != null) {
            for (Long groupId : groupIds) {
                filterList.addFilter(new ValueFilter(CompareFilter.CompareOp.EQUAL,
                                                     new BinaryComparator(Bytes.toBytes(groupId.toString()))));
            }
        }
        groupIdGet.setFilter(filterList);
        return getFromUserTable(groupIdGet);
    }

    private Result getMessageIdsOfStoredSendouts(List<Long> messageIds, byte[] rowKeyBytes) throws IOException {
        Get messageIdGet = new Get(rowKeyBytes);
        // All versions, so a message sent at several timestamps yields one cell per timestamp.
        messageIdGet.setMaxVersions();
        messageIdGet.addFamily(SENT_FAMILY);
        if (messageIds != null && !messageIds.isEmpty()) {
            for (Long messageId : messageIds) {
                messageIdGet.addColumn(SENT_FAMILY, Bytes.toBytes(messageId.toString()));
            }
        } else {
            // Reached when no ids are given, reading every digit-only qualifier of the family.
            messageIdGet.setFilter(new QualifierFilter(CompareFilter.CompareOp.EQUAL, new RegexStringComparator(REGEX_NUMBER_QUALIFIER)));
        }
        return getFromUserTable(messageIdGet);
    }

    /**
     * Reads from the user table and closes the handle that the environment hands out for it.
     */
    private Result getFromUserTable(Get get) throws IOException {
        // The handle is closed in finally, even when the get throws.
        HTableInterface userTable = getEnvironment().getTable(USER_TABLE);
        try {
            return userTable.get(get);
        } finally {
            userTable.close();
        }
    }

    private boolean isMember(Set<Long> memberships, Map<Long, String> memberTypes, List<Long> groupIds) {
        boolean memberInGroup = false;
        if (groupIds == null || groupIds.isEmpty()) {
            // the memberships that have been fetched are already prefiltered
        } else {
            // only look at the ones concerning relevant groupIds
            for (Long groupId : memberships) {
                // A group without a type column yields null, which counts as not pending because
                // equalsIgnoreCase(null) is false.
                String typeLiteral = memberTypes.get(groupId);
                // The type comparison ignores case, so "pending" also excludes.
                if (groupIds.contains(groupId) && !"PENDING".equalsIgnoreCase(typeLiteral)) {
                    memberInGroup = true;
                    break;
                }
            }
        }
        return memberInGroup;
    }

    private long getLongStoredAsLiteral(byte[] value) {
        // Throws NumberFormatException if the bytes are not a decimal number.
        return Long.valueOf(Bytes.toString(value));
    }

    /**
     * Several versions with the same group id collapse into one entry.
     */
    private Set<Long> getGroupIds(Result membershipResult) {
        HashSet<Long> result = new HashSet<Long>();
        List<KeyValue> list = membershipResult.list();
        if (list != null) {
            for (KeyValue keyValue : list) {
                byte[] value = keyValue.getValue();
                result.add(Long.valueOf(Bytes.toString(value)));
            }
        }
        return result;
    }

    private Map<Long, String> getMemberTypes(Result memberTypesResult) {
        HashMap<Long, String> result = new HashMap<Long, String>();
        if (memberTypesResult != null) {
            List<KeyValue> list = memberTypesResult.list();
            if (list != null) {
                for (KeyValue keyValue : list) {
                    byte[] qualifier = keyValue.getQualifier();
                    String qualifierLiteral = Bytes.toString(qualifier);
                    // E.g. "5_type" has its underscore at 1, giving group "5"; a qualifier without
                    // an underscore would make substring throw.
                    int underscoreIndex = qualifierLiteral.indexOf("_");
                    String groupIdLiteral = qualifierLiteral.substring(0, underscoreIndex);
                    String typeLiteral = Bytes.toString(keyValue.getValue());
                    result.put(Long.valueOf(groupIdLiteral), typeLiteral);
                }
            }
        }
        return result;
    }

}
