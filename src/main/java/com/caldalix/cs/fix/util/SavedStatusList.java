package com.caldalix.cs.fix.util;

import com.caldalix.cs.fix.fixgateway.utl.SetupFile;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A Properties file whose values are status strings; the key-to-status maps are written to disk
 * after each change.
 */
public class SavedStatusList extends SetupFile{
    private static final long serialVersionUID = 1L;
	
	/* Members */
	 private boolean dirtyBit = false;
	 
	/*
	 * Private methods
	 * 
	 */

	 /**
	  * Saves the file only if there are unsaved changes.
	  * See Also: save
	  *
	  * @throws IOException
	  */
	 private void saveDirty() throws IOException{
		// dirtyBit is only cleared after save returns, so a failed write leaves it set and the
		// next bulk change retries the save.
		if (dirtyBit) {
			this.save();
			dirtyBit = false;
		}
	}

	 /*
	  * Public methods
	  * 
	  */

	 	/**
	 	 * 
	 	 * @param fileName String with the name of the file to operate on
	 	 */
		public SavedStatusList(String fileName) {
			super(fileName);
		}
		
		/**
		 * This method will change every entry with the given status, set the dirty bit to true and save the file if there was any change
		 * 
		 * @param from
		 * @param to
		 * @throws IOException
		 */
		public void changeByStatus(String from, String to) throws IOException{
			String status = "";
			String key = ""; 
			Enumeration keyList = keys();
			while (keyList.hasMoreElements()){ 
				key = (String) keyList.nextElement();
				status = (String) get(key);
				// A null status throws here; compareTo needs a non-null from, and a from that
				// matches nothing leaves the file unwritten.
				if ( status.compareTo(from) == 0 ){	//match entry status with given status 
					dirtyBit = true;
					// Replacing the value of an existing key does not change the key set, so the
					// enumeration keeps going.
					put(key, to); //if found then change status
				}//if
			}//while
			this.saveDirty(); //save file if dirtyBit was set by a change
		}
		
		/**
		 * This method will remove every entry with the given status, set the dirty bit to true and save the file if there was any change
		 * 
		 * @param stat - status to match
		 * @throws IOException
		 */
		public void deleteByStatus(String stat) throws IOException{
			String status = "";
			String key = "";
			Enumeration keyList = keys(); //get keys from hashtable
			while (keyList.hasMoreElements()){ 
				//if no more elements, will drop out of loop and save out of method
				key = (String) keyList.nextElement(); //get key
				status = (String) get(key); //get key supporting status
				if ( status.compareTo(stat) == 0 ){	//match entry status with given status 
					dirtyBit = true; //change dirtyBit
					// Removing while enumerating is allowed on a Hashtable enumeration (it is not
					// fail-fast), but entries may still be skipped or seen again.
					remove(key); //remove key from hashtable
				}//if
			}//while
			this.saveDirty(); //save hashtable without removed fields	
		}
		
		/**
		 * This method change dirtyBit to true, insert status into hashtable and save the file
		 * 
		 * @param key
		 * @param status
		 * @throws IOException
		 */
		public void savedPut (String key, String status) throws IOException{
			//for use on hashtable, which need to be saved every time Put is run
			dirtyBit = true; //unsaved changes
			put(key, status); //write key /value to hashtable
			// Saves on every call, even when the status is unchanged; dirtyBit stays true
			// afterward, so the next bulk change saves again.
			this.save();	//write hashtable to disk
		}
		
		/**
		 * This method will create a vector of all keys whose status matches the given status
		 * 
		 * @return Vector
		 * @param stat
		 */
		public Vector VectorByStatus(String stat){
			// Keys come in hash order, not insertion or file order, so callers should not rely on
			// the order of the vector.
			Vector vec = new Vector();
			String status = "";
			String key = ""; //initialize variables
			Enumeration keyList = keys();//get keys from hashtable
			while (keyList.hasMoreElements()){ //enumerate through list of keys in hashtable
				key = (String) keyList.nextElement();//get key
				status = (String) get(key);//get key supporting status
				// Matching is exact and case-sensitive; an empty result vector means no entry has
				// that status.
				if ( status.compareTo(stat) == 0 ){	//match entry status with given status 
					vec.addElement(key);//add match to vector
				}//if
			}//while
			return vec;
		}		
}
