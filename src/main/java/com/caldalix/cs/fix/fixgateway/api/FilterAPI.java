/*
 * Decorator that passes on only the events and stored incoming messages matching configured
 * targets, FIX message types and sender sub-IDs. Filters can come from a Hashtable and HashSet,
 * from compact strings, or from the FILTER_IDS and FILTER_MT properties, and all of these funnel
 * into one constructor. State-change and error events are checked by target alone, while received
 * messages go through the full filteredByMessage test. getIncomingMessages returns a lazy
 * enumeration that keeps fetching batches from the wrapped API and skips rejected records until it
 * has yielded the requested count or the source runs dry.
 */
package com.caldalix.cs.fix.fixgateway.api;

import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

class FilterAPI extends DecoratorAPI
{
    private static final String FILTER_MT_PARAM = "FILTER_MT";
    private static final String FILTER_IDS_PARAM = "FILTER_IDS";
    /**
     * Every configured target; null means no target filtering, so every target passes.
     */
    private HashSet targets = null;
    private HashSet messageTypes = null;
    /**
     * Maps a target to its non-empty set of allowed sender sub-IDs; a target absent from this
     * table accepts any sub-ID.
     */
    private Hashtable subIds = null;

    /**
     * Filters events from engine
     *
     * @param ids Hashtable of filtered targets (String) as keys
     *            and HashSets of subIDs (Strings) as values.
     *            If you want to filter out a target without specific subIDs,
     *            then specify null (or empty HashSet) as value in the Hashtable.
     *            Specify null as Hashtable to allow all targets
     * @param messageTypes HashSet of message to filter (Strings).  If messageTypes HashSet is empty
     *            or null, then no message type filtering is performed
     */
    public FilterAPI(InternalAPI api, Hashtable ids, HashSet messageTypes) throws FIXException
    {
        super(api);
        // An empty set is stored as null, so filteredByMessage skips the message type test
        // entirely.
        this.messageTypes = (messageTypes == null || messageTypes.isEmpty()) ? null : messageTypes;
        if (ids == null)
        {
            return;
        }
        targets = new HashSet();
        // Working on a clone means removing the sub-ID-less targets below leaves the caller's
        // Hashtable untouched.
        subIds = (Hashtable) ids.clone();
        for (Enumeration keys = subIds.keys(); keys.hasMoreElements();)
        {
            String key = (String) keys.nextElement();
            targets.add(key);
            HashSet subids = (HashSet) subIds.get(key);
            // Such a target stays in targets but leaves subIds, so messages for it pass whatever
            // sender sub-ID they carry.
            if (subids == null || subids.isEmpty())
            {
                subIds.remove(key);
                continue;
            }
        }
    }

    /**
     * Filters events from engine
     *
     * @param ids String of filtered targets and subids,  specified in the following way:
     *            target1:subid1,subid2;target2:subid3,subid4;target3
     * @param messageTypes String of messageTypes separated by commas ex. "0,AE,8"
     *
     */
    public FilterAPI(InternalAPI api, String ids, String messageTypes) throws FIXException
    {
        this(api, stringToIds(ids), stringToMTs(messageTypes));
    }

    /**
     * Creates Filter API from parameters specified
     */
    public FilterAPI(Properties parameters, InternalAPI api) throws FIXException
    {
        this(api, parameters.getProperty(FILTER_IDS_PARAM), parameters.getProperty(FILTER_MT_PARAM));
    }

    /**
     * Checks if parameters contain filtering-specific information
     */
    public static boolean isRequired(Properties parameters)
    {
        String filterMts = parameters.getProperty(FILTER_MT_PARAM);
        String filterIds = parameters.getProperty(FILTER_IDS_PARAM);
        // A FILTER_IDS value without a colon lists only targets, and that alone does not make this
        // decorator required.
        return (filterMts != null || (filterIds != null && filterIds.indexOf(":") != -1));
    }

    private static HashSet stringToMTs(String messageTypes)
    {
        if (messageTypes == null)
        {
            return null;
        }
        HashSet mts = new HashSet();
        // For example "0,AE,8" yields {"0","AE","8"}; an empty string yields an empty set, which
        // the main constructor treats as no type filtering.
        StringTokenizer tokens = new StringTokenizer(messageTypes, ",");
        while (tokens.hasMoreTokens())
        {
            mts.add(tokens.nextToken());
        }
        return mts;
    }

    private static Hashtable stringToIds(String subIds)
    {
        if (subIds == null)
        {
            return null;
        }
        Hashtable ids = new Hashtable();
        StringTokenizer entries = new StringTokenizer(subIds, ";");
        while (entries.hasMoreTokens())
        {
            // Trace of "A:s1,s2;B": the entry "A:s1,s2" gives target A (the text up to the first
            // colon), then s1 and s2 split on colons or commas, so A maps to {s1,s2}; the entry
            // "B" maps B to an empty set.
            StringTokenizer tokens = new StringTokenizer(entries.nextToken());
            while (tokens.hasMoreTokens())
            {
                String target = tokens.nextToken(":");
                HashSet subs = new HashSet();
                while (tokens.hasMoreTokens())
                {
                    subs.add(tokens.nextToken(":,"));
                }
                ids.put(target, subs);
            }
        }
        return ids;
    }

    /**
     * True means the target passes; with no target list, any target passes.
     */
    private boolean filteredByTarget(String target)
    {
        if (targets == null)
        {
            return true;
        }
        return targets.contains(target);
    }

    /**
     * Checks the target, then message type (tag 35), then sender sub-ID (tag 50), in that order; a
     * record whose original reader can't be obtained is dropped.
     */
    private boolean filteredByMessage(MessageRecord message)
    {
        String target = message.getSessionTarget();
        if (!filteredByTarget(target))
        {
            return false;
        }
        MessageReader reader = null;
        try
        {
            reader = message.getOriginalReader();
        }
        catch (Exception e)
        {
            return false;
        }
        if (messageTypes != null)
        {
            if (!messageTypes.contains(reader.getFieldValue("35")))
            {
                return false;
            }
        }
        if (subIds != null)
        {
            HashSet subIdSet = (HashSet) subIds.get(target);
            if (subIdSet != null)
            {
                // Example: if subIds maps A to {s1}, a message for A whose tag 50 is s1 passes and
                // one with s2 is dropped.
                return subIdSet.contains(reader.getFieldValue("50"));
            }
        }
        return true;
    }

    public FilterAPI(InternalAPI api) throws FIXException
    {
        super(api);
    }

    public Enumeration getIncomingMessages(long from, long to, int count) throws FIXException
    {
        FilteredEnumeration result = new FilteredEnumeration(from, to, count);
        // A failure during the first fetch is raised here, to the caller, rather than surfacing
        // later from the enumeration.
        if (result.failure != null)
        {
            throw result.failure;
        }
        return result;
    }

    private Enumeration superGetIncomingMessages(long from, long to, int count) throws FIXException
    {
        return super.getIncomingMessages(from, to, count);
    }

    /**
     * Fetch-ahead enumeration: nextMessage holds the next accepted record, or null when none
     * remain, and from moves past each record read so that a refetch resumes after it.
     */
    private class FilteredEnumeration implements Enumeration
    {

        private long from = 0;
        private long to = 0;
        private int count = 0;
        private Enumeration enumeration = null;
        private MessageRecord nextMessage = null;
        /**
         * ask is the batch size requested from the wrapped API; actual counts the records handed
         * out since the last refetch.
         */
        private int ask = 0;
        private int actual = 0;
        private FIXException failure = null;

        public FilteredEnumeration(long from, long to, int count)
        {
            this.from = from;
            this.to = to;
            this.count = count;
            try
            {
                ask = count;
                actual = 0;
                enumeration = superGetIncomingMessages(from, to, ask);
                // Prefetching the first accepted record lets hasMoreElements answer without
                // fetching.
                advance();
            }
            catch (FIXException fe)
            {
                nextMessage = null;
                failure = fe;
            }

        }

        private void advance()
        {
            advanceMessage();
            while (nextMessage != null && !filteredByMessage(nextMessage))
            {
                advanceMessage();
            }
        }

        private void advanceMessage()
        {
            if (!enumeration.hasMoreElements())
            {
                try
                {
                    // The batch size is scaled by the observed pass rate. Example: count starts at
                    // 10, and a batch of 10 yields 2 accepted records, leaving count 8 and actual
                    // 2, so ask becomes 8*10/2 = 40. An ask of Integer.MAX_VALUE, or nothing
                    // handed out yet, keeps ask unchanged.
                    if (ask < Integer.MAX_VALUE && actual > 0)
                    {
                        ask = count * ask / actual;
                        actual = 0;
                    }
                    // The next batch starts at from, one past the key of the last record read.
                    enumeration = superGetIncomingMessages(from, to, ask);
                }
                catch (FIXException fe)
                {
                }
                // An empty batch ends the enumeration by leaving nextMessage null.
                if (!enumeration.hasMoreElements())
                {
                    nextMessage = null;
                    return;
                }
            }
            try
            {
                nextMessage = (MessageRecord) enumeration.nextElement();
            }
            catch (NoSuchElementException nse)
            {
            }

            from = nextMessage.getKey() + 1;
        }

        public boolean hasMoreElements()
        {
            // Also reports false once count reaches zero, even though one more accepted record may
            // already be prefetched.
            if (nextMessage != null && count > 0)
            {
                return true;
            }
            return false;
        }

        public Object nextElement() throws NoSuchElementException
        {
            if (!hasMoreElements())
            {
                throw new NoSuchElementException();
            }
            // A count of Integer.MAX_VALUE is treated as unlimited: it is never decremented and
            // actual stays 0, so ask is never rescaled.
            if (count < Integer.MAX_VALUE)
            {
                count--;
                actual++;
            }
            Object returnValue = nextMessage;
            advance();
            return returnValue;
        }
    }

    public void handleStateChanged(String sessionID, int newState, int oldState, int reason, String text)
    {
        // State and error events carry no message, so only the target derived from the session ID
        // is checked.
        if (filteredByTarget(SessionID.calcTarget(sessionID)))
        {
            super.handleStateChanged(sessionID, newState, oldState, reason, text);
        }
    }

    public void handleMessageReceived(MessageHandle message) throws Exception
    {
        // The cast requires every received handle to be a MessageRecord.
        if (filteredByMessage((MessageRecord) message))
        {
            super.handleMessageReceived(message);
        }
    }

    public void handleAsyncError(String sessionID, int errCode, String errDescr, Exception errObject)
    {
        if (filteredByTarget(SessionID.calcTarget(sessionID)))
        {
            super.handleAsyncError(sessionID, errCode, errDescr, errObject);
        }
    }

}
