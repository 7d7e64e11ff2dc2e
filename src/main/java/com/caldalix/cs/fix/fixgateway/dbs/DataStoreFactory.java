package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.utl.MultiConfig;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This static factory class allows the user to create default data stores. 
 * 
 * It will, based on the settings in the properties file send to it, create 
 * the appropriate data file or jdbc connection. 
 */
public class DataStoreFactory
{  

	/**
	 * This method should be called to construct a PersistentSeq.
	 * It will look at the preferences in the properties file and
	 * try and build a connection to the appropriate datasource.
	 */
	public static PersistentSeqStore createPersistentSeq(Properties conProps, String storageName)throws DBSException
	{
        // The primary store is always built first, so a failure in its settings surfaces before
        // any alternate store is touched.
        PersistentSeqStore primary = newPersistentSeq(conProps, storageName);

        if (conProps.getProperty("ALTERNATE_STORAGE_TYPE") == null)
            return primary;
        else {
            // The alternate store reads the same keys with the "ALTERNATE_" prefix removed, so
            // ALTERNATE_STORAGE_TYPE becomes its STORAGE_TYPE.
            PersistentSeqStore secondary = newPersistentSeq(MultiConfig.removePrefix(conProps,"ALTERNATE_"), storageName);
            return new DualPersistentSeqStore(primary,secondary);
        }
	}

    private static PersistentSeqStore newPersistentSeq(Properties conProps, String storageName)
        throws DBSException
    {
        String storageType = conProps.getProperty("STORAGE_TYPE");

		// A missing STORAGE_TYPE means file storage; the type name is matched without regard to
		// case.
		if (storageType == null) storageType = "FILE";

		if (storageType.equalsIgnoreCase("FILE"))
		{
			//based on FILE
		   	String workDir = conProps.getProperty("WORK_DIRECTORY");

			// The storage name becomes a sub-directory of WORK_DIRECTORY, e.g. "work" and "SEQ"
			// give "work/SEQ/".
			workDir = workDir + "/" + storageName + "/";
			//check and create directory - if it fails throw dbs exception
			if (workDir != null) {
			   	File storeDir = new File(workDir);
    	   		if (!storeDir.exists() || !storeDir.isDirectory() )
				{
					// The result of mkdirs is not relied on; the directory is checked again
					// afterwards and an exception is thrown if it is still absent.
					storeDir.mkdirs();
					if (!storeDir.exists() || !storeDir.isDirectory() )
						throw new DBSException("WORK_DIRECTORY "+ workDir +" does not exist, and could not be created.");
				}
			}

            // The file path is the directory followed by the storage name again, e.g.
            // "work/SEQ/SEQ".
            return PersistentSeq.createFilePersistentSeq((workDir == null ? storageName : workDir + storageName));
		}
        else if (storageType.equalsIgnoreCase("JDBC"))
        {			
        	return new JDBCPersistentSeq(storageName,conProps);
		}
        else
        {			
        	throw new DBSException("STORAGE_TYPE "+ storageType +" unknown type use FILE or JDBC" );
        }						
    }

	/**
	 * This method should be called to construct a RecordStore.
	 * It will look at the preferences in the properties file and
	 * try and build a connection to the appropriate datasource.
	 */
	private static RecordStore newFIXDataStore(Properties conProps, String storageName)throws DBSException
	{
		String storageType = conProps.getProperty("STORAGE_TYPE");


		if (storageType == null)
        {
			storageType = "FILE";
        }

		if (storageType.equalsIgnoreCase("FILE"))
		{		
			//based on FILE
		    String workDir = conProps.getProperty("WORK_DIRECTORY");
            // For file storage the storage name must hold two parts joined by "&"; the first names
            // the directory and the second the file. A name without "&" makes the second nextToken
            // throw NoSuchElementException.
            StringTokenizer token = new StringTokenizer(storageName,"&");
            /* result should be the txn name (not used) and filename */
            String result = token.nextToken();
            workDir = workDir + "/" + result + "/";
            result = token.nextToken();

			//check and create directory - if it fails throw dbs exception
			if (workDir != null)
			{		
			   	File storeDir = new File(workDir);
		        if (!storeDir.exists() || !storeDir.isDirectory() )
				{		
					storeDir.mkdirs();
					if (!storeDir.exists() || !storeDir.isDirectory() )
						throw new DBSException("WORK_DIRECTORY "+ workDir +" does not exist, and could not be created.");
				}
			}
            // The cache size defaults to 1000 records; a value that is not a number throws
            // NumberFormatException rather than DBSException.
            int storageCacheSize = Integer.parseInt(conProps.getProperty("STORAGE_CACHE_SIZE", "1000").trim());

            return createFIXDataStore(workDir + result, storageCacheSize);
		}
		else if (storageType.equalsIgnoreCase("JDBC"))
        {			
        	return createFIXDataStore(storageName,conProps);
		}
        else
        {			
        	throw new DBSException("STORAGE_TYPE "+ storageType +" unknown type use FILE or JDBC" );
        }						
	}

	private static RecordStore createFIXDataStore(String table, Properties conProps)throws DBSException
	{
		return new JDBCRecordStore(table,conProps);
	}

	private static RecordStore createFIXDataStore(String fileName, int arraySize)throws DBSException
	{
        // This is the data size of each index entry and matches
        // IndexedRecordStore.INDEX_RECORD_SIZE; changing one without the other would misplace the
        // index records.
        int recSize = 47;

		ByteDataFile byteFile = new ByteDataFile(fileName+".dat");
		FixedRecordStore fixStore = new FixedRecordStore(new ByteDataFile(fileName + ".idx"),recSize); 
		RecordArray recArray = new RecordArray(arraySize);
		RecordArray recArray1 = new RecordArray(arraySize);


		// Two separate RecordArray caches are needed, one for the fixed-size index and one for the
		// outer indexed store, so they never share entries.
		CachedRecordStore cacheStore = new CachedRecordStore(recArray, fixStore, arraySize);
		IndexedRecordStore indexStore = new IndexedRecordStore(cacheStore, byteFile);

		return new APIRecordStore(new CachedRecordStore(recArray1, indexStore, arraySize)); 
	}

    public static RecordStore createFIXDataStore(Properties conProps, String storageName) throws DBSException {
        RecordStore primary = newFIXDataStore(conProps, storageName);

        if (conProps.getProperty("ALTERNATE_STORAGE_TYPE") == null)
            return primary;
        else {
            RecordStore secondary = newFIXDataStore(MultiConfig.removePrefix(conProps, "ALTERNATE_"), storageName);
            // Reads come only from the primary store; the alternate store receives writes but is
            // never read from.
            return new DualRecordStore(primary, secondary, false);
        }
    }
}
