/*
 * Builds the layered engine API for one FIX session from its Properties and keeps the latest
 * engine per session id in a static pool. createFixEngine uses a RemoteAPIClient base when
 * REMOTE_API_MODE is CLIENT and a MultiAPI base otherwise. It wraps the base in FilterAPI
 * (MultiAPI base only) and then FormattedAPI, each only when required, and hands the chain plus a
 * persistent sequence store to ManagedAPIImpl. createFixEngineServer wraps a MultiAPI (plus
 * optional filter) in a RemoteAPIServer instead. Both register an engine name with KillablesList
 * during construction and clear it in a finally block, so the name is removed even when
 * construction throws.
 */
package com.caldalix.cs.fix.fixgateway.api;

import com.caldalix.cs.fix.fixgateway.api.rapi.RemoteAPIClient;
import com.caldalix.cs.fix.fixgateway.api.rapi.RemoteAPIServer;
import com.caldalix.cs.fix.fixgateway.dbs.DataStoreFactory;
import com.caldalix.cs.fix.fixgateway.dbs.PersistentSeqStore;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class InternalFixEngineFactory {
	/**
	 * Maps each session id from SessionID.calc to the last ManagedAPI built for it; Hashtable
	 * synchronizes each single get, put or remove.
	 */
	private static Hashtable pool = new Hashtable();

	/**
	 * An unmodifiable view rather than a copy, so readers see later puts and removes on pool but
	 * cannot change it.
	 */
	private static Map readOnlyPool = Collections.unmodifiableMap(pool);

	static Map getReadOnlyPool() {
		return readOnlyPool;
	}

	/**
	 * Called after addFilterAPI in the normal path, so when both apply FormattedAPI is the
	 * outermost layer and sees calls before the filter.
	 */
	private static InternalAPI addFormattedAPI(InternalAPI api, Properties parameters)
			throws FIXException {
		if (FormattedAPI.isRequired(parameters))
			return new FormattedAPI(parameters, api);
		return api;
	}

	private static InternalAPI addFilterAPI(InternalAPI api, Properties parameters)
			throws FIXException {
		if (FilterAPI.isRequired(parameters))
			return new FilterAPI(parameters, api);
		return api;
	}

	private static ManagedAPI createFixEngineClient(Properties parameters, LogFactory mainLog,
			LogFactory log, PersistentSeqStore persistentSeq) throws Exception {
		InternalAPI api = new RemoteAPIClient(parameters, log);
		api = addFormattedAPI(api, parameters);
		return new ManagedAPIImpl(api, persistentSeq, parameters, log);
	}

	private static ManagedAPI createFixEngineNormal(Properties parameters, LogFactory mainLog,
			LogFactory log, PersistentSeqStore persistentSeq) throws Exception {
		// Layering order is MultiAPI, then FilterAPI, then FormattedAPI on the outside.
		InternalAPI api = new MultiAPI(parameters, log);
		api = addFilterAPI(api, parameters);
		api = addFormattedAPI(api, parameters);
		return new ManagedAPIImpl(api, persistentSeq, parameters, log);

	}

	public static RemoteAPIServer createFixEngineServer(Properties parameters, String tagName,
			LogFactory mainLog, LogFactory log) throws Exception {
		MultiAPI.pool(parameters, mainLog);
		KillablesList.setEngineName(SessionID.calc(parameters));
		try {
			InternalAPI api = new MultiAPI(parameters, log);
			KillablesList.setEngineName(SessionID.calc(parameters));
			api = addFilterAPI(api, parameters);
			return new RemoteAPIServer(parameters, api, tagName);
		} finally {
			KillablesList.remove();
		}
	}

	public static ManagedAPI createFixEngine(Properties parameters, LogFactory mainLog, LogFactory log)
			throws Exception {
		ManagedAPI result = null;
		String sessionID = SessionID.calc(parameters);
		String remoteApiMode = parameters.getProperty("REMOTE_API_MODE", "");
		// The sequence store name falls back to the session id when PERSISTENT_NAME is absent; the
		// store is created before the try, so a failure here leaves KillablesList untouched.
		String persistentName = parameters.getProperty("PERSISTENT_NAME", sessionID);
		PersistentSeqStore persistentSeq = DataStoreFactory.createPersistentSeq(parameters,
				persistentName);
		try {
			// A null log gets a new per-session LogFactory, and a null mainLog reuses it;
			// Main.setLog keeps it only if Main has no log yet.
			if (log == null) {
				log = new LogFactory(SessionID.calc(parameters), parameters);
			}
			if (mainLog == null) {
				mainLog = log;
				Main.setLog(log);
			}
			// An earlier engine for the same session id is taken out of the pool, and the new one
			// is stored under that key at the end.
			result = (ManagedAPI) pool.get(sessionID);
			if (result != null) {
				pool.remove(sessionID);
			}
			KillablesList.setEngineName(sessionID);
			// The match ignores case; any other value, including the empty default, builds the
			// local MultiAPI chain.
			if (remoteApiMode.equalsIgnoreCase("CLIENT")) {
				result = createFixEngineClient(parameters, mainLog, log, persistentSeq);
			} else {
				result = createFixEngineNormal(parameters, mainLog, log, persistentSeq);
			}
			pool.put(sessionID, result);

		} finally {
			KillablesList.remove();
		}
		return result;

	}
}
