package com.caldalix.cs.fix.fixgateway.ses;

import com.caldalix.cs.fix.fixgateway.utl.ResetableTimer;

/**
 * Singleton state for a logged-in session; it forbids sync connection and outgoing sequence reset,
 * and runs a repeating timer that drops back to Open on expiry.
 */
class PostLoginState extends OpenState {

	private static FixState instance = null;

	/**
	 * Retrieve the single PostLogin state instance. 
	 * 
	 * @return The unique instance of the class.
	 */
	public static FixState getState() { 

		// Lazy creation is unsynchronized, so two threads calling first at once could each build
		// an instance.
		if (instance == null) {
			instance = new PostLoginState(); 
		}
		return instance; 
	}


	
	/**
	 * Not possible to establish a new connection being in PostLogin state.
	 */
	public void handleAPISyncConnection(FixSession fixSession) throws Exception	{
		throw new SESException("API sync connection request not possible in PostLogin state. ", SESException.ACTION_NOT_PERMITTED_CURRENT_STATE);
	}


	/**
	 * Not possible to reset the outgoing sequence number being in PostLogin state.
	 */
	public void handleAPIResetOutgoingSeqNum(FixSession fixSession, int newOutSeqNum) throws Exception	{
		throw new SESException("API reset outgoing sequence number request not possible in PostLogin state. ", SESException.ACTION_NOT_PERMITTED_CURRENT_STATE);
	}

	/**
	 * Return the formatted state name.
	 * 
	 * @return State name.
	 */
	public String toString() {
		return "PostLogin";
	}

	/**
	 * Numeric code reported for this state; each state class returns its own value.
	 */
	public int getFixStateCode() {
		return 1;
	}

	/**
	 * Do necessary stuff when entering the state. Set the reconnect counter to -1
	 * and start PostLogin timer.
	 * 
	 * @param oldState
	 * @param reasonCode
	 * @throws Exception
	 */
	public void initFixState(final FixSession fixSession, FixState oldState, int reasonCode) throws Exception {
		// Reset any reconnection activity, changing to the PostLogin state
		// indicates that we are connected and logged in.
		fixSession.resetReconnect(-1);

		// The reconnect counter is reset before the superclass entry work runs.
		super.initFixState(fixSession, oldState, reasonCode);

		// The timer is built once per session and reused on every later entry; only start and stop
		// are called afterwards.
		if (fixSession.postLoginTimer == null) {
			fixSession.postLoginTimer = new ResetableTimer(new Runnable() {
								
				public void run() {	
					// Locks the session so the timeout state change cannot interleave with other
					// work on the same session.
					synchronized (fixSession) {
						try {
							if (fixSession.logonAcceptor) {
								// The reason code passed to Open differs by role: 1 when this side
								// accepted the logon, 0 otherwise.
								fixSession.changeState(OpenState.getState(), " PostLogin timeout", 1);
							} else {
								fixSession.changeState(OpenState.getState(), " PostLogin timeout", 0);
							}
						} catch (Exception e) {
							// The timer thread has no caller to throw to, so failures go to the
							// session's async error path.
							fixSession.handleASyncException("Exception while changing to Open state from PostLogin state.", e);
						}							
					}
				}
			}
				
			, fixSession.postLoginTimeout, true /*repeat*/);
		}
		
		fixSession.postLoginTimer.start();
	}

	
	/**
	 * Assumes initFixState ran first; if the timer was never created this throws
	 * NullPointerException.
	 */
	public void finishFixState(FixSession fixSession, FixState newState, int reasonCode) throws Exception {
		fixSession.postLoginTimer.stop();
	}
}
