/*
 * Decorator that converts FIX message formats between the API side and each session. API_FORMAT
 * names the format callers use, with ALL meaning each message keeps its own version. Outgoing
 * messages are converted to the session's format, which is learned from getStatus and cached per
 * session ID. Stored incoming and rejected messages are converted to the API format unless that
 * format is ALL.
 */
package com.caldalix.cs.fix.fixgateway.api;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class FormattedAPI extends DecoratorAPI
{
    private String apiMessageFormat = null;
    private Hashtable sessionMessageFormat = new Hashtable();

    private static final String API_FORMAT_PARAM = "API_FORMAT";

    public FormattedAPI(Properties parameters, InternalAPI api) throws FIXException
    {
        super(api);
        // An unset API_FORMAT defaults to ALL, which turns off conversion of incoming and rejected
        // messages.
        apiMessageFormat = parameters.getProperty(API_FORMAT_PARAM, "ALL");
    }

    public static boolean isRequired(Properties parameters)
    {
        String apiMessageFormat = parameters.getProperty(API_FORMAT_PARAM);
        // IGNORE, in any letter case, counts as not configured.
        return apiMessageFormat != null && !"IGNORE".equalsIgnoreCase(apiMessageFormat);
    }

    public void sendMessage(String message) throws FIXException
    {

        String messageFormat = null;
        MessageRecord record = new MessageRecord(0L, message, true);
        // With ALL, the message's own version is compared with the session format; with a fixed
        // API format, the configured name is compared instead.
        if (apiMessageFormat.equalsIgnoreCase("ALL"))
        {
            messageFormat = record.getFixVersion();
        }
        else
        {
            messageFormat = apiMessageFormat;
        }
        String sessionFormat = getSessionFormat(record.getSessionID());
        // Conversion happens only when the two names differ, ignoring case.
        if (!messageFormat.equalsIgnoreCase(sessionFormat))
        {
            record.setFormat(sessionFormat);
        }

        super.sendMessage(record.getData());

    }

    private String getSessionFormat(String sessionID) throws FIXException
    {
        // The first send for a session calls getStatus; later sends reuse the cached value.
        String sessionFormat = (String) sessionMessageFormat.get(sessionID);
        if (sessionFormat == null)
        {
            sessionFormat = getStatus(sessionID).messageFormat;
            sessionMessageFormat.put(sessionID, sessionFormat);
        }
        return sessionFormat;
    }

    public Enumeration getIncomingMessages(long from, long to, int count) throws FIXException
    {

        Enumeration enumeration = super.getIncomingMessages(from, to, count);
        if (!apiMessageFormat.equalsIgnoreCase("ALL"))
        {
            // The wrapper converts lazily, so each record is converted as it is handed out rather
            // than all up front.
            enumeration = new FormattedEnumeration(enumeration, apiMessageFormat);
        }
        return enumeration;
    }

    private static class FormattedEnumeration implements Enumeration
    {
        private Enumeration enumeration = null;
        private String toFormat = null;

        public FormattedEnumeration(Enumeration enumeration, String toFormat)
        {
            this.enumeration = enumeration;
            this.toFormat = toFormat;
        }

        public boolean hasMoreElements()
        {
            return enumeration.hasMoreElements();
        }

        public Object nextElement()
        {
            MessageRecord mr = (MessageRecord) enumeration.nextElement();
            mr.setFormat(toFormat);
            return mr;
        }
    }

    public MessageRecord getRejectedMessageInternal(MessageRecord rejectMsg) throws FIXException
    {
        MessageRecord mr;

        mr = super.getRejectedMessageInternal(rejectMsg);

        if (!apiMessageFormat.equalsIgnoreCase("ALL"))
        {
            mr.setFormat(apiMessageFormat);
        }

        return mr;
    }
}
