package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.utl.DBRecord;
import com.caldalix.cs.fix.fixgateway.utl.FileManip;
import com.caldalix.cs.fix.fixgateway.utl.StringManip;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Implements the ByteStore interface for data in a file. In the beginning,
 * every sequence number will have data, but over time, old data can be
 * purged.
 *
 *
 * @see IndexFile
 *
 */
public class ByteDataFile implements ByteStore
{
	/** 
	 * The RandomAccessFile used for storing the data.
	 */
    private RandomAccessFile dbFile = null;

	/**
	  * Stores the file name
	  */
	private String fileName = null;

	/**
	  * Temporary buffer -- used in getRecordAt method
	  */

    private byte [] res = null;

	/**
	  * The size of the res buffer
	  */
    private int resLength = 0;

	/** 
	 * @param	fileName
	 *		the name of the data file
	 */
    public ByteDataFile(String fileName)
    {
        this.fileName = fileName;
    }

	/** 
	  *Opens the RandomAccessFile
	  *@exception   DBSException
	  *             if the open call fails
	  */
    public void open()
		throws DBSException
	{
		if (dbFile !=null)
		    return;

		try
        {
		    dbFile = new RandomAccessFile(fileName, "rw");
        } catch (Exception oe) {
            throw new DBSException("ByteDataFile : open - " + oe, DBSException.OPEN_DB_FILE);
        }
	}
 
	/**
	  * Closes the RandomAccessFile
	  *@exception   DBSException
	  *             if the close call fails
	  */
   
     public void close()
		throws DBSException
	{
		if (dbFile == null)
		   return;

        try
        {
            dbFile.close();
		} catch(java.io.IOException ce) {
		   throw new DBSException("ByteDataFile : close - " + ce, DBSException.CLOSE_DB_FILE);
		}
		dbFile = null;
	}
   
	/**
      * overwrites the information at the given file position.
	  * @param		start_pos
	  *				the file position to write to
      * @param       length
	  *				the length of the record
      * @param       rec
	  *				the information to write
	  *@exception    DBSException
	  *              if the write, seek calls fail
	  */

    public void update(long start_pos, int length, DBRecord rec)
			throws DBSException
	{
		try {
			dbFile.seek(start_pos);
		} catch (IOException se) {
		    throw new DBSException("ByteDataFile: update : seek - " + se, DBSException.SEEK_DB_FILE);
		}

		try {
			dbFile.write(StringManip.getFixString(rec.toString(),length).getBytes());
		} catch (java.io.IOException we) {
			throw new DBSException("ByteDataFile : update : write - " + we, DBSException.WRITE_DB_FILE);
        }
        
	}

	 /**
      * appends a new record onto the end of a file. There is an assumption, that
      * the records are being appended sequentially based on their sequence number, 
	  * and the file is being seeked to the end to do the append.
      * @param       rec
	  *				the information to write
	  *@exception    DBSException
	  *              if the write, seek calls fail
	  */

    public void append(DBRecord rec)
		throws DBSException
    {
	
		try {
			dbFile.seek(dbFile.length());
		} catch (IOException se) {
		    throw new DBSException("ByteDataFile: append : seek - " + se, DBSException.SEEK_DB_FILE);
		}

		try {
			dbFile.write(rec.toString().getBytes());
		} catch (java.io.IOException we) {
			throw new DBSException("ByteDataFile : append : write - " + we, DBSException.WRITE_DB_FILE);
		}

    }

	/**
	  * Retrieves a DBRecord from the file, for the passed start_pos. 
	  */
     public DBRecord getRecordAt(long start_pos, int length)
		 throws DBSException
	{
	 	 	 
		 DBRecord result = new DBRecord();
		 if (resLength < length)
		 {
		     resLength = length;
		     res = new byte[length];
		 }

		 try
		 {
	         dbFile.seek(start_pos);
		     if (dbFile.read(res, 0, length) == -1)
		         throw new DBSException("ByteDataFile: getRecordAt : FileName = " + fileName + " Start Pos = " + start_pos + " Length = " + length, 
						DBSException.READ_DB_FILE);
		 } catch(java.io.IOException re)	{
		    throw new DBSException("ByteDataFile: getRecordAt : " + re, DBSException.READ_DB_FILE);
		 }

		 String temp = new String(res,0,length);
		 if (temp.trim().equals(""))
		 	throw new DBSException("ByteDataFile: getRecordAt : Empty record ", DBSException.READ_DB_FILE);

		 result.fromString(temp);
		 return result;
	}

	/**
      * Truncates the file and reopens it
	  */

	public void reset()
		 throws DBSException
	{
		 if (dbFile != null)
		 {
		     try { dbFile.setLength(0); } catch (IOException e) 
			 {
			     throw new DBSException(e.getMessage(), DBSException.WRITE_DB_FILE, e);
			 }

			 close();
			 open();
		 }
	}

	/**
      * Deletes all information in the data file that lies before the
      * passed in position.
      * @param       start_pos
      *              the file position from which data is kept
	  *@exception    DBSException
	  *              if the file could not be purged
	  */
    public void purge(long start_pos)
          throws DBSException
    {

		boolean isOpen = false;
		isOpen = dbFile != null;
		if (isOpen)
		    close();

		try {
			FileManip.CopyFilePortion(fileName, fileName+"_TEMP", (int) start_pos);
			FileManip.SafeRename(fileName+"_TEMP", fileName);       
		} catch (Exception e) {
			throw new DBSException("ByteDataFile : purge : Could not Purge File " + e); 
		}
		
		if (isOpen)
		    open();
    }

	public long getLength()
		throws DBSException
	{
		 try
	     {
		   return dbFile.length();
		 } catch (java.io.IOException e) {
			 throw new DBSException("ByteDataFile : getLength - " + e, DBSException.GET_DB_FILE_LEN);
		 }
	}

	public static void main(String[] args)
	{
	    try {
	    	com.caldalix.cs.fix.fixgateway.dbs.ByteDataFile bf = new com.caldalix.cs.fix.fixgateway.dbs.ByteDataFile("t:\\temp\\TEST.dat");
	    	bf.open();
	    	DBRecord temp = new DBRecord("HELLO THERE", 999);
	    	for (long i = 1; i<13; i++)
	    	{
	    		temp = new DBRecord("TESTING THIS", i);
	    		bf.append(temp);
			}
			bf.purge(87);
			bf.close();

	    } catch (Exception e) {
	    	System.out.print("eRROR: " + e);
	    }
    }

 }
