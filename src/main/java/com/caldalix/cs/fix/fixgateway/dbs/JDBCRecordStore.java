package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.utl.DBRecord;
import com.caldalix.cs.fix.fixgateway.utl.JDBCUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * JDBC implementation of RecordStore interface.
 */
public class JDBCRecordStore extends JDBCActions implements
	RecordStore {

    public JDBCRecordStore(String table, Properties conProps)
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
	// The statement is closed in the finally block; close errors are ignored.
	Statement stat = null;

	try {
	    // Java SQL Data types we wish to use
	    String bigInt = JDBCUtils
		    .getJavaSqlType(jdbCon, Types.NUMERIC, 19);

	    // MESSAGE is a long text column sized for 10000 characters; the actual type name comes
	    // from the driver's type mapping.
	    String longVarchar = JDBCUtils.getJavaSqlType(jdbCon,
		    Types.LONGVARCHAR, 10000);

	    String sqlStatement = "CREATE TABLE " + table
		    + " (SEQ_NUMBER " + bigInt + ", MESSAGE " + longVarchar
		    + ")";

	    stat = jdbCon.createStatement();
	    stat.executeUpdate(sqlStatement);

	    System.out.println("Created Table [ " + table + " ]");

	    // The unique index on SEQ_NUMBER makes a second append with an existing key fail, and that
	    // failure is then retried once before being thrown.
	    sqlStatement = "CREATE UNIQUE INDEX " + table + "_X ON " + table
		    + "(SEQ_NUMBER)";

	    stat.executeUpdate(sqlStatement);
	    System.out.println("Created Index " + table + "[ SEQ_NUMBER ]");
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
     * Appends a DBRecord to the database. Attempts to open the table if it
     * is closed. Assumes that the record's key is unique.
     * 
     * @param rec
     *                The DBRecord to append.
     */
    public synchronized void append(DBRecord rec) throws DBSException {

	append(rec, true, null);
    }

    /**
     * A private helper method used to append a record to the table. This
     * enables us to catch any exception at the top level that is caused by
     * a closed database.
     * 
     * @param rec
     *                The DBRecord to append.
     * @param firstTime
     *                If this parameter is true, then we will try to open
     *                the table if needed.
     */
    private void append(DBRecord rec, boolean firstTime, Connection jdbCon)
	    throws DBSException {

	// The connection is acquired and released only by the outermost call; the retry reuses the
	// reopened connection.
	PreparedStatement appendStatement = null;

	if (firstTime)
	    jdbCon = getConn();

	try {
	    appendStatement = jdbCon.prepareStatement("INSERT INTO "
		    + tableName + " VALUES( ?, ? )");

	    appendStatement.setLong(1, rec.getKey());
	    appendStatement.setString(2, rec.getData());

	    appendStatement.executeUpdate();
	} catch (Exception e) {
	    if (firstTime) {
		// Any failure on the first attempt triggers one reopen and retry, so a genuine
		// duplicate-key error is attempted twice before the exception is raised.
		jdbCon = reopen(jdbCon);
		append(rec, false, jdbCon);
		return;
	    }
	    throw new DBSException("Could not Append to DB : " + e, 215);
	} finally {
	    try {
		if (appendStatement != null)
		    appendStatement.close();
	    } catch (SQLException se) {
	    }
	    if (firstTime)
		releaseConn(jdbCon);
	}
    }

    /**
     * Resets the database. Deletes all records from the table.
     */
    public synchronized void reset() throws DBSException {
	reset(true, null);
    }

    /**
     * A private helper method used to delete all records in the table. This
     * enables us to catch any exception at the top level that is caused by a
     * closed database.
     * 
     * @param firstTime
     *                If this parameter is true, then we will try to open
     *                the table if needed.
     */
    private void reset(boolean firstTime, Connection jdbCon)
	    throws DBSException {
	// The whole table is emptied with no WHERE clause; the table itself stays in place.
	String sqlStatement = "DELETE " + tableName;

	Statement stat = null;

	if (firstTime)
	    jdbCon = getConn();

	try {
	    stat = jdbCon.createStatement();
	    stat.executeUpdate(sqlStatement);

	    System.out.println("Deleted Table [ " + tableName + " ]");
	} catch (Exception e) {
	    if (firstTime) {
		jdbCon = reopen(jdbCon);
		reset(false, jdbCon);
		return;
	    }

	    throw new DBSException("Could not Delete from DB : " + e, 215);
	} finally {
	    try {
		if (stat != null)
		    stat.close();
	    } catch (SQLException se) {
	    }
	    if (firstTime)
		releaseConn(jdbCon);
	}
    }

    /**
     * Purges all records below a specified record. This provides a very
     * simple implementation, in that it assumes the sequence number is
     * ascending.
     * 
     * @param fromSeq
     *                Purge all records less than and including this
     *                sequence number.
     */
    public synchronized void purge(long fromSeq) throws DBSException {
	purge(fromSeq, true, null);
    }

    /**
     * Purges all records below a specified record. This provides a very
     * simple implementation, in that it assumes the sequence number is
     * ascending.
     * 
     * @param fromSeq
     *                Purge all records less than and including this
     *                sequence number.
     * @param firstTime
     *                If this is true, then it will attempt to open the
     *                database if it's not opened already.
     * @param jdbCon
     *                A JDBC Connection that might be passed in for reuse.
     *                The connection can be null if firstTime is set.
     * 
     * @throws DBSException
     */
    private void purge(long fromSeq, boolean firstTime, Connection jdbCon)
	    throws DBSException {

	PreparedStatement purgeStatement = null;

	if (firstTime)
	    jdbCon = getConn();

	try {
	    // The bound is inclusive: purge(10) removes 10 and every lower sequence number.
	    purgeStatement = jdbCon.prepareStatement("DELETE " + tableName
		    + " WHERE SEQ_NUMBER <= ?");

	    purgeStatement.setLong(1, fromSeq);

	    purgeStatement.executeUpdate();
	} catch (Exception e) {
	    // Logged on every failure, including the one that the retry then recovers from.
	    e.printStackTrace();
	    if (firstTime) {
		jdbCon = reopen(jdbCon);
		purge(fromSeq, false, jdbCon);
		return;
	    }
	    throw new DBSException("Could not purge table [" + tableName
		    + "] " + e);
	} finally {
	    try {
		if (purgeStatement != null)
		    purgeStatement.close();
	    } catch (SQLException se) {
	    }
	    if (firstTime)
		releaseConn(jdbCon);
	}
    }

    /**
     * Returns an Enumeration containing the records within a range of
     * specified sequence numbers.
     * 
     * @param fromSeq
     *                The start of range to extract
     * @param toSeq
     *                The end of the range to extract
     * @param max
     *                The maximum number of records to send
     */
    public synchronized Enumeration getRange(long fromSeq, long toSeq, int max)
	    throws DBSException {

	return getRange(fromSeq, toSeq, max, true, null);
    }

    /**
     * Returns an Enumeration containing the records within a range of
     * specified sequence numbers.
     * 
     * @param fromSeq
     *                The start of range to extract
     * @param toSeq
     *                The end of the range to extract
     * @param max
     *                The maximum number of records to send
     * @param firstTime
     *                If this is true, then it will attempt to open the
     *                database if it's not opened already.
     * @param jdbCon
     *                A JDBC Connection that might be passed in for reuse.
     *                The connection can be null if firstTime is set.
     */
    private Enumeration getRange(long fromSeq, long toSeq, int max,
	    boolean firstTime, Connection jdbCon) throws DBSException {

	PreparedStatement enumStatement = null;
	ResultSet rs = null;

	if (firstTime)
	    jdbCon = getConn();

	try {
	    // BETWEEN is inclusive at both ends, and ORDER BY returns records in ascending sequence
	    // order, which the max cut-off relies on.
	    enumStatement = jdbCon.prepareStatement("SELECT * FROM "
		    + tableName + " WHERE SEQ_NUMBER BETWEEN ? AND ?"
		    + " ORDER BY SEQ_NUMBER");

	    enumStatement.setLong(1, fromSeq);
	    enumStatement.setLong(2, toSeq);

	    rs = enumStatement.executeQuery();

	    Vector recordData = new Vector();
	    int recCount = 0;
	    long longVal = 0;
	    String stringVal = null;

	    // rs.next() is checked before the counter, so at most max records are collected; max of
	    // zero or less returns an empty enumeration.
	    while (rs.next() && (recCount++ < max)) {
		longVal = rs.getLong(1);
		stringVal = rs.getString(2);

		recordData.addElement(new DBRecord(stringVal, longVal));
	    }

	    // The rows are copied into the Vector before the finally block closes the result set, so
	    // the enumeration stays usable after return.
	    return recordData.elements();
	} catch (Exception e) {
	    if (firstTime) {
		jdbCon = reopen(jdbCon);
		return getRange(fromSeq, toSeq, max, false, jdbCon);
	    }

	    throw new DBSException("Could not create enumeration " + e);
	} finally {
	    try {
		if (enumStatement != null)
		    enumStatement.close();
	    } catch (SQLException ce) {
		System.out.println(ce.getMessage());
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
}
