package com.caldalix.cs.fix.fixgateway.api;

import com.caldalix.cs.fix.constants.FixConstants;
import com.caldalix.cs.fix.fixgateway.dbs.DataStoreFactory;
import com.caldalix.cs.fix.fixgateway.dbs.PersistentSeqStore;
import com.caldalix.cs.fix.fixgateway.dbs.RecordStore;
import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.log.LogDevice;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;
import com.caldalix.cs.fix.fixgateway.opr.server.OPRServer;
import com.caldalix.cs.fix.fixgateway.ses.FixSession;
import com.caldalix.cs.fix.fixgateway.ses.FixSessionInterface;
import com.caldalix.cs.fix.fixgateway.ses.SESListener;
import com.caldalix.cs.fix.fixgateway.utl.ChronologicalKey;
import com.caldalix.cs.fix.fixgateway.utl.DBRecord;
import com.caldalix.cs.fix.fixgateway.utl.GetDate;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;
import com.caldalix.cs.fix.fixgateway.utl.ResetableTimer;
import com.caldalix.cs.fix.fixgateway.utl.SetupFile;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * The class represents the bottom layer of the FIX Engine API.
 * It interacts directly with the FIX SES.
 * A FIX engine session is identified by its "SenderCompID+TargetCompID" key.
 *
 */

class BasicAPI
	implements SESListener, InternalAPI, FixConstants
{

	// This flag is true iff this object is the Empty API, a dummy API that does nothing
	private boolean isEmpty = false;
	/**<br>
	 * Stores the session ID for this session. The session ID is calculated by concatenating the sender CompID and target company ID.
	 * For example if the sender id is "FIX.SEN" and the target id is "TARGET", the session ID will be "FIX.SEN+TARGET" .
	 */
	private String sessionID = null;

	/**The setup properties the engine was created with*/
	private SetupFile setup = null;
	/**<br>
	 *	Contains the list of the received messages.
	 */
	private RecordStore incomingDBS = null;

	/**<br>
	 * The ongoing FIX session that is used for sending and receiving messages to the counterparty.
	 * */
	private FixSessionInterface fixSession = null;

	/**<br>
	 * Enables logging of the FIX session messages.
	 * See LogFactory  for details.
	 */
	private LogDevice log = null;

	/**
	 * Stores the number that represent the last state of this FIX engine session.
	 * The states are described in the class FixStatus .
	 */
	private volatile int fixState = 0;

	/**
	 * Holds the state that was current before the last change; getStatus reports it next to
	 * fixState, so it is only written together with fixState under the lock in
	 * handleAPIStateChanged.
	 */
	private int prevFixState = 0;

	/**<br>
	 * The human readable reason of the last state change, returned by getStatus
	 * (in case of the error state this field is useful for debugging problems).
	 */
	private String stateReasonText = "";
	/**<br>
	 * The reason code for the last state change of the engine state
	 */
	private int stateReasonCode = 0;

	/**<br>
	 * The object that handles automatically the EOD without operator initiated command.
	 */
	private AutoEOD autoEOD = null;
	/**<br>
	 * The amount of time to keep incoming messages in the persistent file.
	 * Messages older than this time are discarded at EOD to avoid the size of the file
	 * to get out of control.
	 */
	private long eodSaveMillis = 0;

	/**The vector contains a set of listeners that will get messages and
	 * and notifications upon status change */
	private Vector apiListeners = new Vector(5,5);

	/**<br>
	 * A timer that closes the connection at the auto close time.
	 */
	private ResetableTimer autoCloseTimer = null;
	/**<br>
	 * A timer that opens the connection at the auto open time.
	 */
	private ResetableTimer autoOpenTimer = null;

	/**
	 * Contains information about the status of the FIX engine.
	 */
	private Hashtable stateTable = new Hashtable(1);

	/**<br>
	 * The time of day at which the current FIX session is opened. Its useful for running the connections in office timings.
	 * An empty value disables the automatic open.
	*/
	public String autoOpenTime = null;

	/**
	 * <br>The time of day at which the current FIX session is closed. Its useful for running the connections in office timings.
	 * An empty value disables the automatic close.
	 */
	public String autoCloseTime = null;

	/** <br>
	 * Internal flag used for lazy initialization,
	 * the session and timers are started only when start is first called.
	 */
	public boolean started = false;


	/**<br>
	 * The state of the engine when the engine has encountered a failure while being created
	 */
	public static final int ERROR_STATE = 4;


	// Member variables of the empty API which are not set to null
	private FIXException genericException = null;
	/**
	 * Only set by initEmpty, from the session ID, so the empty API can still report sender and
	 * target in its fixed status.
	 */
	private String sender = null;
	private String target = null;
	private FixStatus fixStatus = null;
	private Exception reason = null;

	// Public constructor
	public BasicAPI(Properties parameters, LogFactory log) {
		// The constructor never throws a FIXException from initialization: a failed setup leaves
		// an empty API whose state is ERROR_STATE.
		init(parameters, log);
	}

	/**
	 * Will try to initialize the basic API normally.
	 * If not successful will initialize the empty API.
	 * @param parameters the setup properties for the FIX engine.
	 * @param log the logdevice - if null the logdevice is created by the args
	 */
	private void init(Properties parameters, LogFactory log) {

		// initBasic clears all fields first, so a failure part way through leaves some fields set
		// and others null; initEmpty then clears them again.
		try {
			initBasic(parameters, log);
		} catch (FIXException e) {
			// Initialization failed, fall back to the empty API
			try {
				// Uses the log device only if initBasic got far enough to assign it; before that
				// log is null and the resulting exception is caught and printed.
				this.log.put("Error creating FIX Engine: [" + e + "]", 0);
			} catch(Exception e2) {e2.printStackTrace();}

			initEmpty(parameters, e);
		}
	}

	/**
	 * Forces the FIX Engine to reload its configuration and open a FIX session using the new
	 * parameters. The current session is aborted. It does the following:
	 * <li> <i>Aborts</i> the current FIX session for making sure all channels are closed before reopening them. </li>
	 * <li> Reloads the current FIX session using the new parameters </li>
	 * <li> Re-starts the FIX session </li>
	 * @param parameters the setup properties for the FIX engine.
	 * @param log the logdevice - if null the logdevice is created by the args
	 */
	synchronized public void reload(Properties parameters, LogFactory log) throws FIXException {
		// kill clears every field, so init must rebuild the whole engine afterwards; listeners
		// attached before the reload are dropped with the old vector.
		kill();
		// Re-init the engine, and if it fails an empty API will be created
		init(parameters, log);
		// started was reset to false by initEmptyVars, so this start really restarts the session
		// and timers, unless init fell back to the empty API.
		start();
	}

	/**
	 * Resets all fields to their initial values
	 */
	private void initEmptyVars()
	{
		sessionID = null;

		setup = null;

		incomingDBS = null;

		fixSession = null;

		log = null;

		fixState = 0;

		prevFixState = 0;

		stateReasonText = "";
		stateReasonCode = 0;

		autoEOD = null;
		eodSaveMillis = 0;

		apiListeners = new Vector(5,5);

		autoCloseTimer = null;
		autoOpenTimer = null;

		stateTable = new Hashtable(1);

		autoOpenTime = null;

		autoCloseTime = null;

		started = false;


		// Member variables of the empty API which are not set to null
		genericException = null;
		sender = null;
		target = null;
		fixStatus = null;
		reason = null;

	}

	/**
	 * Will initialize the API to an empty API meaning that all methods will execute but will essentially do nothing
	 * or more precisely will throw an exception caused by a failure to connect that is encapsulated in reason.
	 * @param parameters Properties from which to build the Empty Engine
	 * @param reason Exception that prevented the normal initialization
	 */
	private void initEmpty(Properties parameters, Exception reason){

		isEmpty = true;
		// isEmpty is set before the reset, and initEmptyVars does not touch it, so the flag
		// survives the reset.
		initEmptyVars();

		// Initialize some class members that will allow useful behavior in some methods
		// of the empty API
		setup = new SetupFile(parameters);
		// The setup and session ID are still built so that toString, getParameters and the status
		// can name the failed session.
		sessionID = SessionID.calc(setup);
		KillablesList.setEngineName(sessionID);
		try {

			sender = SessionID.calcSender(sessionID);
			target = SessionID.calcTarget(sessionID);
			this.reason = reason;
			genericException = new FIXException("EmptyAPI : Connection not established. ", reason);
			// The empty API returns this same status object on every getStatus call, with both
			// current and previous state set to ERROR_STATE.
			fixStatus = new FixStatus(ERROR_STATE, ERROR_STATE, null, 0, 0, 0, null, 0, sender, target, sessionID, reason.toString(), null, null);
			stateTable = new Hashtable();
			stateTable.put(sessionID, new Integer(ERROR_STATE));

			// Set the engine state to the error state
			fixState = ERROR_STATE;
		} finally {
			// Pairs with setEngineName above; every path that sets the engine name for the current
			// thread removes it again in a finally block.
			KillablesList.remove();
		}
	}

	/**
	 * This function contains code executed for all scenarios that involve creating the engine.
	 * Simple way to avoid duplicating code between the reload and constructor.
	 */
	private void initBasic(Properties parameters, LogFactory logFactory) throws FIXException
	{
		// Clears leftovers from a previous engine, so a reload starts from the same state as a
		// fresh constructor.
		initEmptyVars();
		isEmpty = false;
		PersistentSeqStore persistentSeq = null;

		setup = new SetupFile(parameters);
		sessionID = SessionID.calc(setup);
		// Objects created until the matching remove are registered under this engine name, so
		// kill(sessionID) can later stop them all.
		KillablesList.setEngineName(sessionID);
		try {
			autoOpenTime = setup.getProperty("AUTO_OPEN_TIME", "");
			autoCloseTime = setup.getProperty("AUTO_CLOSE_TIME", "");

			// If no log is provided create one from the setup
			if (logFactory == null) {
				logFactory = new LogFactory(sessionID, setup);
			}
			//Assign the newly created log device
			log = logFactory;


			// If no PersistentSeqStore was provided then create a new one
			if (persistentSeq == null) {
				String persistentName = parameters.getProperty("PERSISTENT_NAME");
				if (persistentName == null)
					persistentName = sessionID;
				// The sequence store is named after the session ID unless PERSISTENT_NAME is
				// given, so two setups can share one store by naming it.
				persistentSeq = DataStoreFactory.createPersistentSeq(parameters, persistentName );
			}

			fixSession = new FixSession(parameters, persistentSeq, log);
			fixSession.setSESListener(this);

			// The incoming store gets its own name, the session ID plus "&IN", so it does not
			// clash with the sequence store.
			incomingDBS = DataStoreFactory.createFIXDataStore(parameters, sessionID + "&IN");

			incomingDBS.open();

			autoEOD = new AutoEOD(parameters, persistentSeq,
				this);
			// Minutes from the setup turned into milliseconds; the default 60 gives 60 * 60 * 1000
			// = 3,600,000 ms of kept messages.
			eodSaveMillis = setup.getPropertyL("EOD_SAVE_MINUTES", 60) * 60L * 1000L;

			String supportOperators = setup.getProperty("SUPPORT_OPERATORS", "Y");
			// Either "Y" or "TRUE" in any case turns the operator server on; any other value
			// leaves it off.
			if ("Y".equalsIgnoreCase(supportOperators) || "TRUE".equalsIgnoreCase(supportOperators)) {
				try {
					// Any failure here fails the whole initialization, so the engine falls back to
					// the empty API.
					new OPRServer(parameters, this, logFactory);
				} catch (Exception ex) {
					throw new FIXException("Could not create Operator RMI Server",ex);
				}
			}

			// With execTomorrow false, a time that has already passed today gives 0, which the
			// branches below use to tell passed from future.
			long autoOpenNext = getTimeDifference(this.autoOpenTime, false);
			long autoCloseNext = getTimeDifference(this.autoCloseTime, false);
			// If both times passed today, the one that came later wins: for open 08:00 and close
			// 18:00 at 20:00 the session closes within a second and opens again tomorrow at 08:00.
			if ( autoOpenNext==0 && autoCloseNext==0 ) {
				// Both times already passed today. Make sure they don't deadlock with each other
				long open  = GetDate.getTimeMillisToday(autoOpenTime, ":");
				long close = GetDate.getTimeMillisToday(autoCloseTime, ":");

				if (open > close) {
					// The open came last: schedule the next autoClose for tomorrow
					// and open within a second
					autoCloseNext = getTimeDifference(this.autoCloseTime, true /*grant execution tomorrow*/);
					// Waits one second, not zero, so the action runs soon after start but never
					// right away.
					autoOpenNext  = 1000;

				} else {
					// The close came last: close within a second
					autoCloseNext = 1000;

					// and schedule the next autoOpen for tomorrow
					autoOpenNext = getTimeDifference(this.autoOpenTime , true /*grant execution tomorrow*/);
				}
			} else if (autoCloseNext == 0) {
				// Only the close time has passed: close within a second
				autoCloseNext = 1000;
			} else if (autoOpenNext == 0) {
				// Only the open time has passed: open within a second
				autoOpenNext = 1000;
			}

			// The timer reschedules itself after each run for the same time tomorrow, so after the
			// first run it fires once a day.
			this.autoCloseTimer = new ResetableTimer(new Runnable() {
				public void run() {
					try {
						putLogLine("Auto Closing Connection", 0);
						// Runs the command through controlCommand, so on the empty API it does
						// nothing.
						controlCommand("CLOSE");

						// Recalculate the next close time and reset the timer
						autoCloseTimer.reset(getTimeDifference(autoCloseTime, true /*grant execution tomorrow*/) /*restart time in millis*/, false);

					}	catch(Exception e) {
						try {
						putLogLine("Auto Close Timer", 0);
						} catch (Exception ignored) {}
						// Errors are only printed; the reset above is then skipped, so a failed
						// close leaves this timer not rescheduled.
						System.out.println("Error : " + e);
					}
				}
			}, autoCloseNext, false);

			// Mirrors the close timer: opens the session and then reschedules itself for the same
			// time tomorrow.
			this.autoOpenTimer = new ResetableTimer(new Runnable() {
				public void run() {
					try {
						putLogLine("Auto Open Connection", 0);
						controlCommand("OPEN");

						// Recalculate the next open time and reset the timer
						autoOpenTimer.reset(getTimeDifference(autoOpenTime, true /*grant execution tomorrow*/) /*restart time in millis*/, false);
					}	catch(Exception e) {
						try {
						putLogLine("Auto Open Timer", 0);
						} catch (Exception ignored) {}
						System.out.println("FATAL Error : " + e);
					}
				}
			}, autoOpenNext, false);

			// The timers are started later, in start()

			log.put("FIX Engine " + sessionID + " created successfully.", 0);
		}
		finally {
			KillablesList.remove();
		}
	}

	/**
	 * Starts various objects of the API normally i.e., the FIX session, the autoEOD and the timers
	 */
	private void start() throws FIXException
	{
		// Lazy initialization: start objects only once
		if (!started && !isEmpty) {
			// Runs at most once per engine instance; started guards later calls from attach.
			fixSession.start();
			autoEOD.start();

			// An empty time keeps its timer from starting; the timer was still built above with
			// whatever delay the empty string gave.
			if (! this.autoOpenTime.equals("") )
				this.autoOpenTimer.start();
			if (! this.autoCloseTime.equals("") )
				this.autoCloseTimer.start();
		}

		// Also set on the empty API, though nothing was started there.
		started = true;
	}

	/**<br>
	 * Registers an APIListener (via attach and detach methods).
	 * The APIListener gets status messages and messages from the counterparty.
	 * A listener that is already attached is not added again.
	 * @param apiListener -
	 * listener to attach, null is ignored
	 */
	public void attach(APIListener apiListener) throws FIXException
	{
		// Adding is skipped for null or an already attached listener, so each listener gets each
		// event once.
		if (apiListener != null && !apiListeners.contains(apiListener))
			apiListeners.add(apiListener);

		// Lazy initialization: start objects only upon a call
		// to an important method
		start();
	}
	/**
	 * Removes the listener; a listener that was never attached or is null is ignored.
	 */
	public void detach(APIListener apiListener) throws FIXException
	{
		if(apiListener != null) {
			// Takes effect for later events only, as the vector is not copied before iteration.
			apiListeners.remove(apiListener);
		}
	}

	/**<br>
	* Allows local control on the engine.
	* The format of the command must comply with the following:
	* - The first field must always be the command itself.
	* - Every field after the first must be an argument. Numeric arguments must conform to Integer.parseInt() rules
	* <p><br>
	* Possible commands and their arguments:
	* - OPEN, opens a connection to the counterparty. See: close
	* - CLOSE, closes a connection from a counterparty. Has a graceful procedure associated with it
	* - ABORT, closes a connection from a counterparty. Does NOT have a graceful procedure associated with it
	* - EOD, performs the end of day procedure of the session
	* - SYNC, synchronizes the connection
	* - RESET INTERNAL IN/OUT <seqNum>, resets the internal incoming or outgoing sequence number
	* - RESET OUT <seqNum>, resets the outgoing sequence number
	* - LOG <Message To File>
	* <p><br>
	* If a message starts with the string "LOG" then the command is written to the log.
	*/
	public void controlCommand(String command) throws FIXException
	{
		// On the empty API all control commands, including LOG, are silently ignored.
		if (isEmpty)
			return;
		KillablesList.setEngineName(sessionID);
		StringTokenizer tokens = null;
		String token = null;
		int seqNum = -1;
		try {
			// The command is upper-cased before matching, so "open" and "Open" work as "OPEN"; a
			// LOG line is still written as given.
			tokens = new StringTokenizer(command.toUpperCase());

			// At least one token must exist (the command itself)
			token = tokens.nextToken();

			// Switch according to the command
			// The commands whose names are only one word. Do not require arguments
			if( ! tokens.hasMoreTokens()) {
				// One-word commands only; a known word followed by arguments goes to the branches
				// below and fails there unless it is RESET or LOG.
				if("OPEN".equals(token)) {	fixSession.open(); }
				else if ("CLOSE".equals(token)) {fixSession.close();	}
				else if ("ABORT".equals(token)) {fixSession.forceClose();	}
				else if ("EOD".equals(token)) {	fixSession.EOD();	}
				else if ("SYNC".equals(token)) {fixSession.syncConnection(); }
				else throw new FIXException("Unknown command, or too many arguments: " + command);

			}
			// The RESET command. requires arguments
			else if ("RESET".equals(token))
			{
				// Tokens are INTERNAL IN|OUT <seqNum> or OUT <seqNum>
				token = tokens.nextToken();		// Next token contains the sub command (either INTERNAL or OUT)
				// "RESET INTERNAL IN 5" sets the internal incoming sequence number to 5; more
				// tokens after the number are rejected.
				if("INTERNAL".equals(token))
				{
					// The next argument must be IN or OUT
					token = tokens.nextToken();
					// New value for the sequence number
					seqNum = Integer.parseInt(tokens.nextToken());
					// The number is parsed before this check, so a non-numeric number is reported
					// before extra tokens are.
					if(tokens.hasMoreTokens() == true) {
						throw new FIXException("Unknown command, or too many arguments: " + command);
					}
					if("IN".equals(token)) {fixSession.resetInternalIncomingSeqNum(seqNum);}
					else if("OUT".equals(token)) { fixSession.resetInternalOutgoingSeqNum(seqNum);}
					else {
						throw new FIXException("Illegal 3rd argument in control command, must be IN or OUT: " + command);
					}
				}
				else if( "OUT".equals(token)) {
					// Tokens after the number are not checked on this path, so "RESET OUT 5 X"
					// still resets to 5.
					seqNum = Integer.parseInt(tokens.nextToken());					// The new outgoing sequence number
					fixSession.resetOutgoingSeqNum(seqNum);
				}
				else { // Error in token
					if(tokens.hasMoreTokens() == true) {
						throw new FIXException("Unknown command, or too many arguments: " + command);
					}
					throw new FIXException("Illegal 2nd argument in control command, must be INTERNAL or OUT: " + command);
				}
			}
			else if ("LOG".equals(token)) {
				log.put(command,0);
			}
			else
				throw new FIXException("Unknown control command: " + command);
		}
		catch (FIXException fe) {
			// Rethrown as is, so the generic catch below does not wrap it a second time.
			throw (FIXException)fe;
		}
		catch (NumberFormatException nfe) {
			// Error in the RESET command
			throw (FIXException)new FIXException("Control command argument not numeric [" + token + "] : " + command, nfe);
		}
		catch (NoSuchElementException npe) {
			// Thrown by nextToken when a required token is missing, also for an empty or blank
			// command.
			throw (FIXException)new FIXException("Control command missing argument: " + command, npe);
		}
		catch (Exception e) {
			throw (FIXException)new FIXException("Problem with control command: " + command, e);
		}
		finally {
			// Runs on every path, including the thrown ones, so the engine name never stays on the
			// thread.
			KillablesList.remove();
		}
	}

	/**
	 * Sends a FIX message to the counterparty.
	 * @param message the message to send.
	 * @throws FIXException
	 */
	public void sendMessage(String message) throws FIXException
	{
		if (isEmpty) {
			// The same exception object is thrown on every call; its cause is the failure that
			// kept the engine from being created.
			throw genericException;
		}
		fixSession.sendMessage(message);
	}

	/**
	 * Returns a snapshot of the FIX engine status
	 * @param dummy In this basic API this field is ignored.
	 */
	public FixStatus getStatus(String dummy)
	{
		if (isEmpty) {
			return fixStatus;
		}
		FixStatus status;
		// Locks the session before this object, in this order, so the session values and the state
		// fields come from one moment.
		synchronized(fixSession) {
			synchronized(this) { // Keeps the state from changing while the snapshot is taken
				status = new FixStatus(fixState, prevFixState, fixSession.getMessageFormat(),
										fixSession.getInSeqNum(),
										fixSession.getOutSeqNum(),
										fixSession.getOutQueueSize(),
										stateReasonText, stateReasonCode,
										fixSession.getSenderCompID(), fixSession.getTargetCompID(),
										sessionID, fixSession.getCommString(),
										fixSession.getSupportedSendMsgTypes(), fixSession.getSupportedReceiveMsgTypes());
			}
		}
		return status;
	}

	public int getState() {
		return fixState;
	}

	/**
	 * Called by the fixSession object. Sets the engine instance's state to the new state given.
	 * Then lets all registered listeners know about it.
	 * @param newState the new state of the FIX engine.
	 */
	public void handleAPIStateChanged(int newState, String reasonText, int reasonCode) {

		int oldState = 0;
		// The synchronized block keeps getStatus from seeing a half updated state
		synchronized(this) {
			oldState = fixState;
			// prevFixState is the state being left, even when the new state equals it.
			prevFixState = fixState;
			// Set the new state with its reason text and code
			fixState = newState;
			stateReasonText = reasonText;
			stateReasonCode = reasonCode;
		}

		// Now tell all of our listeners to change state as well
		Iterator i = apiListeners.iterator();
		while(i.hasNext()) {
			((APIListener)(i.next())).handleStateChanged(sessionID, newState, oldState, reasonCode, reasonText);
		}
	}

	/**
	 * Invoked by the SES layer to notify the API that a message was received from the counterparty
	 * @param dbRecord - the message received from the counterparty
	 */
	public void handleAPIMessageReceived(DBRecord dbRecord) {
		try {
			synchronized(incomingDBS) {
				// The key is set and the record appended under one lock, so keys in the store are
				// appended in the order they were given.
				dbRecord.setKey(ChronologicalKey.next());
				incomingDBS.append(dbRecord);
			}
			// Let our listeners know there is a new message
			MessageRecord rec = messageRecord(dbRecord);
			Iterator i = apiListeners.iterator();
			while(i.hasNext()) {
				((APIListener)(i.next())).handleMessageReceived(rec);
			}
		}
		// Let the listeners know we are facing an exception
		catch (FIXException fe) {
			// An exception in any listener stops delivery to the remaining listeners and is
			// reported as an async error.
			handleAsyncError("In message reception:" , ((FIXException)fe).errCode, ((FIXException)fe).rootCause);
		}
		// Let the listeners know of the general exception
		catch (Exception e) {
			handleAsyncError("In message reception:" , 0, ((Exception) e));
		}
	}

	/**
	 * Lets the listeners know the API encountered an exception.
	 * @param errTxt String the text giving the context of the error
	 * @param errCode int the error code (if any)
	 * @param e Exception the exception
	 */
	public void handleAsyncError( String errTxt, int errCode, Exception e) {
		Iterator i = apiListeners.iterator();
		while(i.hasNext()) {
			((APIListener)(i.next())).handleAsyncError(sessionID, errCode, errTxt, e);
		}
	}

	/**<br>
	 * Handles the end of day.
	 * Passes the EOD to the autoEOD and cleans the incoming messages store of messages
	 * older than the EOD save time, so that it does not grow too big.
	 */
	public void handleEOD() {
		try {
			autoEOD.handleEOD();
			// The purge bound is now minus the save time; with the 60 minute default, messages
			// older than one hour are removed.
			long timeMillis = System.currentTimeMillis()
				                    - eodSaveMillis;
			synchronized(incomingDBS) {
				// Locked on the store so a purge never overlaps an append or a range read.
				incomingDBS.purge(ChronologicalKey
				                  .millisToKey(timeMillis));
			}
		}
		catch (Exception e) { handleAsyncError("In handle EOD.", 0, e); }
	}

	/**<br>
	 * Sends a log line to the log device.
	 * @param logLine String - the log line to send
	 * @param logLevel - the level of the log line.
	 */
	public void putLogLine(String logLine, int logLevel) throws FIXException
	{
		if (isEmpty)
			return;
		log.put(logLine, logLevel);
	}

    /* docs -> InternalAPI */
	public MessageRecord getRejectedMessageInternal(MessageRecord rejectMsg) throws FIXException {
		if (isEmpty)
			return null;

		int seqNumber = 0;
		MessageReader msgReader = rejectMsg.getOriginalReader();
		try {
			// Tag 45 of the reject gives the sequence number of the referenced outgoing message; a
			// missing or non-numeric value is reported as an invalid reference.
			seqNumber = Integer.parseInt(msgReader
				                          .getFieldValue("45"));
		} catch (Exception e) {
			throw new FIXException("Invalid referenced message in a Reject message.", e);
		}
		return getSentMessage(seqNumber);
	}

	/**
	 * Similar functionality as the method <code>restoreOutgoingMessages</code> in the fix session.
	 *  Note that because the range is assumed to be only one message here (<code>seqNumber</code>)
	 * no exception is thrown if the message was not found; null is returned instead.
	 *
	 * @param seqNumber - the sequence number of the message
	 * @throws FIXException Something wrong happen.
	 */
	private MessageRecord getSentMessage(int seqNumber) throws FIXException {
		try {
			Enumeration enumeration = fixSession
				  .restoreOutgoingMessages(seqNumber,
				                           seqNumber);
			// Only the first element of the one-number range is returned; an empty range gives
			// null, not an error.
			if (enumeration.hasMoreElements() == false)
				return null;
			else
				return messageRecord((DBRecord)enumeration.nextElement());
		} catch (NullPointerException e) {
			// A NullPointerException from the lookup is treated like a missing message and gives
			// null.
			return null;
		}
	}

	/**<br>
	 * used for requesting past received messages by the key
	 * range and the number of maximum messages to return:
	 *  @param from - defines the lowest key to read.
	 * @param to - defines the highest key to read.
	 * @param count the maximum number of messages to return
	 * @return an Enumeration for MessageRecord items.
	 * @throws FIXException Something wrong happen.
	 */
	public Enumeration getIncomingMessages(long from,
	                                       long to,
	                                       int count)
		throws FIXException {
		if (isEmpty)
			return null;

		try {
			MessageRecordEnumeration enumeration;
			// The store is locked only while the range is created; the records are wrapped into
			// MessageRecord one by one as the caller reads them.
			synchronized(incomingDBS) {
				enumeration = new MessageRecordEnumeration(
					incomingDBS.getRange(from, to, count));
			}
			return enumeration;
		} catch (FIXException fe) {
			throw fe;
		} catch (Exception e) {
			throw new FIXException("In restoring messages by range: from="
			                       + from + " to=" + to
			                       + " count=" + count + ". "
			                       + e.toString(), e);
		}
	}

	private MessageRecord messageRecord(DBRecord rec) {
		return new MessageRecord(rec.getKey(), rec.getData(),
		                         sessionID);
	}

	/**
	 * Returned by <code>getIncomingMessages</code>.
	 * This is an enumeration of messages which runs over a selection
	 * range of stored records and wraps each of them in a MessageRecord.
	 */
	private class MessageRecordEnumeration implements Enumeration {
		private Enumeration enumeration = null;

		public MessageRecordEnumeration(
			Enumeration enumeration) {
			this.enumeration = enumeration;
		}

		public boolean hasMoreElements() {
			return enumeration.hasMoreElements();
		}

		/**
		 * @return the next record as a MessageRecord.
		 */
		public Object nextElement() throws
			NoSuchElementException {
			return messageRecord((DBRecord)enumeration
				                     .nextElement());
		}
	}

    /**
     * Used to return a long value representing the millis until the next occurance of
     * the time argument
     *
     * @param time - The time of day, with fields separated by ':'
     * @param execTomorrow - if the time has already passed today, wait for it tomorrow instead of returning 0
     * @return milliseconds before the occurance of next time
     */
	private long getTimeDifference(String time, boolean execTomorrow){

		long currentTime = System.currentTimeMillis();
		// Need to set the time of the timer to the first future time.
		long scheduledTime = GetDate.getTimeMillisToday(time, ":");

		return getSecondsDiff(currentTime, scheduledTime, execTomorrow);
	}

	/**
	 * Calculates the difference in milliseconds within one day.
	 * The function will not be accurate if the difference required should also
	 * account for the days separating the two dates.
	 * @param fromTime long the origin of the difference
	 * @param toTime long the sink of the difference
	 */
	private static long getSecondsDiff(long fromTime, long toTime, boolean nextDayIfPassed) {
		if(nextDayIfPassed) {
			// With the time passed, one day of 86,400,000 ms is added: at 20:00 for 08:00 the wait
			// is 12 hours.
			toTime = (fromTime < toTime ? toTime : toTime + 86400000L);  // Make sure you wait long enough
		}
		else {
			// A time equal to now also counts as passed and gives 0.
			toTime = (fromTime < toTime ? toTime : fromTime); // if passed, the difference is 0
		}
		return (toTime - fromTime);
	}

	/**<br>
	 * returns the structure which holds the sessionID and its current status.
	 */
	public synchronized Hashtable getStates() throws FIXException
	{
		// Refreshes the entry for this session before returning; the returned table is the live
		// field, not a copy.
		stateTable.put(sessionID, new Integer(fixState));
		return stateTable;
	}

    /**
     * toString method, useful for debugging.
     *
     * @return the String representation of the class.
     */
    public String toString() {
		if (isEmpty)
			return "ERROR " + sessionID + ": " + this.reason;
		return "FIX Engine session " + sessionID;
    }

    /**
     * Aborts the session and kills all the killables registered for this engine
     */
    private void kill() {
		// Abort the session unless it is in the initial state
		try {
			// State 0 is the initial state, where there is no session to abort.
			if(fixState != 0) {
			   controlCommand("ABORT");
			}
		}
		catch(FIXException e) {
			e.printStackTrace();
		}
	    // Stops every object registered under this engine name while it was being created.
	    KillablesList.kill(sessionID);

		// Clear all memory
		initEmptyVars();
    }

	/**
	 * Method to return the current parameters setup
	 * @return the properties which created the FIX engine
	 */
	public Properties getParameters() {
		// Returns the SetupFile object itself; it is null after kill and until init runs again.
		return setup;
	}

}
