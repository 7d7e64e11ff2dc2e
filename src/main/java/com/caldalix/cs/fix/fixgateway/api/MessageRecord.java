/*
 * Holds one FIX message with its chronological key and session ID, and gives access to its fields
 * and to a converted form. A parsed reader, the converted text and any conversion error are built
 * on first use and cached; setData clears all three, while setFormat clears the last two.
 * Serialization keeps only the key, the text, the session ID and the target format, so the caches
 * are rebuilt after reading.
 */
package com.caldalix.cs.fix.fixgateway.api;

import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.StaticMessageReader;
import com.caldalix.cs.fix.fixgateway.obj.FIXMessage;
import com.caldalix.cs.fix.fixgateway.obj.MessageException;
import com.caldalix.cs.fix.fixgateway.utl.SortedItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Class implementing MessageHandle
 * 
 */
public class MessageRecord 
implements Serializable, Cloneable, SortedItem, MessageHandle 
{
	private static final long serialVersionUID = 1;
	private long   key            = 0;
	private String data           = null;
	private String sessionID      = null;
	/**
	 * Caches filled on demand; none of them is serialized.
	 */
	private MessageReader reader  = null;
	private String toFormat       = null;
	private String formattedData  = null;
	private MessageException messageException = null;

/**
 * Message Handle providing keys to and data from the Message Queue.
 *
 * @param key a ChronologicalKey
 * @param data a FIX message from Rule
 * @param sessionID the FIX Session handling this message
 */
    public MessageRecord(long key, String data, String sessionID) 
    {
        this.data      = data;
        this.key       = key;
        this.sessionID = sessionID;
    }
    
    /**
     * Derives the session ID from the message text, parsing it through getOriginalReader.
     */
    public MessageRecord(long key, String data, boolean outgoing) 
    throws FIXException
    {
        this.data      = data;
        this.key       = key;
        this.sessionID = calcReaderSessionID(
        		getOriginalReader(), outgoing);
    }    

    private static String calcReaderSessionID(
    		MessageReader reader, boolean outgoing)
    {
        String sender = reader.getFieldValue("49");
        String target = reader.getFieldValue("56");
        // Tags 49 and 56 are the FIX SenderCompID and TargetCompID; for an incoming message they
        // are passed in reverse order.
        return outgoing ? SessionID.calc(sender,target) 
        		        : SessionID.calc(target,sender);
    }
    
    /**
     * The order must match readObject: the long key, then the data, the session ID and the format.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeLong(key);
        out.writeObject(data);
        out.writeObject(sessionID);
        out.writeObject(toFormat);
    }
    
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        key = in.readLong();
        data = (String)in.readObject();
        sessionID = (String)in.readObject();
        toFormat = (String)in.readObject();        
    }
    
    public void setKey(long key) 
    {
        this.key = key;
    }
    
    public long getKey() 
    {
        return key;
    }
    
    public void setFormat(String format) 
    {
        toFormat = format;
        formattedData = null;
        messageException = null;
    }

    /**
     * Clears the reader as well, since it parsed the old text.
     */
    public void setData(String data) 
    {
        this.data = data;
        reader = null;
        formattedData = null;
        messageException = null;        
    }
    
    /** 
     * Get the original data. This is a FIX message in plain-text format.
     */
    public String getOriginalData() 
    {
        return data;
    }
    
    /**
     * Cannot be used with setFormat() method
     * DOES NOT GUARANTEE A SYNCHRONIZATION 
     * BETWEEN A MESSAGE AND THIS READER
     */
    public MessageReader getOriginalReader() throws FIXException
    {
        // The reader is parsed once and kept; after setData it is rebuilt from the new text.
        if(reader == null) reader = new StaticMessageReader(data);
        return reader;
    }
    
    /**
	 * Get the converted data. See setFormat() method  
	 * for more info about conversion. If no conversion is defined,
	 * this method would return the original data.
	 */
    public String getData() throws FIXException
    {
    	if(toFormat == null) return data;
    	// A failed conversion is remembered and rethrown on later calls without retrying, until
    	// setFormat or setData clears it.
    	if(messageException != null) throw messageException;
    	if(formattedData == null) 
    	{
    		try
    		{ 
    			formattedData = FIXMessage.createFIXMessage(this).
                                        createMessage(toFormat);
    		}
    		catch(MessageException me) 
    		{ 
    			messageException = me; 
    			throw me; 
    		}
    	}
    	return formattedData;
    }    

    public void setSessionID(String sessionID) 
    {
        this.sessionID = sessionID;
    }
    
    public String getSessionID() 
    {
        return sessionID;
    }
    
    public String getSessionSender() 
    {
        return SessionID.calcSender(sessionID);
    }
    
    public String getSessionTarget() 
    {
        return SessionID.calcTarget(sessionID);
    }

    /**
     * Reads FIX tag 34, MsgSeqNum; a missing or non-numeric value makes parseInt throw, and that
     * is wrapped in a FIXException.
     */
    public int getSeqNum() throws FIXException 
    {
        try 
        {
            return Integer.parseInt(
            		getOriginalReader().getFieldValue("34"));
        } 
        catch (NumberFormatException e) 
        {
            throw new FIXException(
                "Problem with Sequence number in message : "+reader, 0, e);
        }
    }
    
    public String getFixVersion() throws FIXException
    {
        return getOriginalReader().getFieldValue("8");
    }
}
