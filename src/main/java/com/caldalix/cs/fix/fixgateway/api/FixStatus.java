/*
 * Serializable snapshot of one session's status: its current and previous state, message format,
 * expected sequence numbers, outgoing queue size, state reason, company IDs, session ID,
 * communication string, and the supported send and receive lists. Only code in the same package
 * can use the full constructor. Serialization is hand-written, with writeObject and readObject
 * moving the fields in one fixed order, and toString renders a multi-line report.
 */
package com.caldalix.cs.fix.fixgateway.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * State descriptions come from com.caldalix.cs.fix.constants.FixStateConstants, not from the
 * interface of the same name in this package.
 */
public class FixStatus implements com.caldalix.cs.fix.constants.FixStateConstants, Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * toString uses this as an index into stateDescr, so it must be a valid state code; the same
     * holds for prevFixState.
     */
    public int fixState;
    public int prevFixState;
    public String messageFormat;
    public int expectedInSeqNum;
    public int expectedOutSeqNum;
    public int outQueueSize;
    public String stateReasonText;
    public int stateReasonCode;
    public String senderCompID;
    public String targetCompID;
    public String sessionID;
    public String commString;
    public Object[] supportedSend;
    public Object[] supportedReceive;

    /**
     * Leaves every field at its default, so a status built this way has state 0 and null strings
     * and arrays.
     */
    public FixStatus()
    {}

    FixStatus(int state, int prevState, String messageFormat, int inSeqNum, int outSeqNum, int outQueueSize,
                     String stateReasonText, int stateReasonCode, String senderCompId, String targetCompId, String sessionID,
                     String commString, Object[] supportedSend, Object[] supportedReceive)
    {
        this.fixState = state;
        this.prevFixState = prevState;
        this.messageFormat = messageFormat;
        this.expectedInSeqNum = inSeqNum;
        this.expectedOutSeqNum = outSeqNum;
        this.outQueueSize = outQueueSize;
        this.stateReasonText = stateReasonText;
        this.stateReasonCode = stateReasonCode;
        this.senderCompID = senderCompId;
        this.targetCompID = targetCompId;
        this.sessionID = sessionID;
        this.commString = commString;
        this.supportedSend = supportedSend;
        this.supportedReceive = supportedReceive;
    }

    /**
     * Fields go out in a fixed order that readObject reads back one for one; adding, removing or
     * reordering a field in only one of the two methods misreads every field after it.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeInt(fixState);
        out.writeInt(prevFixState);
        out.writeObject(messageFormat);
        out.writeInt(expectedInSeqNum);
        out.writeInt(expectedOutSeqNum);
        out.writeInt(outQueueSize);
        out.writeObject(stateReasonText);
        out.writeInt(stateReasonCode);
        out.writeObject(senderCompID);
        out.writeObject(targetCompID);
        out.writeObject(sessionID);
        out.writeObject(commString);
        out.writeObject(supportedSend);
        out.writeObject(supportedReceive);
    }

    private String arrayToString(Object[] arr)
    {
        if (arr == null || arr.length == 0)
        {
            return "";
        }
        // The first element is cast to String, so a non-String first element throws
        // ClassCastException, while later elements use their own toString. Example: {"D","8"}
        // gives "D,8", and a null or empty array gives "".
        StringBuffer buffer = new StringBuffer((String) arr[0]);
        for (int i = 1; i < arr.length; i++)
        {
            buffer.append(",").append(arr[i]);
        }
        return buffer.toString();
    }

    /**
     * Mirror of writeObject: the ints are read with readInt and the rest with readObject, in the
     * same sequence.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        fixState = in.readInt();
        prevFixState = in.readInt();
        messageFormat = (String) in.readObject();
        expectedInSeqNum = in.readInt();
        expectedOutSeqNum = in.readInt();
        outQueueSize = in.readInt();
        stateReasonText = (String) in.readObject();
        stateReasonCode = in.readInt();
        senderCompID = (String) in.readObject();
        targetCompID = (String) in.readObject();
        sessionID = (String) in.readObject();
        commString = (String) in.readObject();
        supportedSend = (Object[]) in.readObject();
        supportedReceive = (Object[]) in.readObject();
    }

    public String toString()
    {
        // A fixState or prevFixState outside stateDescr's range throws
        // ArrayIndexOutOfBoundsException here.
        return "Fix State: [" + stateDescr[fixState] + "]\n"
               + "Previous State: [" + stateDescr[prevFixState] + "]\n"
               + "Message Format: [" + messageFormat + "]\n"
               + "In Seq #: [" + expectedInSeqNum + "]\n"
               + "Out Seq #: [" + expectedOutSeqNum + "]\n"
               + "Outgoing Queue Size: [" + outQueueSize + "]\n"
               + "State Reason Text: [" + stateReasonText + "]\n"
               + "State Reason Code: [" + stateReasonCode + "]\n"
               + "Target: [" + targetCompID + "]\n"
               + "Sender: [" + senderCompID + "]\n"
               + "Session ID: [" + sessionID + "]\n"
               + "Communication String: [" + commString + "]\n"
               + "Supported send: [" + arrayToString(supportedSend) + "]\n"
               + "Supported receive: [" + arrayToString(supportedReceive) + "]";
    }
}
