/*
 * Wraps an underlying FIX API and hands its stored incoming messages to the application one at a
 * time, keeping persistent records of how far hand-out and acknowledgement have got so a restart
 * can resume. Messages are read from the wrapped API as enumerations, which wait in
 * incomingEnumQueue. fillInQueue drains them into incomingMessageQueue, driven both by a periodic
 * timer and by each hand-out. The application either polls with receiveMessage followed by
 * advanceMessage, or starts the queue's dispatcher so QueueObserver does both for each message.
 * Live callbacks reach the application only while realtime dispatch is switched on.
 */
package com.caldalix.cs.fix.fixgateway.api;

import com.caldalix.cs.fix.fixgateway.dbs.PersistentSeqStore;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.FormatError;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;
import com.caldalix.cs.fix.fixgateway.opr.server.OPRServer;
import com.caldalix.cs.fix.fixgateway.utl.ChronologicalKey;
import com.caldalix.cs.fix.fixgateway.utl.EnumerationFactory;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;
import com.caldalix.cs.fix.fixgateway.utl.ProgressiveEnumeration;
import com.caldalix.cs.fix.fixgateway.utl.ResetableTimer;
import com.caldalix.cs.fix.fixgateway.utl.SetupFile;
import com.caldalix.cs.fix.fixgateway.utl.SortedItem;
import com.caldalix.cs.fix.fixgateway.utl.SortedQueue;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages receiving, queueing and acknowledging of incoming messages.
 */
public class ManagedAPIImpl extends DecoratorAPI implements ManagedAPI 
{
	
	/**
	 * Message handed out but not yet acknowledged; receiveMessage keeps returning it until
	 * advanceMessage clears it.
	 */
	private MessageRecord          message          = null;
	private PersistentSeqStore persistentSeq    = null;
	private LogFactory         log              = null; 
	/**
	 * Store names, built from the session ID, under which the last acknowledged and last
	 * handed-out message keys survive restarts.
	 */
	private String      lastAckSeqName   = null;
	private String      lastPeekedSeqName= null;
	/**
	 * Both hold chronological message keys, not FIX sequence numbers; -1 means nothing was
	 * recorded yet.
	 */
	private long        lastAckSeqNumber  = 0;
	private long        lastPeekedSeqNumber = 0;
	/**
	 * Records ready for delivery, and the enumerations they are drained from; fillInQueue moves
	 * records from the second queue into the first.
	 */
	private SortedQueue incomingMessageQueue    = null;
	private SortedQueue incomingEnumQueue       = null;
	/**
	 * Passed to every ProgressiveEnumeration that getIncomingMessages builds.
	 */
	private int         maxRtrvMessages         = -1;
	private IncomingEnumerationFactory enumFactory = null;
	/**
	 * fillInQueue does nothing while the message queue holds at least minQueueSize records, and
	 * otherwise tops it up to maxQueueSize.
	 */
	private int         minQueueSize      = 0;
	private int         maxQueueSize      = 0;
	/**
	 * Highest key already pulled from the wrapped API; new fetches begin one above it.
	 */
	private long        lastMessageKey   = 0;
	/**
	 * When false, handleMessageReceived drops live callbacks and delivery happens only through the
	 * queue.
	 */
	private AtomicBoolean realtimeSend = new AtomicBoolean(false);
	private boolean       receivingIsOn   = false;
	private ResetableTimer checkQueueThread = null;
	private Properties    parameters      = null; 
	private String        sessionID      = null;
	/**
	 * Count of fillInQueue calls in progress, nested ones included; the timer skips its run while
	 * it is non-zero.
	 */
	private volatile int  inFillInQueue      = 0;
	private int checkQueueInt = 1000;
	/**
	 * Counts sends toward the periodic Thread.yield in sendMessage.
	 */
	private int yieldCount   = 0;
	
	private static final int yieldFinal = 100;
	
	/**
	 * Reads queue sizes, timer interval and retrieval limit from the parameters, with defaults,
	 * then restores the persisted positions and re-queues pending messages. When a handed-out
	 * position was stored, that restore already starts the receiving timer. Throws FIXException
	 * when logFactory is null.
	 */
	ManagedAPIImpl(
           InternalAPI api,
           PersistentSeqStore persistentSeq,
           Properties parameters,
           LogFactory logFactory
        )
	   throws Exception
	{
		super(api);
		
		this.parameters = parameters;
        SetupFile setup = new SetupFile(parameters);

		this.persistentSeq = persistentSeq;
		sessionID = SessionID.calc(parameters);
		if(logFactory == null) throw new FIXException("LOG Factory is not defined.");
		log = logFactory;
		
		lastAckSeqName = sessionID + "_LAST_ACK";
		lastPeekedSeqName = sessionID + "_LAST_PEEKED";
		lastAckSeqNumber = persistentSeq.getLong(lastAckSeqName, -1);
		lastPeekedSeqNumber = persistentSeq.getLong(lastPeekedSeqName, -1);
		minQueueSize = setup.getPropertyI("MIN_QUEUE_SIZE", 10);
		maxQueueSize = setup.getPropertyI("MAX_QUEUE_SIZE", 20);
		// The configured value replaces the field's initial 1000; without QUEUE_INTERVAL it
		// becomes 1.
		checkQueueInt = setup.getPropertyI("QUEUE_INTERVAL", 1);
		maxRtrvMessages   = setup.getPropertyI("MAX_RTRV_MESSAGES", 1000);
		enumFactory       = new IncomingEnumerationFactory();
		incomingMessageQueue = new SortedQueue();
		incomingEnumQueue    = new SortedQueue();
		incomingMessageQueue.addObserver(new QueueObserver());
		// recover must follow the set-up of the queues and the factory because it reads messages
		// through them.
		recover();
		String applicationName = setup.getProperty("APPLICATION_NAME");
		if(applicationName != null)
		{
			new OPRServer(applicationName, parameters, this, logFactory);
		}
		log.flush();

	}
	
	public Properties getParameters() {
		return parameters;
	}

	/**
	 * After a restart, messages newer than the last handed-out key are queued as new, and those
	 * handed out but never acknowledged are queued again with the PossDup flag set. With no stored
	 * position, reading starts 24 hours before now, converted to a key.
	 */
	private void recover() throws FIXException
	{
		if(lastPeekedSeqNumber != -1) 
		{
			// Later fetches resume at lastMessageKey+1, so starting past the restored range avoids
			// reading it twice.
			long restoreTo = ChronologicalKey.nowKey();
			lastMessageKey = restoreTo;
			restoreIncomingMessages(lastPeekedSeqNumber + 1,restoreTo, Integer.MAX_VALUE, false);
			// Example: last acked 100 and last peeked 105 re-queue keys 101 to 105 as possible
			// duplicates; equal values re-queue nothing.
			if(lastAckSeqNumber < lastPeekedSeqNumber) 
			{
				restoreIncomingMessages(lastAckSeqNumber + 1, lastPeekedSeqNumber, Integer.MAX_VALUE, true);
			}
		} 
		else lastMessageKey = ChronologicalKey.millisToKey(
		                               System.currentTimeMillis()-24*3600*1000
		                              );
	}
	
	
	/**
	 * Runs only once. It names the engine for KillablesList and starts a timer that calls
	 * fillInQueue every checkQueueInt, then fills the queue at once. A failure to log the switch
	 * is ignored so it cannot stop receiving.
	 */
	private void doReceiving()
	{
		if(receivingIsOn) return;
		try
		{
			putLogLine("Receiving of messages is turned ON...", 0);
		}
		catch(Exception e)
		{
			//ignore this - can not log
		}
		KillablesList.setEngineName(sessionID);
		receivingIsOn = true;
		checkQueueThread = new ResetableTimer(
		  new Runnable() 
		  {
		      public void run()
		      {
		    	  if(inFillInQueue == 0) fillInQueue();
		      }
		  }, checkQueueInt, false);
		checkQueueThread.start();
		fillInQueue();
	}
		                               
	/**
	 * A null or empty enumeration is dropped, so no empty wrapper enters the enumeration queue;
	 * otherwise the wrapper is queued and the message queue topped up at once.
	 */
	private void putInQueue(long from, Enumeration enumeration, boolean possDup) 
	throws FIXException
	{
		if (enumeration == null || !enumeration.hasMoreElements()) return;
		fillEnumQueue(new IncomingEnumeration(from, enumeration, possDup));
		fillInQueue();                            	
	}

	/**
	 * Synchronized so the timer and the delivering thread never drain enumerations at the same
	 * time. When no enumeration is waiting, it fetches everything after lastMessageKey up to now
	 * and returns; putInQueue then re-enters this method on the same thread to drain the new
	 * enumeration.
	 */
	private synchronized void fillInQueue()
	{
		
		inFillInQueue++;

		IncomingEnumeration enumeration = null;
		MessageRecord rec = null; 
		// Example with the defaults 10 and 20: at 12 queued records nothing happens; at 5 the
		// queue is topped up to 20.
		if(incomingMessageQueue.getLength() >= minQueueSize) 
		{
			inFillInQueue--;
			return;
		}
		while(incomingMessageQueue.getLength() < maxQueueSize) 
		{
			// Each early return decrements inFillInQueue first, so the timer is not left skipping
			// for good.
			if(incomingEnumQueue.peekItem() == null) 
			{
			     try
			     {
				     // The nesting ends when a fetch finds nothing new, because putInQueue ignores
				     // an empty enumeration.
				     putInQueue(
				       lastMessageKey+1, 
				       getIncomingMessages(
				         lastMessageKey+1,
		                 ChronologicalKey.maxKey(),
				         Integer.MAX_VALUE
		               ),
		               false
				     );
			     }
			     catch(FIXException fe)
			     {
			    	 fe.printStackTrace();
			     }
				inFillInQueue--;
			     return; 	
			}
			enumeration = (IncomingEnumeration)incomingEnumQueue.getNextItem();
			while( enumeration.hasMoreElements() && 
			       (incomingMessageQueue.getLength() < maxQueueSize)
			     )
			{
				rec = (MessageRecord)enumeration.nextElement();
				// Records replayed as possible duplicates get the PossDup flag written into their
				// data; if formatting fails the data stays as it was.
				if(enumeration.possDup())
				{
					try 
					{ 
						rec.setData(FixFormatter.setPossDupFlag(rec.getOriginalData())); 
					} 
					catch(FormatError ee){}				
				}
				incomingMessageQueue.postItemFromFirst(
						rec, enumeration.possDup());
			}
		}
		// Only the last enumeration taken can still hold records here, because earlier ones were
		// read to the end; it is put back for the next call.
		fillEnumQueue(enumeration);                     	
		inFillInQueue--;
	}	
	
	/**
	 * Null or exhausted enumerations are dropped.
	 */
	private void fillEnumQueue(IncomingEnumeration enumeration) 
	{
		if(enumeration != null && enumeration.hasMoreElements())
		{
			incomingEnumQueue.postItemFromFirst(
					(SortedItem)enumeration, true);
		}
	}
	
	/**
	 * Wrapper class. 
	 */
	private class IncomingEnumeration 
	implements Enumeration, SortedItem
	{
		/**
		 * Key of the last record read, or the start key before any read; this is the sort key of
		 * the enumeration in incomingEnumQueue.
		 */
		long lastKey = -1;
		Enumeration enumeration = null;
		boolean possDup = false;
		
		public IncomingEnumeration(long from, Enumeration enumeration, 
				boolean possDup) 
		{ 
			this.lastKey = from; 
			this.enumeration = enumeration; 
			this.possDup = possDup; 
		}
		
		public boolean hasMoreElements() 
		{ 
			return enumeration.hasMoreElements(); 
		}
		
		public Object nextElement() 
		{ 
			MessageHandle rec = (MessageHandle)enumeration.nextElement();
			lastKey = rec.getKey();
			// Takes the outer instance's lock, the one fillInQueue holds, and this update never
			// lowers lastMessageKey.
			synchronized(ManagedAPIImpl.this)
			{
				if(lastMessageKey < lastKey) lastMessageKey = lastKey;
			}
			return rec;
		}
		
		public long getKey() 
		{ 
			return lastKey; 
		}
		
		public boolean possDup() 
		{ 
			return possDup; 
		}
	}
	
	
	/**
	 * Lets the inner factory reach the wrapped API's method instead of this class's override.
	 */
	private Enumeration superGetIncomingMessages(long from, long to, int count) 
	                                                          throws FIXException
	{
		return super.getIncomingMessages(from, to, count);
	}

	
	private class IncomingEnumerationFactory 
	               implements EnumerationFactory
	{
		/**
		 * Reads straight from the wrapped API, bypassing reportException; any failure becomes a
		 * null enumeration instead of an exception.
		 */
		public Enumeration createEnumeration(long from, long to, int step) 
		{
			try
			{
			    return superGetIncomingMessages(from, to, step);
			}
			catch(Exception e)
			{
				return null;
			}
		}
			
		public long getKey(Object obj) 
		{ 
			return ((MessageRecord)obj).getKey();
		}
	}	
	
	/**
	 * Logs the failure at level 0, then rethrows runtime exceptions and FIXExceptions unchanged
	 * and wraps anything else in a FIXException naming the operation; it never returns normally.
	 */
	private void reportException(String where, Exception e)
	     throws FIXException
	{
		try
		{
			putLogLine("APPL "+where+" failed: "+e, 0);
		}
		catch(Exception ee)
		{
			//just cannot log here. Bad.
		}
		if(e instanceof RuntimeException) 
		{
			throw (RuntimeException)e;
		}
		if(e instanceof FIXException) throw (FIXException)e;
		else throw new FIXException(where, e);
	}
    

	/**
	 * Goes through this class's controlCommand, so the log is flushed; close calls the wrapped API
	 * directly.
	 */
	public void open() throws FIXException
	{
		try
		{
			controlCommand("OPEN");
		}
	    catch(Exception e)
	    {
	    	reportException("open",e);
	    }
	}
	
	public void close() throws FIXException
	{
		try
		{
			super.controlCommand("CLOSE");
		}
	    catch(Exception e)
	    {
	    	reportException("close",e);
	    }
	}

	
	public void controlCommand(String command) throws FIXException
	{
		try
		{
			super.controlCommand(command);		
	    }
	    catch(Exception e)
	    {
	    	reportException("controlCommand",e);
	    }
	    finally
	    {
	    	log.flush();
	    }
	}
	
	public void sendMessage(String message) throws FIXException
	{
		try
		{
			super.sendMessage(message);		
			putLogLine("APPL sending message: "+message,2);
			// The post-increment compares the old count, so the yield comes on every 102nd send:
			// counts 0 to 100 pass, and 101 triggers the yield and the reset.
			if(yieldCount++ > yieldFinal)
			{
				Thread.yield();
				yieldCount = 0; 
			}
	    }
	    catch(Exception e)
	    {
	    	reportException("sendMessage",e);
	    }
	}
	
	public void resendMessage(String message) throws FIXException
	{
		try
		{
			// Marks the message as a possible resend before sending; unlike sendMessage, it writes
			// no log line.
			super.sendMessage(FixFormatter.setPossResendFlag(message));		
	    }
	    catch(Exception e)
	    {
	    	reportException("resendMessage",e);
	    }
	}
		
	public Enumeration getIncomingMessages(
		long from, long to, int count) throws FIXException
	{
	    // Replacing the open upper bound with the current key fixes the end of the range at call
	    // time.
	    if (to == ChronologicalKey.maxKey()) {
	        to = ChronologicalKey.nowKey();
	    }
	    
	    try
		{
			return new ProgressiveEnumeration(
				          from, to, maxRtrvMessages, count, enumFactory);
	    }
	    catch(Exception e)
	    {
	    	reportException("get/restoreIncomingMessages",e);
	    	return null;
	    }		
	}

	/**
	 * Both restore variants start receiving first, so the timer is running before the restored
	 * records are queued.
	 */
	public void restoreIncomingMessages(long from, long to, int count, 
			boolean possDup) throws FIXException
	{
		doReceiving();
		putLogLine("Restoring incoming messages: from = "+from+" to = "+to,
				2);
		putInQueue(from,getIncomingMessages(from, to, count), possDup);
	}

	public void restoreIncomingMessages(String sessionID, long from, 
			int fromSeq, int toSeq, boolean possDup) throws FIXException
	{
		doReceiving();
		putLogLine("Restoring incoming messages: session_id = "+sessionID
				+" from timestamp = "+from+" from sequence number = "
				+fromSeq+" to sequence number = "+toSeq,
				2);
		putInQueue(from, getIncomingMessages(sessionID, from, fromSeq, toSeq),
				possDup);
	}

    public Enumeration getIncomingMessages(String sessionID, 
    		long from, int fromSeq, int toSeq)
    	throws FIXException
    {
		try
		{
			return new FilteredEnumeration(sessionID, from, fromSeq, toSeq);
	    }
	    catch(Exception e)
	    {
	    	reportException("get/restoreIncomingMessages",e);
	    	return null;
	    }		
	}

	/**
	 * Reads every record from the given key up to now and yields only those of the named session
	 * whose sequence numbers fall between fromSeq and toSeq. The next match is looked up in
	 * advance, so hasMoreElements does no reading.
	 */
	private class FilteredEnumeration implements Enumeration
	{
		String sessionID = null;
		int fromSeq = 0;
		int toSeq = 0;
		Enumeration enumeration = null;
		MessageRecord next = null;

		public FilteredEnumeration(
		    String sessionID, long from, int fromSeq, int toSeq)
		    throws FIXException
		{
			this.sessionID = sessionID;
			this.fromSeq   = fromSeq;
			this.toSeq     = toSeq;
			enumeration = getIncomingMessages(from,
					   		                  ChronologicalKey.nowKey(), 
					   		                  Integer.MAX_VALUE);
			advance();
		}
		
		/**
		 * Example with fromSeq 5 and toSeq 7: sequence numbers 3, 5, 8, 6 yield only 5, since
		 * reading stops at 8.
		 */
		private void advance()
		{
			int seqNum;
			next = null;
			while(enumeration.hasMoreElements())
			{
				next = (MessageRecord)enumeration.nextElement();			
				if(!next.getSessionID().equals(sessionID)) continue;
				try
				{
					seqNum = next.getSeqNum();
				}
				catch(Exception nfe)
				{
					// An unreadable sequence number counts as -1 and is skipped whenever fromSeq
					// is 0 or more.
					seqNum = -1;
				}
				if(seqNum < fromSeq) continue;
				if(seqNum <= toSeq) return;
				// The first record beyond toSeq ends the enumeration, and next is cleared after
				// the loop.
				break;
			}
			next = null;
		}
		
		public boolean hasMoreElements()
		{
			if(next != null) return true;
			return false;
		}

		public Object nextElement()
		{
			Object obj = next;
			if(obj == null)
			{
				throw new NoSuchElementException();
			}
			advance();
			return obj;
		}
	}
	
	public long millisToKey(long timeMillis) 
	{
		return ChronologicalKey.millisToKey(timeMillis);
	}
	
	public void startDispatcher()
	{
		doReceiving();
		incomingMessageQueue.startDispatcher();
	}
	
	public void stopDispatcher()
	{
		incomingMessageQueue.stopDispatcher();
	}
	
	public void startRealtimeDispatcher()
	{
		realtimeSend.set(true);
	}
	
	public void stopRealtimeDispatcher()
	{
		realtimeSend.set(false);
	}
	
	public void handleStateChanged(String sessionID, int newState,
			                 int oldState, int reasonCode, String reasonText)
	{
		try
		{
		    // An unknown state or reason code throws inside the try, so only the log line is lost;
		    // the wrapped API is still told.
		    putLogLine(sessionID+" changed from "+stateDescr[oldState]+
		                " to "+stateDescr[newState]+
		                ". Reason ["+reasonDescr[reasonCode]+
		                "] "+reasonText,1);
		}
		catch(Exception e) 
		{
			//ignore. no logging possible
		}
		super.handleStateChanged(sessionID, newState, oldState,
				                    reasonCode, reasonText);
	}
	
	public void handleAsyncError(String sessionID, int errCode,
               String errTxt, Exception e)
	{
	   try
	   {
		putLogLine(sessionID+" reported error ["+errCode+
		            "] "+(errTxt==null?"":errTxt)+": "+e,0);
	   }
	   catch(Exception ee)
	   {
		  //at least we tried...
	   }
	   super.handleAsyncError(sessionID, errCode, errTxt, e);
	}
	
	public void handleMessageReceived(MessageHandle message)
	                                           throws Exception
	{
		// While realtime dispatch is off, the live callback is neither logged nor passed on.
		if(realtimeSend.get())
		{
			putLogLine("APPL processing message: "+message.getOriginalData(),
					2);
			super.handleMessageReceived(message);
		}
	}
	
	private void superHandleMessageReceived(MessageHandle message)
	                                           throws Exception
	{
		super.handleMessageReceived(message);
	}
	                                        
	private class QueueObserver implements Observer
	{
		/**
		 * Delivers one dequeued record the way receiveMessage and advanceMessage do. If the
		 * application throws, the record goes back to the front of the queue and the failure is
		 * reported as an asynchronous error.
		 */
		public void update(Observable obs, Object obj)
		{
			MessageRecord mess = (MessageRecord)obj;
			try
			{
				setMessage(mess);
				superHandleMessageReceived(message);
				advanceMessage();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				incomingMessageQueue.postItemFromFirst(message, false);
				handleAsyncError(
				           mess.getSessionID(), 0,
				           "in handling a received message.", e);
			}			
		}
	}
		
	/**
	 * Returns the unacknowledged message again if there is one, so repeated calls without
	 * advanceMessage give the same record.
	 */
	public MessageHandle receiveMessage() throws FIXException
	{
		try 
		{
			doReceiving();
			MessageRecord temp = null;
			if(message == null)
			{
				temp = (MessageRecord)incomingMessageQueue.getNextItem();
				setMessage(temp);
			}
			return (MessageHandle)message;
		}
		catch(Exception e)
		{
			reportException("receiveMessage",e);
			return null;
		}
	}
		
	/**
	 * Tops up the queue first, then records the handed-out key; the stored peeked key is written
	 * only when it grows, so handing out an older record leaves it unchanged.
	 */
	protected void setMessage(MessageRecord msg) throws FIXException
	{
		fillInQueue();
		message = msg;
		if(msg != null) 
		{
			putLogLine("APPL processing message: "+msg.getOriginalData(),
					2);
			long next = msg.getKey();
			if(next > lastPeekedSeqNumber) 
			{
				lastPeekedSeqNumber = next;
				persistentSeq.setLong(lastPeekedSeqName, lastPeekedSeqNumber);
			}
		}
	}
	
	/**
	 * Acknowledges everything handed out so far: the stored ack key jumps to the highest peeked
	 * key, not to the key of the current message.
	 */
	public void advanceMessage() throws FIXException
	{
		lastAckSeqNumber = lastPeekedSeqNumber;
		persistentSeq.setLong(lastAckSeqName, lastAckSeqNumber);
		message = null;
	}
	
	public MessageHandle getRejectedMessage(String rejectMsg)
	             throws FIXException
	{
		try
		{
			// A plain rejection string is wrapped as an incoming record with key 0, its session
			// taken from the message's own fields.
			return getRejectedMessageInternal(
					  new MessageRecord(0,rejectMsg, false));
		}
		catch(Exception e)
		{
			reportException("getRejectedMessage",e);
		}
		return null;
	}

	public MessageHandle getRejectedMessage(MessageHandle rejectMsg)
	             throws FIXException
	{
		try
		{
			return getRejectedMessageInternal((MessageRecord)rejectMsg);
		}
		catch(ClassCastException cce)
		{
			// A handle from another implementation fails the cast and is reported as a
			// FIXException.
			reportException("getRejectedMessage", new FIXException(
					"Trying to use a MessageHandle that is not obtained "+
					"by FIX Engine API. This is not allowed."));
		}
		catch(Exception e)
		{
			reportException("getRejectedMessage",e);
		}
		return null;
	}
	
	public LogFactory getLogFactory()
	{
		return log;
	}
	
	public static void main(String[] argv)
	{
	}
	
}
