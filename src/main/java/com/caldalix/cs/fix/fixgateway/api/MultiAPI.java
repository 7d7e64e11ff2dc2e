package com.caldalix.cs.fix.fixgateway.api;

import com.caldalix.cs.fix.fixgateway.app.APPInterface;
import com.caldalix.cs.fix.fixgateway.gnrl.Info;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;
import com.caldalix.cs.fix.fixgateway.opr.server.OPRServer;
import com.caldalix.cs.fix.fixgateway.utl.ChronologicalKey;
import com.caldalix.cs.fix.fixgateway.utl.EnumerationFactory;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;
import com.caldalix.cs.fix.fixgateway.utl.MultiConfig;
import com.caldalix.cs.fix.fixgateway.utl.Primes;
import com.caldalix.cs.fix.fixgateway.utl.ProgressiveEnumeration;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * <p>
 * This class is used to provide a pool of APIs, keyed by session ID.
 */
public class MultiAPI implements InternalAPI, FixStateConstantsFactor {

	public static final String POOL_NAME = "Main";

	private static MultiAPI pool = null;

	private Properties params = null;

	private String sessionID = null;

	private LogFactory log = null;

	// maps every session ID to the API that handles it
	private Hashtable list = new Hashtable();

	/**
	 * This method is used by external application to obtain the pool MultiAPI object, creating it if needed
	 */
	public static MultiAPI pool(Properties params, LogFactory log) throws FIXException {
		if (pool == null) {
			pool = new MultiAPI(params, log, POOL_NAME);

			// now create the OPR server for the pool
			pool.createOperatorServer(RMIConnection.getOperatorMultiPoolServerName());
		}
		return pool;
	}

	static void check() throws FIXException {
		try {
			if (Info.getSt().length() > 0) {
				throw new Exception("**** Invalid License File " + Info.getSt() + " ****");
			}
			if (!Info.getKy().equals(Primes.calc(Info.getDt(), Info.getUp(), Info.getFx(), Info.getRn(), Info.getDt() + Info.getUp() + Info.getFx() + Info.getRn()))) {
				throw new Exception("**** Invalid License ****");
			}
			// The expiry date is compared as a yyyyMMdd number against today's date in the same
			// format.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			if (Info.getDt() < Long.parseLong(sdf.format(new Date()))) {
				throw new Exception("**** Your license has expired ****");
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			pool.putLogLine(e.getMessage(), 0);
			for (int i = 0; i < Info.contact.length; i++) {
				System.out.println(Info.contact[i]);
				pool.putLogLine(Info.contact[i], 0);
			}
			// Any failed check ends the process after printing the message and contact lines.
			System.exit(1);
		}
	}

	/**
	 * This method is used by external application to obtain an MultiAPI object
	 */
	public static MultiAPI pool() {
		return pool;
	}

	/**
	 * This constructor is called by external API
	 */
	public MultiAPI(Properties params, LogFactory log) throws FIXException {
		// The session ID comes from the parameters, and then every configuration set in them is
		// created or attached.
		this(params, log, SessionID.calc(params));
		newAPI(params, null);
	}

	/**
	 * This constructor stores the parameters and creates a log factory if none is given
	 */
	private MultiAPI(Properties params, LogFactory log, String sessionID) throws FIXException {
		this.params = params;
		this.sessionID = sessionID;
		// A log is created per session when the caller gives none.
		if (log == null) {
			log = new LogFactory(sessionID, params);
		}
		this.log = log;
	}

	private void createOperatorServer(String name) throws FIXException {
		try {
			// Operators are supported unless SUPPORT_OPERATORS is set to something other than Y; a
			// missing value counts as Y.
			String rmiOperator = params.getProperty("SUPPORT_OPERATORS", "Y");
			// only create the RMI object if we said we would
			if (rmiOperator.equalsIgnoreCase("Y")) {
				OPRServer opr = new OPRServer(name, params, this, log);
				// Removes the operator server from KillablesList straight after creating it.
				KillablesList.remove(opr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new FIXException("Error Creating Operator for MultiAPI : " + e);
		}
	}

	/**
	 * This method is used to lookup the APIs in the pool
	 */
	public InternalAPI lookup(String sessionID) {
		// Hashtable rejects null keys, so a null ID is answered with null here rather than passed
		// to get.
		return (sessionID == null) ? (null) : ((InternalAPI) list.get(sessionID));
	}

	/**
	 * This method is used to lookup the APIs in the pool
	 */
	public InternalAPI get(String sessionID) throws FIXException {
		InternalAPI api = lookup(sessionID);
		if (api == null) {
			throw new FIXException("No session found for [" + sessionID + "]");
		}
		return api;
	}

	/**
	 * This method is provided to return an enumeration of APIs in the pool.
	 */
	public Enumeration elements() {
		return list.elements();
	}

	/**
	 * This method is used add a new API to the list.
	 */
	public void add(InternalAPI api) throws FIXException {
		// 1st, make sure it's in the pool:
		if (this != pool) {
			pool.add(api);
		}
		// next, register the API under each of its sessions:
		Hashtable states = api.getStates();
		Enumeration e = states.keys();

		while (e.hasMoreElements()) {
			list.put(e.nextElement(), api);
		}
	}

	/**
	 * This method is used to create or attach an API for each configuration set in the parameters.
	 */
	public void newAPI(Properties params, LogFactory log) throws FIXException {
		// Configuration sets are processed from the last index down to 0.
		for (int index = MultiConfig.getConfigCount(params) - 1; index >= 0; index--) {
			newAPISingle(MultiConfig.getConfigSet(index, params), log);
		}

	}

	/**
	 * This method is used to create a new API. First, it checks if pool should be created. Second, it checks to see if an existing can be reused.
	 */
	private InternalAPI newAPISingle(Properties params, LogFactory log) throws FIXException {
		InternalAPI api = null;
		// first, check if we already have this API laying around.
		synchronized (list) {
			api = lookup(SessionID.calc(params));

			// if we didn't find one, create it.
			if (api == null) {
				// The pool has to exist before it can be compared with this, or asked to create
				// the session.
				pool(params, null); // make sure the pool is created
				if (this == pool) {
					// make sure we haven't gone over our licensed amount.
					if (list.size() >= Info.getFx()) {
						throw new FIXException("FIX Engine reached the limit of licensed FIX Sessions [" + Info.getFx() + "]");
					}
					api = createObject(params, log);
					// State 4 from a new API is logged as an undefined session, with a separate
					// message when the setup file also lacks FIX_VERSION.
					if (!haveVersion(params) && api.getState() == 4) {
						this.log.put("FIX Session for " + SessionID.calc(params) + " is not defined in FIX Engine and also not defined in the setup file:" + api, 0);
					} else if (api.getState() == 4) {
						this.log.put("FIX Session for " + SessionID.calc(params) + " was not defined in FIX Engine: " + api, 0);
					} else {
						this.log.put("Created " + api, 0);
					}
				}
				// otherwise, ask the pool to create the session.
				else {
					// Only the pool creates APIs. Any other MultiAPI gets the pool's instance and
					// then registers it locally with add.
					api = pool.newAPISingle(params, log);
				}
				add(api);
				return api;
			}
		}

		// An existing API is reloaded only if the new parameters carry FIX_VERSION and differ when
		// compared using applParams. Otherwise the caller simply attaches to it.
		if (api instanceof BasicAPI && haveVersion(params) && isDifferent(((BasicAPI) api).getParameters(), params)) {
			this.log.put("Reloading " + api, 0);
			((BasicAPI) api).reload(params, log);
		} else {
			this.log.put("Attached to " + api, 0);
		}

		return api;
	}

	/**
	 * This method is to create new BasicAPI object
	 */
	private InternalAPI createObject(Properties params, LogFactory log) {
		return new BasicAPI(params, log);
	}

	/**
	 * This method is used to attach any listeners with any of the APIs in the list
	 */
	public void attach(APIListener listener) throws FIXException {
		Enumeration e = list.elements();
		while (e.hasMoreElements()) {
			((InternalAPI) e.nextElement()).attach(listener);
		}
	}

	/**
	 * This method is used to detach the listeners from any of the APIs in the list
	 */
	public void detach(APIListener listener) throws FIXException {
		Enumeration e = list.elements();
		while (e.hasMoreElements()) {
			((InternalAPI) e.nextElement()).detach(listener);
		}
	}

	/**
	 * This method is used for sending control commands to the APIs
	 */
	public void controlCommand(String command) throws FIXException {
		InternalAPI api = null;
		// The last space-separated token is tried as a session ID. If no session matches, the
		// whole command, including that token, goes to every API.
		int sessionPos = command.lastIndexOf(" ");
		if (sessionPos != -1) {
			String sessionID = command.substring(sessionPos + 1);
			api = lookup(sessionID);
			if (api != null) {
				try {
					// this should be a command with the sessionID attached, so strip
					// that part off before sending.
					api.controlCommand(command.substring(0, sessionPos)); // strip the sessionID off
				} catch (Exception fe) {
					System.out.println("Control Command was not executed properly, due to the following error : " + fe);
				}
				return;
			}
		}
		// One try block covers the whole broadcast, so an error from one API stops delivery to the
		// APIs after it.
		try {
			// if we couldn't find an api, send it off to every one
			Enumeration e = list.elements();
			while (e.hasMoreElements()) {
				((InternalAPI) e.nextElement()).controlCommand(command);
			}
		} catch (Exception fe) {
			System.out.println("Control Command was not executed properly, due to the following error : " + fe);
		}
	}

	/**
	 * This method is used for sending a message
	 */
	public void sendMessage(String message) throws FIXException {
		// The target session is derived from the message itself, and an unknown session raises
		// FIXException through get.
		String sessionID = SessionID.calcMessageSessionID(message, true);
		get(sessionID).sendMessage(message);
	}

	/**
	 * This method can be used to retrieve the status from any of the APIs. If no sessionID is provided, then the call gets routed to every one in the list
	 */
	public FixStatus getStatus(String sessionID) throws FIXException {
		// Null or "ALL", in any letter case, asks every API and merges the answers into one
		// status.
		if ((sessionID != null) && !sessionID.equalsIgnoreCase("ALL")) {
			return get(sessionID).getStatus(sessionID);
		} else {
			int outQueueSize = 0;
			String senderCompID = "";
			String targetCompID = "";
			String commString = "";
			String messageFormat = "";

			// route it to all of them and combine the results
			Enumeration e = list.elements();
			while (e.hasMoreElements()) {
				InternalAPI api = (InternalAPI) e.nextElement();
				// Each API is asked with a null session ID, so it reports its own combined status.
				FixStatus status = api.getStatus(null); // call getStatus with a null sessionID.
				outQueueSize += status.outQueueSize;
				// The comma separator depends only on senderCompID being non-empty so far. If
				// earlier APIs reported an empty sender, the next values are joined without a
				// separator.
				if (!senderCompID.equals("")) {
					senderCompID += ",";
					targetCompID += ",";
					commString += ",";
					messageFormat += ",";
				}
				senderCompID += status.senderCompID;
				targetCompID += status.targetCompID;
				commString += status.commString;
				messageFormat += status.messageFormat;
			}
			return new FixStatus(getState(), 0, messageFormat, 0, 0, outQueueSize, "", 0, senderCompID, targetCompID, this.sessionID, commString, (Object[]) null, (Object[]) null);
		}
	}

	/**
	 * This method is used to retrieve the combined state of the APIs from the list
	 */
	public int getState() {
		int result = 0;
		Enumeration e = list.elements();
		while (e.hasMoreElements()) {
			// Any state of 2 ends the scan at once. A 1 overrides 0 and 3, and a 3 is kept only
			// while nothing else has been seen. Other values are ignored, and an empty pool
			// reports 0.
			switch (((InternalAPI) e.nextElement()).getState()) {
			case 1:
				result = 1;
				break;
			case 2:
				return 2; // overrides anything else
			case 3:
				if (result == 0) {
					result = 3;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * This method is used to retrieve a REJECTED MessageRecord.
	 */
	public MessageRecord getRejectedMessageInternal(MessageRecord rejectedMessage) throws FIXException {
		return get(rejectedMessage.getSessionID()).getRejectedMessageInternal(rejectedMessage);
	}

	/**
	 * This method is used to write a line to the log.
	 */
	public void putLogLine(String logLine, int logLevel) throws FIXException {
		log.put(logLine, logLevel);
	}

	/**
	 * This method is used to help us retrieve historic messages. It uses the EnumerationFactory to return a wrapper class, MultiEnumeration which does the dirty work for us.
	 */
	public Enumeration getIncomingMessages(long firstKey, long lastKey, int maxMessages) throws FIXException {
		// With a single API its own enumeration is returned directly and no merging is done.
		if (list.size() == 1) {
			return ((InternalAPI) list.elements().nextElement()).getIncomingMessages(firstKey, lastKey, maxMessages);
		} else {
			return new MultiEnumeration(firstKey, lastKey, maxMessages);
		}
	}

	private class MultiEnumeration implements Enumeration {

		private int count = 0;

		private Enumeration[] enums = null;

		private MessageRecord[] msgs = null;

		private int nextAPI = -1;

		public MultiEnumeration(long firstKey, long lastKey, int maxMessages) {
			count = maxMessages;

			// replace the open upper bound with the current time.
			if (lastKey == ChronologicalKey.maxKey()) {
				lastKey = ChronologicalKey.nowKey();
			}

			// get all existing APIs at the time of the call.
			synchronized (list) {
				int size = list.size();
				Enumeration apis = list.elements();
				enums = new Enumeration[size];
				msgs = new MessageRecord[size];
				// each API's share of the messages, plus one.
				int batchSize = (maxMessages / size) + 1;
				for (int index = 0; index < size; index++) {
					msgs[index] = null;
					try {
						// A source that fails to open is left null and skipped by advance, so the
						// other sessions are still merged.
						enums[index] = new ProgressiveEnumeration(firstKey, lastKey, batchSize, maxMessages, new SingleEnumerationFactory((InternalAPI) apis.nextElement()));
					} catch (Exception e) {
						enums[index] = null;
					}
				}
			}

			// Preloads the first record from every source so that hasMoreElements is correct
			// before the first nextElement call.
			advance();
		}

		private void advance() {
			nextAPI = -1;
			for (int index = 0; index < msgs.length; index++) {
				// if we're out, fetch the next one. If there's none, just don't do anything.
				if ((msgs[index] == null) && (enums[index] != null) && enums[index].hasMoreElements()) {
					msgs[index] = (MessageRecord) enums[index].nextElement();
				}

				// sets the index which is next.
				if ((msgs[index] != null) && ((nextAPI < 0) || (msgs[index].getKey() < msgs[nextAPI].getKey()))) {
					nextAPI = index;
				}
			}
		}

		public boolean hasMoreElements() {
			// Stops when every source is drained or maxMessages records have been returned,
			// whichever comes first.
			return (nextAPI >= 0) && (count > 0);
		}

		public Object nextElement() throws NoSuchElementException {
			if (!hasMoreElements()) {
				throw new NoSuchElementException();
			}
			count--;
			MessageRecord retValue = msgs[nextAPI];
			// Clears the slot before advancing so that this source is asked for its next record.
			msgs[nextAPI] = null;
			advance();
			return retValue;
		}
	}

	/**
	 * This class provides an enumeration factory for a single API.
	 */
	private class SingleEnumerationFactory implements EnumerationFactory {

		private InternalAPI api = null;

		public SingleEnumerationFactory(InternalAPI api) {
			this.api = api;
		}

		public Enumeration createEnumeration(long firstKey, long lastKey, int maxRecords) {
			try {
				return api.getIncomingMessages(firstKey, lastKey, maxRecords);
			} catch (Exception e) {
				return null;
			}
		}

		public long getKey(Object o) {
			return ((MessageRecord) o).getKey();
		}
	}

	/**
	 * This method is used by external client to obtain the state of each session.
	 */
	public Hashtable getStates() throws FIXException {
		// Works on a copy so that sessions added during the scan do not disturb the enumeration.
		Hashtable xlist = (Hashtable) list.clone();
		Hashtable result = new Hashtable();

		String sessionID = null;
		InternalAPI api = null;

		Enumeration e = xlist.keys();
		while (e.hasMoreElements()) {
			sessionID = (String) e.nextElement();
			api = (InternalAPI) xlist.get(sessionID);
			result.put(sessionID, new Integer(api.getState()));
		}
		if (this == pool) {
			Map appPool = Main.getReadOnlyPool();
			Iterator entries = appPool.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry entry = (Map.Entry) entries.next();
				String appName = (String) entry.getKey();
				APPInterface app = (APPInterface) entry.getValue();
				// Application states are offset by 200 to tell them apart from session states in
				// the same table.
				result.put(appName, new Integer(app.getState() + 200));
			}
			appPool = InternalFixEngineFactory.getReadOnlyPool();
			entries = appPool.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry entry = (Map.Entry) entries.next();
				String appName = (String) entry.getKey();
				// Managed engines are offset by 100 and never replace an entry that already exists
				// under the same name.
				if (!result.containsKey(appName)) {
					ManagedAPI app = (ManagedAPI) entry.getValue();
					result.put(appName, new Integer(app.getState() + 100));
				}
			}

		}
		return result;
	}

	/**
	 * This method is used to retrieve the information of all APIs from the list.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer(sessionID);

		result.append(": ");
		Enumeration e = list.elements();
		while (e.hasMoreElements()) {
			result.append("[").append(((InternalAPI) e.nextElement()).toString()).append("] ");
		}

		return result.toString();
	}

	/**
	 * Parameter names passed to MultiConfig.isDifferentByToRemoveList when deciding whether a
	 * session must be reloaded.
	 */
	public static final List applParams = new ArrayList();

	static {
		applParams.add("RMI_HOST");
		applParams.add("RMI_PORT");

		applParams.add("APPLICATION_NAME");
		applParams.add("APPLICATION_TYPE");
		applParams.add("REMOTE_API_MODE");

		applParams.add("FILTER_IDS");
		applParams.add("FILTER_MT");

		applParams.add("MAX_RTRV_MESSAGES");

		applParams.add("MAX_QUEUE_SIZE");
		applParams.add("MIN_QUEUE_SIZE");

		applParams.add("REMOTE_MAIN_HOST");
		applParams.add("REMOTE_MAIN_PORT");
		applParams.add("REMOTE_ALTERNATE_HOST");
		applParams.add("REMOTE_ALTERNATE_PORT");
		applParams.add("REMOTE_RETRY_COUNT");
		applParams.add("UPDATE_INTERVAL");

		applParams.add("MQ_VENDOR");
		applParams.add("MQ_QUEUE_NAME");
		applParams.add("MQ_RECEIVE_INTERVAL");
		applParams.add("MQ_REOPEN_QUEUE_INTERVAL");
		applParams.add("MQ_HOST_NAME");
		applParams.add("MQ_CHANNEL");
		applParams.add("MQ_TCP_IP_PORT");
		applParams.add("MQ_QMANAGER_NAME");

		applParams.add("MQ_REJECT_VENDOR");
		applParams.add("MQ_REJECT_QUEUE_NAME");
		applParams.add("MQ_REJECT_RECEIVE_INTERVAL");
		applParams.add("MQ_REJECT_REOPEN_QUEUE_INTERVAL");
		applParams.add("MQ_REJECT_HOST_NAME");
		applParams.add("MQ_REJECT_CHANNEL");
		applParams.add("MQ_REJECT_TCP_IP_PORT");
		applParams.add("MQ_REJECT_QMANAGER_NAME");
	}

	private boolean isDifferent(Properties param1, Properties param2) {
		return MultiConfig.isDifferentByToRemoveList(applParams, param1, param2);
	}

	private boolean haveVersion(Properties params) {
		// A set counts as defining a session only if the key FIX_VERSION is present, whatever its
		// value.
		return params.keySet().contains("FIX_VERSION");
	}

}
