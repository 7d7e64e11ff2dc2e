package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;

/**
 * The Encryption interface used for encryption 
 * of FIX messages.
 **/
interface Encryption
{
	/**
	 * Encrypt a message.
	 * 
	 * @param msg   		is the MessageReader to be encrypted.
	 * @return      		returns the encrypted MessageReader.
	 * @exception 	Exception thrown if an encryption method is
	 * used and there is a problem during encryption.
	 */
	MessageReader
		encrypt(MessageReader msg)
		throws
			Exception;
			
	/**
	 * Decrypt a message.
	 * 
	 * @param msg   is the MessageReader to be decrypted.
	 * @return      returns the DECRYPTED MessageReader.
	 * @exception Exception thrown if a encryption method is
	 * used and there is a problem during decryption.
	 */
	MessageReader
		decrypt(MessageReader msg)
		throws
			Exception;		

	/**
	 * Set the Raw data depending on the type of encryption.
	 * 
	 * @param rawData   is the String to set the Raw data with.
	 * @exception Exception thrown if something goes wrong.
	 */
	void setRawData(String rawData)
		throws
			Exception;		

	/**
	 * Has a method to check the clear-text RawData
	 * fields.
	 * 
	 * @param rawData is the set of data that needs to be checked.
	 * @return			  true if it appears correct.
	 * @exception   Exception is throw if something goes terribly wrong.
	 */
	boolean
		checkRawData(String rawData)
		throws Exception;

	/**
	 * Every object already has toString, so this adds no obligation for implementers.
	 */
	String
		toString();
		
}
