package com.caldalix.cs.fix.fixgateway.crp;

/**
 *	The Base Encryption interface used for encryption 
 * of FIX messages. This is an internal standard Interface
 * of the Crypto package.
 **/
interface BaseEncryptionInterface
{

	/**
	 * Encrypt a message.
	 * 
	 * @param msg   is the String to be encrypted.
	 * @return      returns the encrypted String.
	 * @exception CRPException thrown if there is a problem during encryption.
	 */
	String encrypt(String msg) 
		throws CRPException;

	/**
	 * Decrypt a message.
	 * 
	 * @param msg   is the String to be decrypted.
	 * @return      returns the decrypted String.
	 * @exception CRPException thrown if there is a problem during decryption.
	 */
	String decrypt(String msg) 
		throws CRPException;
		
	/**
	 *	Use the encryption key with the IVEC
	 *  for encryption and decryption.
	 *	
	 * @param   key   The encryption key.
	 * @param   ivec  The Initialization Vector.
	 * @exception CRPException thrown if the key and IVEC cannot
	 *   be loaded into the encryption engine and used.
	 */

	void setKeyIvec(byte [] key, byte [] ivec) throws CRPException;

}
