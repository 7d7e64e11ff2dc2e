/*
 * Wraps another InternalAPI and passes each request straight through to it, while standing between
 * that API and its own listeners. The constructor attaches this object to the wrapped API, so that
 * API's state, message and error events arrive in the handle methods. Each handle method
 * rebroadcasts the event to every listener registered here. Subclasses override single calls or
 * events to filter or reshape them, and decorators can be stacked. kill tears the chain down from
 * the outside in, but only once no listener remains.
 */
package com.caldalix.cs.fix.fixgateway.api;

import com.caldalix.cs.fix.fixgateway.utl.Killable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

class DecoratorAPI implements InternalAPI, APIListener, Killable
{
    /**
     * Listeners registered on this decorator; the Vector keeps insertion order, so events reach
     * listeners in the order they attached, and attach refuses null and duplicates.
     */
    private Vector apiListeners = new Vector(5, 5);

    private com.caldalix.cs.fix.fixgateway.api.InternalAPI api = null;

    public DecoratorAPI( com.caldalix.cs.fix.fixgateway.api.InternalAPI api ) throws FIXException
    {
        this.api = api;

        // This registration is what routes the wrapped API's events into the handle methods below,
        // so it must happen before any event can be rebroadcast.
        api.attach(this);
    }

    public void kill()
    {
        // While any listener is still attached, kill does nothing, so a decorator shared by
        // several listeners stays up until the last one detaches.
        if ( !apiListeners.isEmpty() )
        {
            return;
        }

        try
        {
            // Detaching comes first because a wrapped DecoratorAPI's own kill returns early while
            // this object is still in its listener list.
            api.detach(this);
        }
        catch ( FIXException e )
        {
            /* detach failure is ignored */
        }

        // A wrapped decorator then runs its own kill, so the teardown cascades down the chain as
        // long as each level has no other listeners.
        if ( api instanceof Killable )
        {
            ((Killable) api).kill();
        }
    }


    public void newAPI( Properties params ) throws FIXException
    {
        // Only a MultiAPI accepts new parameters here; for any other wrapped API just the attach
        // below runs.
        if ( api instanceof MultiAPI )
        {
            ((MultiAPI) api).newAPI(params, null);
        }

        api.attach(this);
    }


    /*
       Begin - InternalAPI implementation
    */

    //
    // attach, detach: these 2 methods are used by apiListeners, not by the decorated APIs, hence
    // we simply store/remove apiListener
    //

    public void attach( APIListener apiListener ) throws FIXException
    {
        // A listener already present is not added again, so it receives each event once.
        if ( (apiListener != null) && !apiListeners.contains(apiListener) )
        {
            apiListeners.add(apiListener);
        }
    }


    public void detach( APIListener apiListener ) throws FIXException
    {
        if ( apiListener != null )
        {
            apiListeners.remove(apiListener);
        }
    }


    public void controlCommand( String fixCommand ) throws FIXException
    {
        api.controlCommand(fixCommand);
    }


    public void sendMessage( String message ) throws FIXException
    {
        api.sendMessage(message);
    }


    public FixStatus getStatus( String sessionID ) throws FIXException
    {
        return api.getStatus(sessionID);
    }


    public int getState()
    {
        return api.getState();
    }


    public Enumeration getIncomingMessages( long from, long to, int count ) throws FIXException
    {
        return api.getIncomingMessages(from, to, count);
    }


    public MessageRecord getRejectedMessageInternal( MessageRecord rejectMsg ) throws FIXException
    {
        return api.getRejectedMessageInternal(rejectMsg);
    }


    public void putLogLine( String logLine, int level ) throws FIXException
    {
        api.putLogLine(logLine, level);
    }

    /*
    End - InternalAPI implementation
   */

    /*
        Begin - APIListener implementation
     */

    //
    // these 3 methods are called by the decorated APIs that have attached this object to them.
    // the event is then broadcasted to all apiListeners
    //

    public void handleStateChanged( String sessionID, int newState, int oldState, int reason, String text )
    {
        Iterator iterator = apiListeners.iterator();
        while( iterator.hasNext() )
        {
            ((APIListener) iterator.next()).handleStateChanged(sessionID, newState, oldState, reason, text);
        }
    }


    public void handleMessageReceived( MessageHandle message ) throws Exception
    {
        Iterator iterator = apiListeners.iterator();
        // An exception thrown by one listener ends the loop, so listeners after it miss that
        // message and the caller receives the exception.
        while ( iterator.hasNext() )
        {
            ((APIListener) iterator.next()).handleMessageReceived(message);
        }
    }


    public void handleAsyncError( String sessionID, int errCode, String errDescr, Exception errObject )
    {
        Iterator iterator = apiListeners.iterator();
        while ( iterator.hasNext() )
        {
             ((APIListener) iterator.next()).handleAsyncError(sessionID, errCode, errDescr, errObject);
        }
    }

    /*
        End - APIListener implementation
     */

    public java.util.Hashtable getStates() throws FIXException
    {
        return api.getStates();
    }

    /**
     * Returns decorated api's toString()
     * <p/>
     * Decorators should override it to add some other decoration information
     */
    public String toString()
    {
        return api.toString();
    }

}
