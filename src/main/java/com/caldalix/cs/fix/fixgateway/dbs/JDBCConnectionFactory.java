/*
 * Pools JDBC connections per database URL and user, with a cap on how many are created per pool.
 * getConnection makes a new connection while the pool has no idle one and is under its cap, and
 * otherwise takes an idle one, waiting until one is released; releaseConnection returns a
 * connection to its pool. The key is the URL and user in upper case, so the password plays no part
 * in choosing a pool. A failed connection attempt gives back the slot it had reserved.
 */
package com.caldalix.cs.fix.fixgateway.dbs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.LinkedList;

public final  class JDBCConnectionFactory 
{
    /**
     * Maps each pool key to its ConnectionsList; entries are added on first use and never removed
     * here.
     */
    private static Hashtable connectionPool = new Hashtable();
    
	/**
	 * Example: url abc and user def give the key ABC:DEF, which is the same key as for url ABC and
	 * user Def.
	 */
	private static String getConnectString(String connection,String user)
	{
		return new String(connection.toUpperCase()+":"+user.toUpperCase());
	}

    /**
     * A pool for this key must already exist, as made by getConnection; the connection joins the
     * idle list and wakes one waiting caller.
     */
    public static void releaseConnection(Connection connection, String url, String user)
    {
        String connectionStr = getConnectString(url,user);
        ConnectionsList list = (ConnectionsList)connectionPool.get(connectionStr);
        list.release(connection);
    }

    public static Connection getConnection(String driver, String url, String user, String password,int maxSize)
	throws DBSException 
	{
        String connectionStr = getConnectString(url,user);
        ConnectionsList list = null;

        // Locking the whole map makes the look-up and insert one step, so two threads cannot each
        // create a separate list for the same key.
        synchronized (connectionPool) {
            list = (ConnectionsList)connectionPool.get(connectionStr);
            if (list == null)
            {
                list = new ConnectionsList();
                connectionPool.put(connectionStr,list);
            }
        }

        // notifyNew reserves a slot when true, and the connection is then made outside the lock so
        // a slow connect does not block other callers of this pool; when false, get may block, and
        // its wait releases the list's monitor so release can still add a connection.
        synchronized(list)
        {
            if(!list.notifyNew(maxSize))
            {
                return list.get();
            }
        }

        return createJdbCon(driver, url, user, password );
	}

    /**
     * Replaces a connection without touching the pool's count, since the replacement takes the old
     * one's slot; with no connection given it behaves as getConnection.
     */
    public static Connection regetConnection(Connection connection, String driver, String url, String user, String password,int maxSize)
        throws DBSException
    {
        if (connection == null)
            return getConnection(driver, url, user, password, maxSize);

        try {
            connection.close();// just in case not done
        } catch (java.sql.SQLException e) {
            // ignore for the moment
        }

        return  createJdbCon(driver, url, user, password);
    }

    private static Connection createJdbCon(String driver, String url, String user, String password)
    throws DBSException
	{
    	Connection jdbCon = null;
    	// try loading the drivers
		try
		{
        	Class.forName(driver);
		}
		catch (ClassNotFoundException Cnf)
		{
            // notifyBad gives back the slot that notifyNew counted before this attempt.
            notifyBad(url,user);
        	throw new DBSException("Database driver " + driver + " not found. Check the settings file.");
		}

    	try
    	{
        	// - connect
        	jdbCon = DriverManager.getConnection(url, user, password);
    	}
		catch (SQLException ex)
		{
            notifyBad(url,user);
        	throw new DBSException("Can't create connection with details:" + url + " : " + user,  ex);
		}
    	return jdbCon;
    }

    private static void notifyBad(String url, String user)
    {
        ((ConnectionsList)connectionPool.get(getConnectString(url,user))).notifyBad();
    }

    /**
     * Holds the idle connections of one pool and the number created under its key, guarded by its
     * own monitor.
     */
    private static class ConnectionsList
    {
        private LinkedList list = new LinkedList();
        
        /**
         * Number of connections created for this pool and not given back through notifyBad,
         * whether idle or in use.
         */
        private int count = 0;
        
        /**
         * Starts at 1 and only grows to the largest maxSize seen, so a later, smaller maxSize does
         * not lower the cap.
         */
        private int maxCount = 1;

        public synchronized void release(Connection conn)
        {
            list.add(conn);
            notify();
        }

        public synchronized Connection get()
        {
            // The loop waits again if it wakes with the list still empty, and an interrupt does
            // not end the wait.
            while(list.isEmpty())
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                }
            }
            return (Connection)list.remove(0);
        }

        /**
         * Example: with maxCount 10, count 10 and no idle connection, the result is false and the
         * caller waits; with an idle connection the result is false even when count is below the
         * cap, so the idle one is reused.
         */
        public synchronized boolean notifyNew(int newMax)
        {
            if(newMax > maxCount)
            {
                maxCount = newMax;
            }

            if(list.isEmpty() && count < maxCount)
            {
                count++;
                return true;
            }
            else
            {
                return false;
            }
        }

        public synchronized void notifyBad()
        {
            count--;
        }
    }
}
