package com.caldalix.cs.fix.fixgateway.dbs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * This class is going to contain all 
 * common methods that we need for jdbc operations 
 * This includes threadsafe sycnhronized methods
 */
public abstract class JDBCActions {


	/**
	 * This method will add the necessary table to the database
	 * and will do so in a specific way to provide a table structure
	*/
    protected abstract void createTable(String dataName, Connection jdbCon)throws DBSException;

	protected String tableName = null;

	private String conStr = null;
	private String driver = null;
	private String user = null;
	private String password = null;
	private int maxConnections = 0;
		
	/**
	 * This pool size is used when JDBC_POOL_SIZE is not set. A value that is not a number throws
	 * NumberFormatException.
	 */
	private static int DEFAULT_MAX_CONNECTIONS = 10;

	public JDBCActions(String table, Properties conProps) throws DBSException
	{
		driver = conProps.getProperty("JDBC_DRIVER");	
		conStr = conProps.getProperty("JDBC_CONNECTION");
		user = conProps.getProperty("JDBC_USERNAME");
		password = conProps.getProperty("JDBC_PASSWORD");
		String stringMaxCon = conProps.getProperty("JDBC_POOL_SIZE");
		maxConnections = stringMaxCon == null ?
			DEFAULT_MAX_CONNECTIONS :
			Integer.parseInt(stringMaxCon);
		
		user = (user == null ? "" : user );
		password = (password == null ? "" : password );
		// The table name is stored in upper case, so names that differ only in case refer to the
		// same table. Characters a table name can't hold ("&", which joins store names) become "_".
		tableName = table.toUpperCase().replaceAll("\\W", "_");

		// The constructor opens the store at once, so building it needs a working connection and
		// may create the table.
		open();
	}

    private boolean tableExists(String table, Connection jdbCon) throws DBSException
    {
    	ResultSet rs = null;
        Statement stat = null;

        try {
            // An existing table is detected only by whether a full SELECT succeeds. Any query
            // failure is taken to mean the table is missing, and the table is then created.
            String sqlStatement = "SELECT * FROM "+ table;
            stat = jdbCon.createStatement();

        	try{
				//if this does not throw an exception then it exists!
                rs = stat.executeQuery(sqlStatement);
        	} catch (SQLException e) {
                return false;
        	}

		} catch (SQLException se) {
        	//could not create a statement throw exception
            throw new DBSException("Could not create a statement in JDBC connection.",se);
		} finally {
			try {
                if (rs != null)
				   rs.close();
			} catch (SQLException e) {}
			try {
                if (stat != null)
				   stat.close();
			} catch (SQLException e) {}
		} 

		//otherwise it did not throw and exception therefore exists:
        return true;
    }
		
	public synchronized void close() throws DBSException {}
	
	public synchronized void open() throws DBSException
	{
        Connection jdbCon = null;
		try
		{
			// - try log on
			jdbCon = getConn();

			//check that the table exists
    		if (!tableExists(tableName,jdbCon))
    		{
				// create the table
        		createTable(tableName,jdbCon);
            }
        } finally {
            // The connection goes back to the pool even when the check or the table creation
            // throws.
            releaseConn(jdbCon);
		}
	} 

    /**
     * Closes the given connection and creates a new one in its place.
     * Without a connection, one is taken from the pool.
     *
     * @return Connection the new open database connection
     */
    protected Connection reopen(Connection jdbCon) throws DBSException
    {
        // The replacement connection is built straight from the driver settings and does not
        // change the pool count.
        return JDBCConnectionFactory.regetConnection(jdbCon, driver, conStr, user, password,maxConnections);
    }

    /**
	 * This method will get a connection from the factory based on the driver, connection string and user
	*/
	protected Connection getConn() throws DBSException
	{
        return JDBCConnectionFactory.getConnection(driver, conStr, user, password,maxConnections);
	}


	/**
	 * This method will release connection if needed
	 */
	protected void releaseConn(Connection connection) throws DBSException
	{
        if(connection != null)
            JDBCConnectionFactory.releaseConnection(connection, conStr, user);
	}
}
