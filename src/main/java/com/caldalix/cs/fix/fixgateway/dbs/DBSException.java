package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.api.FIXException;

/**
 * This exceptions class extends FIXException as those are the appropriate
 * error messages
 *
 * @see FIXException
 */
public class DBSException extends FIXException
{
	private static final long serialVersionUID = 1L;

	/**
	  * Cannot open the dbFile
	  */
	public static final int OPEN_DB_FILE = 201;

	/**
	  * Cannot close the dbFile
	  */
	public static final int CLOSE_DB_FILE = 202;

	/**
	  * Seek failed on dbFile
	  */
	public static final int SEEK_DB_FILE = 203;

	/**
	  * Cannot write the dbFile
	  */
	public static final int WRITE_DB_FILE = 204;

	/**
	  * Cannot read the dbfile
	  */
	public static final int READ_DB_FILE = 205;

	/**
	  * Cannot get the length of the dbfile
	  */
	public static final int GET_DB_FILE_LEN = 206;
    
	/**
	  * Null Value Exceptions
	  */
	public static final int NULL_VALUE = 207;

	/**
	  * Array Out Bound Exceptions
	  */
	public static final int ARRAY_BOUNDS = 208;

	/**
	  * Max sequence - cannot be used
	  */
	public static final int MAX_SEQUENCE = 209;

	/**
	  * Exception in loading properties file
	  */
	public static final int LOAD_PER_FILE = 210;

	/**
	  * Exception in saving properties file
	  */
	public static final int SAVE_PER_FILE = 211;

	/**
	  * cannot handle empty record
	  */
	public static final int EMPTY_RECORD = 212;

	/**
	  * Error on JDBC open
	  */
	public static final int JDBC_OPEN = 213;

	/**
	  * Error on JDBC close
	  */
	public static final int JDBC_CLOSE = 214;

	/**
	  * Error on JDBC Append
	  */
	public static final int JDBC_APPEND = 215;

	DBSException() {}

	DBSException(String msg)
	{
		super(msg);
	}

     DBSException(String msg, int code)
     {
		super(msg, code);
     }

     DBSException(String msg, Exception root)
     {
		super(msg, root);
	  }

   	 DBSException(String msg, int code, Exception root)
     {
		super(msg, code, root);
  	 }
}
