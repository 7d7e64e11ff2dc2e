package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.utl.JDBCUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

/**
 * JDBC implementation of a method for accessing persistent sequence number
 * data.
 */
public class JDBCPersistentSeq extends JDBCActions implements
	PersistentSeqStore {

    public JDBCPersistentSeq(String table, Properties conProps)
	    throws DBSException {
	super(table, conProps);
    }

    /**
     * This method creates the tables required for this particular DBS
     * implementation. This is overridden from the JDBCActions class.
     * 
     * @param table
     *                The name of the table to create.
     * @param jdbCon
     *                A connection to the database.
     */
    protected void createTable(String table, Connection jdbCon)
	    throws DBSException {
	// The statement is shared by both DDL steps and closed once in the finally block; a close
	// failure is ignored so it cannot mask the original error.
	Statement stat = null;

	try {
	    String varchar = JDBCUtils.getJavaSqlType(jdbCon, Types.VARCHAR,
		    40);

	    // DATA_VALUE is 25 characters wide, which holds the decimal text of any int or long,
	    // including the sign.
	    String sqlStatement = "CREATE TABLE " + table + " ( DATA_NAME "
		    + varchar + "(40), DATA_VALUE " + varchar + "(25))";

	    stat = jdbCon.createStatement();
	    stat.executeUpdate(sqlStatement);

	    System.out.println("Created Table [ " + table + " ]");

	    // The unique index on DATA_NAME is what lets setValue treat an update count of zero as "no
	    // row yet" and insert exactly one row per name.
	    sqlStatement = "CREATE UNIQUE INDEX " + table + "_X ON " + table
		    + "(DATA_NAME)";

	    stat.executeUpdate(sqlStatement);
	    System.out.println("Created Index [ DATA_NAME ]");
	} catch (Exception e) {
	    throw new DBSException("Could not create table " + table, e);
	} finally {
	    try {
		if (stat != null) {
		    stat.close();
		}
	    } catch (SQLException se) {
	    }
	}
    }

    /**
     * Private helper method to set a persistent value. Updates the existing
     * row, or inserts a new one if none exists.
     * 
     * @param dataName
     *                The name of the value to set.
     * @param dataValue
     *                The value to store.
     * @param firstTime
     *                Indicates whether this is our first attempt at
     *                setting the data. (Used internally)
     * @param jdbCon
     *                A JDBC connection that may be passed from a called
     *                method.
     * 
     * @throws DBSException
     */
    private void setValue(String dataName, String dataValue,
	    boolean firstTime, Connection jdbCon) throws DBSException {

	// Only the outermost call takes a pooled connection; the retry reuses the reopened one passed
	// in, and only the outermost call releases it.
	if (firstTime)
	    jdbCon = getConn();
	PreparedStatement setStatement = null;
	PreparedStatement updStatement = null;

	try {
	    int numRows = 0;

	    updStatement = jdbCon.prepareStatement("UPDATE  " + tableName
		    + " SET DATA_VALUE = ?" + " WHERE DATA_NAME = ?");

	    updStatement.setString(1, dataValue);
	    updStatement.setString(2, dataName);

	    // Update first, then insert only if no row matched. Two writers racing on a new name can
	    // both see zero rows; the unique index then fails the second insert, which goes through
	    // the retry path.
	    numRows = updStatement.executeUpdate();

	    if (numRows == 0) {
		setStatement = jdbCon.prepareStatement("INSERT INTO "
			+ tableName + " VALUES( ?, ? )");

		setStatement.setString(1, dataName);
		setStatement.setString(2, dataValue);

		setStatement.executeUpdate();
	    }
	} catch (Exception e) {
	    if (firstTime) {
		// A failure on the first attempt is taken to be a dropped connection: reopen once and
		// retry with firstTime false, so the recursion is at most one level deep.
		jdbCon = reopen(jdbCon);
		setValue(dataName, dataValue, false, jdbCon);
		return;
	    }
	    throw new DBSException("Could not set Persistent data : " + e, e);
	} finally {
	    try {
		if (updStatement != null)
		    updStatement.close();
	    } catch (SQLException se) {
	    }

	    try {
		if (setStatement != null)
		    setStatement.close();
	    } catch (SQLException se) {
	    }

	    if (firstTime)
		releaseConn(jdbCon);
	}
    }

    /**
     * Private helper method to get a persistent value.
     * 
     * @param dataName
     *                The name of the sequence number to get.
     * @param firstTime
     *                Indicates whether this is our first attempt at
     *                getting the data. (Used internally)
     * @param jdbCon
     *                A JDBC connection that may be passed from a called
     *                method.
     * @return The value associated with the sequence.
     * 
     * @throws DBSException
     */
    private String getValue(String dataName, boolean firstTime,
	    Connection jdbCon) throws DBSException {

	// Same connection ownership as setValue: acquired and released only when firstTime is true.
	if (firstTime)
	    jdbCon = getConn();

	PreparedStatement getStatement = null;
	ResultSet rs = null;

	try {
	    getStatement = jdbCon.prepareStatement("SELECT * FROM "
		    + tableName + " WHERE DATA_NAME = ?");
	    getStatement.setString(1, dataName);

	    rs = getStatement.executeQuery();

	    if (rs.next()) {
		// Column 2 is DATA_VALUE, following the column order set up in createTable.
		return rs.getString(2);
	    }

	    // A missing name yields null, which each typed getter maps to its default.
	    return null;
	} catch (Exception e) {
	    if (firstTime) {
		jdbCon = reopen(jdbCon);
		return getValue(dataName, false, jdbCon);
	    }
	    throw new DBSException(
		    "Could not load from Persistent DB : " + e);
	} finally {
	    try {
		if (getStatement != null)
		    getStatement.close();
	    } catch (SQLException se) {
	    }

	    try {
		if (rs != null)
		    rs.close();
	    } catch (SQLException se) {
	    }

	    if (firstTime)
		releaseConn(jdbCon);
	}
    }

    /**
     * Saves the sequence number to the database.
     * 
     * @param seqName
     *                The name of the sequence number to set.
     * @param seq
     *                The sequence number value.
     */
    public synchronized void setSequence(String seqName, int seq)
	    throws DBSException {
	// Synchronized so that this object's own writes to the table are serialized.
	setValue(seqName, Integer.toString(seq), true, null);
    }

    /**
     * Returns a sequence number from the database.
     * 
     * @param seqName
     *                The name of the sequence number to get.
     * @param defValue
     *                The default value to use if no value exists.
     */
    public int getSequence(String seqName, int defValue) throws DBSException {

	// A stored value that is not a valid int, for example one written by setLong above the int
	// range, surfaces as a DBSException rather than the default.
	String retVal = getValue(seqName, true, null);

	try {
	    return ((retVal == null) ? defValue : Integer.parseInt(retVal));
	} catch (Exception e) {
	    throw new DBSException("Error Could Not Convert Value: " + e);
	}
    }

    public synchronized void setLong(String dataName, long dataValue)
	    throws DBSException {
	setValue(dataName, Long.toString(dataValue), true, null);
    }

    public synchronized long getLong(String dataName, long defValue)
	    throws DBSException {

	String retVal = getValue(dataName, true, null);
	// Unlike getSequence, a NumberFormatException here is not wrapped in a DBSException.
	return ((retVal == null) ? defValue : Long.parseLong(retVal));
    }

    public synchronized void setBoolean(String dataName, boolean dataValue)
	    throws DBSException {
	// Booleans are stored as "T" or "F"; getBoolean also accepts "Y", in any case.
	String setValue = (dataValue ? "T" : "F");

	setValue(dataName, setValue, true, null);
    }

    public synchronized boolean getBoolean(String dataName)
	    throws DBSException {

	String retVal = getValue(dataName, true, null);

	// A missing value reads as false.
	if (retVal == null) {
	    return false;
	}

	if (retVal.equalsIgnoreCase("T") || retVal.equalsIgnoreCase("Y")) {
	    return true;
	} else
	    return false;
    }
}
