package com.caldalix.cs.fix.fixgateway.ptp;

import com.caldalix.cs.fix.fixgateway.utl.RerunnableThread;
import com.caldalix.cs.fix.fixgateway.utl.ResetableTimer;

/**
 * PTP HANDLER HANDLES A PTP WITH A THREAD OF OPERATIONS IN BACKGROUND. AND EVENTS NOTIFY THE RESULT OF ASYNCHRONOUS
 * ACTION TO LISTENERS.
 * 
 */
public class PTPHandler
{
	/**
	 * Reason codes passed to handlePTPStateChanged.
	 */
	public static final int BY_REQUEST			= 0;
	public static final int SEND_FAILED			= 1;
	public static final int RECEIVE_FAILED		= 2;
	public static final int OPEN_FAILED			= 3;
	public static final int RECEIVING_TIMEOUT	= 4;
	public static final int SENDING_TIMEOUT		= 5;
	public static final int UNAUTHORIZED		= 6;

	private boolean isKilled = false;
	private PTPConnection connection = null;
	private Thread backgroundThread = null;
	private PTPListener ptpListener = null;
	private ResetableTimer messageReceivingTimer = null;	//last message received time
	private ResetableTimer messageSendingTimer = null;		//last message sending time
	private boolean alreadyClosed = false;					//re-entrance guard for this.close()
	private volatile int yieldCount = 0;
	/**
	 * The receive loop yields after every yieldFinal+1 messages; also passed to the sending timer.
	 */
	private final static int yieldFinal = 10;
	private int heartBeatFactor;
	
	//Sets the listener of timeouts and terminations
	private void setPTPListener(PTPListener ptpListener) throws PTPException {
		if( ptpListener != null ) {
			this.ptpListener = ptpListener;
		}
		else{
			throw new PTPException("Null Value set for PTP listener");
		}
	}
	
	/**
	 * The sending timer fires heartBeatFactor times per sendingTimeout, for example 30 and 3 give
	 * 10; a heartBeatFactor of zero throws ArithmeticException.
	 */
	public PTPHandler(PTPConnection ptpConnection, PTPListener ptpListn, int receivingTimeout, int sendingTimeout, int heartBeatFactor)
			throws PTPException
	{
		this.connection = ptpConnection;
		this.heartBeatFactor = heartBeatFactor;
		setPTPListener(ptpListn);
		messageReceivingTimer = new ResetableTimer(new Runnable() {
			public void run() {
				ptpListener.handlePTPReceivedTimeout();
			}
		}
		, receivingTimeout
		, true
		);
		messageSendingTimer = new ResetableTimer(new Runnable() {
			public void run() {
				ptpListener.handlePTPSendTimeout();
			}
		}
		, sendingTimeout/heartBeatFactor
		, true
		, yieldFinal
		);
	}
	
	public synchronized void setMessageTimers( long recvTime, long sendTime ){
		this.messageReceivingTimer.reset(recvTime, true);
		// Uses the same heartBeatFactor division as the constructor.
		this.messageSendingTimer.reset( sendTime/heartBeatFactor, true );
	}
	
	public void requestOpen() {
		// Clears the one-close-per-connect guard so the coming connection can be closed again.
		this.alreadyClosed = false;
		// The thread is built once and reused; each call restarts the same task.
		if ( backgroundThread == null ) {
			backgroundThread = new BackgroundThread(new Runnable() {
				public void run() {					
					ptpListener.handlePTPStateChanged(PTPConnection.CONNECTING, PTPHandler.BY_REQUEST, null);
					try {
						//Opening the connection. All blocking operations are on this call until connected.
						connection.open();
					}
					catch( PTPUnauthorizedException pe ) {
						// After an unauthorized connection no close is done here; the state check
						// below decides whether to continue.
						ptpListener.handlePTPUnauthorizedConnection( pe.toString() );
					}
					catch (Exception e) {
						close(PTPHandler.OPEN_FAILED, e);
					}
					//to go further if the connection is open and handle it
					synchronized( PTPHandler.this ){
						// Stops here when open failed or the connection was closed meanwhile.
						if( connection.getState() == PTPConnection.CLOSED ) return;
						messageReceivingTimer.start();
						messageSendingTimer.start();
					}
					ptpListener.handlePTPStateChanged(connection.getState(), PTPHandler.BY_REQUEST, null);
					try {
						//Loop for receiving messages
						while ( connection.getState() == PTPConnection.OPEN && !isKilled ) {
							//to set connection not timed out. this test does not assure but there is not alternate way
							synchronized( PTPHandler.this ){
								// Rechecked under the lock so the timer is not reset after close
								// stopped it.
								if( connection.getState() == PTPConnection.OPEN ) {
									messageReceivingTimer.reset();
								}
							}
							ptpListener.handlePTPMessageReceived(connection.recvMessage());
							if ( yieldCount++ > yieldFinal ){
								yieldCount = 0;//reset yieldCount counter								
								Thread.yield(); //give the chance to other waiting threads
							}
						}//end of while
					}
					catch (Exception e) {
						close(PTPHandler.RECEIVE_FAILED, e);
					}
				}
			});
		}
		backgroundThread.start();
	}
	
	public void sendMessage( String message ) throws PTPException {
		try {
			connection.sendMessage( message );
		} catch ( PTPException e ) {
			// Closes before rethrowing, so the listener sees SEND_FAILED before the caller gets
			// the exception.
			this.close( PTPHandler.SEND_FAILED, e );
			throw e;
		}
		synchronized( PTPHandler.this ){
			if( connection.getState() == PTPConnection.OPEN ) {
				messageSendingTimer.reset();
			}
		}		
	} 
	
	public void close() {
		this.close( BY_REQUEST, null );
	} 
	
	public void closeUnauthorizedConnection() {
		this.close( UNAUTHORIZED, null );
	} 
	
	/**
	 * Only the first call after each open closes and notifies; later calls return at once.
	 */
	private void close( int reason, Exception e ) {
		// re-entrance control.... 1 close per connect...
		synchronized( this ){
			if ( alreadyClosed ) return;
			alreadyClosed = true;
			messageSendingTimer.stop();
			messageReceivingTimer.stop();
		}
		
		try {
			// Close errors are ignored, and the listener is notified even if close fails.
			connection.close();
		} catch (Exception ex) {
		}
		finally {
			ptpListener.handlePTPStateChanged(connection.getState(), reason, e);
		}
	}

	public int getState(){
		return connection.getState();
	}
	
	public String toString(){
		return connection.toString();
	}

	private class BackgroundThread extends RerunnableThread {
		
		public BackgroundThread( Runnable task ) {
			super( task );
		}

		/**
		 * Closes first so a receive blocked on the connection is released before the flag and
		 * thread kill.
		 */
		public void kill() {
			close();
			isKilled = true;
			super.kill();
		}
	}
	
}
