package com.telvitor.ecmdas.hbase.coprocessor;

import com.telvitor.das.DASException;
import com.telvitor.das.core.CRUDFactory;
import com.telvitor.das.core.EntityAnnotationProcessor;
import com.telvitor.das.core.EntityTSComparator;
import com.telvitor.das.core.GetService;
import com.telvitor.das.core.GetServiceImpl;
import com.telvitor.das.core.LookupQuery;
import com.telvitor.das.core.LookupResult;
import com.telvitor.das.core.ObjectRetrievalService;
import com.telvitor.das.core.ObjectRetrievalServiceImpl;
import com.telvitor.das.core.TreeProcessor;
import com.telvitor.das.core.TreeResult;
import com.telvitor.das.entity.PersistedEntity;
import com.telvitor.das.entity.retrieval.ResultMapper;
import com.telvitor.das.entity.retrieval.internal.ResultMapperImpl;
import com.telvitor.das.hbase.HBaseCRUDFactory;
import com.telvitor.das.hbase.HBaseTreeProcessor;
import com.telvitor.das.server.OperationLogger;
import com.telvitor.ecmdas.entity.Member;
import com.telvitor.ecmdas.entity.MessageSendout;
import com.telvitor.ecmdas.entity.rowkey.UserRowKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.coprocessor.BaseEndpointCoprocessor;

/**
 * This endpoint coprocessor looks for messageIds within one user row.
 * 
 * The user-id resolves to a row in HBase. Every row contains a list of messages received. Every
 * message sendout in the HBase-row has a timestamp.
 * 
 * The DAS serialisation is used for the retrieval process.
 * 
 * Returns null if groupIds are given and the user is not a non-pending member of any of them.
 */
public class GetMessagesReceivedByUserEndpoint extends BaseEndpointCoprocessor implements GetMessagesReceivedProtocol {

    private GetServiceImpl getService;

    private ObjectRetrievalServiceImpl objectRetrievalServiceImpl;

    @Override
    public Map<String, Map<String, String>> getMessagesReceived(long customerId,
        long userId,
        List<Long> messageIds,
        List<Long> groupIds) throws Exception {

        // get the generator. This is a DAS API
        GetService getService = getGetService();

        // fetch from hbase - all columns of the user-generator data model
        UserRowKey rowKey = new UserRowKey(customerId, userId);

        // Both entity types come from the same user row in one lookup. The sendout and member
        // results are later taken from it by class.
        Collection<LookupQuery> queries = new ArrayList<LookupQuery>();
        queries.add(getSendoutQuery(messageIds));
        queries.add(getMemberQuery(groupIds));

        LookupResult lookupResult = getService.lookup(rowKey, queries);

        // versions - tsLiteral - store every message, every group, every timestamp of the hbase
        Map<String, Map<String, String>> messagesReceived = new HashMap<String, Map<String, String>>();

        // get the sendouts
        ObjectRetrievalService objectService = getObjectService();
        List<MessageSendout> messageSendouts = getEntities(MessageSendout.class,
                                                           lookupResult,
                                                           objectService);

        // Each sendout becomes one entry: timestamp literal, then group id literal, then message
        // id literal. For example, timestamp 1700, group 5 and message 42 give {"1700" -> {"5" ->
        // "42"}}.
        for (MessageSendout messageSendout : messageSendouts) {
            long groupId = messageSendout.getGroupId();
            long messageId = messageSendout.getMessageId();
            long timestamp = messageSendout.getTimestamp();
            String tsLiteral = Long.toString(timestamp);

            // The lookup already filters on messageId. This check limits the result to the
            // requested ids again.
            if (messageIds != null && !messageIds.contains(messageId))
                continue;

            // Several sendouts stored with the same timestamp share one inner map, keyed by group
            // id. A second message in the same group at that timestamp replaces the first.
            if (!messagesReceived.containsKey(tsLiteral))
                messagesReceived.put(tsLiteral, new HashMap<String, String>());
            Map<String, String> tsEntry = messagesReceived.get(tsLiteral);
            tsEntry.put(Long.toString(groupId), Long.toString(messageId));
        }

        // determine whether user is group member - and if pending
        boolean memberInGroup = isMember(lookupResult, groupIds, objectService);

        // With no group ids given, membership is never checked and the collected sendouts are
        // returned. Otherwise at least one non-pending membership among the given groups is
        // required.
        if (memberInGroup || groupIds == null || groupIds.isEmpty()) {
            // no special case
        } else {
            // user is not a valid member of some group
            messagesReceived = null;
        }
        return messagesReceived;

    }

    /**
     * Built on first use and then reused for every call on this endpoint instance. The field is
     * not synchronized.
     */
    private ObjectRetrievalService getObjectService() {
        if (objectRetrievalServiceImpl == null) {
            CRUDFactory crudFactory = new HBaseCRUDFactory();
            EntityAnnotationProcessor annotationProcessor = new EntityAnnotationProcessor(crudFactory);
            ResultMapper resultMapper = new ResultMapperImpl();
            objectRetrievalServiceImpl = new ObjectRetrievalServiceImpl(annotationProcessor, resultMapper);

        }
        return objectRetrievalServiceImpl;
    }

    /**
     * Created lazily because it needs the coprocessor environment's configuration, which is read
     * here on first use. The instance is then cached in the field.
     */
    private GetServiceImpl getGetService() {
        if (getService == null) {
            Configuration configuration = getEnvironment().getConfiguration();
            OperationLogger operationLogger = new OperationLogger();
            TreeProcessor treeProcessor = new HBaseTreeProcessor(configuration, operationLogger);
            EntityAnnotationProcessor entityProcessor = new EntityAnnotationProcessor(new HBaseCRUDFactory());
            CRUDFactory crudFactory = new HBaseCRUDFactory();
            ResultMapper resultMapper = new ResultMapperImpl();
            getService = new GetServiceImpl(treeProcessor, entityProcessor, crudFactory, resultMapper);

        }
        return getService;
    }

    /**
     * Without group ids, every member version of the row is requested unfiltered.
     */
    private LookupQuery getMemberQuery(Collection<Long> groupIds) {
        LookupQuery.Builder builder = LookupQuery.builder().withClass(Member.class).withAllVersions();

        if (groupIds != null) {
            Collection<Object> values = new HashSet<Object>();
            values.addAll(groupIds);
            builder = builder.withPropertyFilter("groupId", values);
        }

        return builder.build();
    }

    /**
     * Without message ids, every sendout version is requested.
     */
    private LookupQuery getSendoutQuery(Collection<Long> messageIds) {
        LookupQuery.Builder builder = LookupQuery.builder().withClass(MessageSendout.class).withAllVersions();

        if (messageIds != null) {
            Collection<Object> values = new HashSet<Object>();
            values.addAll(messageIds);
            builder = builder.withPropertyFilter("messageId", values);
        }

        return builder.build();
    }

    /**
     * Returns false whenever groupIds is null or empty; the caller handles that case separately. A
     * membership counts only if its group is requested and its type is not PENDING.
     */
    private boolean isMember(LookupResult lookupResult, Collection<Long> groupIds, ObjectRetrievalService objectService)
            throws DASException {
        boolean memberInGroup = false;
        if (groupIds == null || groupIds.isEmpty()) {
            // the fetched multimembers are already prefiltered
            // that's why no additional filtering needs to be done here
        } else {
            // otherwise, iterate through members to find the groups that match
            List<Member> memberships = getEntities(Member.class, lookupResult, objectService);
            for (Member member : memberships) {
                Member.Type type = member.getType();
                if (groupIds.contains(member.getGroupId()) && !Member.Type.PENDING.equals(type)) {
                    memberInGroup = true;
                    break;
                }
            }
        }
        return memberInGroup;
    }

    /**
     * Entities are ordered by timestamp, newest first.
     */
    private <T extends PersistedEntity> List<T> getEntities(Class<T> entityClass,
        LookupResult lookupResult,
        ObjectRetrievalService objectService) throws DASException {
        TreeResult treeResult = lookupResult.getSingleResultForClass(entityClass);
        return objectService.convertToEntities(entityClass,
                                               treeResult,
                                               EntityTSComparator.Ordering.DESCENDING);
    }
}
