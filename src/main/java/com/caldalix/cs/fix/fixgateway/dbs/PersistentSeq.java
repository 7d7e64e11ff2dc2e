package com.caldalix.cs.fix.fixgateway.dbs;

import com.caldalix.cs.fix.fixgateway.utl.SetupFile;

import java.io.IOException;
import java.util.Hashtable;

/**
 * PersistentSeq is used to read and write persistent sequence numbers. The
 * file format is a simple ASCII text file with each line containing a key
 * value pair of the form KEY=value.
 */
@SuppressWarnings("rawtypes")
public class PersistentSeq extends SetupFile implements
	PersistentSeqStore {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an instance of PersistentSeq, loading it if openFlag is set.
     */
    public PersistentSeq(String fileName, boolean openFlag)
	    throws DBSException {
	super(fileName);

	if (openFlag) {
	    open();
	}
    }

    /**
     * Opens (or creates) the persistent data
     */
    public synchronized void open() throws DBSException {
	// First attempt to load the primary file.
	try {
	    load();

	} catch (IOException ei) {
	    // If that fails then try the backup.
	    // The back up is a file called "XXX_bak" where XXX
	    // is the setup file we want.
	    try {
		// The backup is read only when the primary fails; the exception reports the primary's
		// error, not the backup's.
		load(getFileName() + "_bak");
	    } catch (IOException e) {
		throw new DBSException(
			"Could not Load Sequence File " + ei, 210);
	    }
	}
    }

    /**
     * Closes the persistent storage.
     */
    public synchronized void close() throws DBSException {
	flush();
    }

    /**
     * Writes the backup file first, then the primary file.
     */
    private synchronized void flush() throws DBSException {
	try {
	    // The back up is a file called "XXX_bak" where XXX
	    // is the setup file we want.
	    saveAs(getFileName() + "_bak");
	    save();
	} catch (IOException ei) {
	    throw new DBSException(
		    "Could not save property file " + ei, 211);
	}
    }

    /**
     * Sets the latest value for a given sequence number.
     * 
     * @param name
     *                The name of the sequence number.
     * @param seq
     *                The latest value to set.
     */
    public synchronized void setSequence(String name, int seq)
	    throws DBSException {
	this.put(name, seq);
	flush();
    }

    /**
     * Attempts to retrieve the last stored sequence number.
     * 
     * @param name
     *                The name of the sequence number.
     * @param defaultValue
     *                The default to use if no value exists.
     * @return The stored sequence number or the default if none exist.
     */
    public synchronized int getSequence(String name, int defaultValue)
	    throws DBSException {

	String temp = getProperty(name);
	if (temp == null) {
	    // A missing sequence is stored with the default before it is returned, so this getter can
	    // write to disk.
	    this.setSequence(name, defaultValue);
	    return defaultValue;
	}

	return new Integer(temp).intValue();
    }

    public synchronized void setLong(String name, long value)
	    throws DBSException {
	this.setPropertyL(name, value);
	flush();
    }

    public long getLong(String name, long defValue) throws DBSException {
	return getPropertyL(name, defValue);
    }

    public synchronized void setBoolean(String name, boolean value)
	    throws DBSException {
	this.setPropertyBool(name, value);
	flush();
    }

    public boolean getBoolean(String name) throws DBSException {
	return getPropertyBool(name);
    }

    private static Hashtable pool = new Hashtable();

    /**
     * Retrieves a file based persistent sequence number store from the
     * pool. If it does not exist, it is loaded.
     */
    public static synchronized PersistentSeqStore createFilePersistentSeq(
	    String fileName) throws DBSException {

	if (fileName == null) {
	    throw new DBSException("STORAGE_NAME is null.");
	}

	PersistentSeqStore ps = (PersistentSeqStore) pool.get(fileName);
	if (ps == null) {
	    // Attempt to load from the file.
	    try {
		// If neither the file nor its backup loads, an empty store is pooled instead and saved at
		// once, so the reload for a later request finds the files.
		ps = new PersistentSeq(fileName, true);
	    } catch (DBSException e) {
		// Neither file could be loaded; start with an empty store.
		ps = new PersistentSeq(fileName, false);
		ps.close();
	    }
	    pool.put(fileName, ps);
	} else {
	    // A pooled store is reloaded from disk on each request, which replaces the in-memory
	    // values with what was last saved.
	    ps.open();
	}
	return ps;
    }
}
