package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.constants.FixConstants;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.MessageBuilder;
import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * This class provides DES ECB (Electronic Code Book) encryption.
 * In this mode encryption on each block is independent of encryption on all the other blocks. As 
 * a result there is no initialization Vector.
 *
 * The message key is created (at connection time) using a random
 * number generator. Logon messages, which carry the key in the
 * RawData field, are encrypted using the Master key provided in the
 * property list of the creator.
 *
 * The master key must be entered without any extra CR or LFs.
 */
 
class DesECBEncryption
	extends FixEncryption
	implements FixConstants

	{	

	/**
	 * Encryption type supported by this class.
	 * Value 2
	 **/
	public static final int ENCRYPTION_METHOD = 2;
  
	/**
	* Encryptor for logon messages (master key) and for all
	* other messages (generated key).
	**/
		
	private BaseEncryptionInterface 
		logonEncryptor = null,
		msgEncryptor   = null;

	/**
	 * Current message key. restart fills it at random, setRawData replaces it with the peer's key,
	 * and encryptLogon sends it in RawData.
	 */
	private byte [] keyByte = new byte[8];

	/**
	*	The constructor takes properties object.
	* @param	params	The properties object that contains
	*  				the information to be used when encoding
	*					and decoding the data.
	*	@exception An error is thrown if the key is not a valid key.
	*
	**/
		
	public DesECBEncryption(FixFormatter fixFormatter, Properties params)
		throws Exception
{
	// A missing DES_MASTER_KEY arrives as null and is reported as NO_KEY by the next constructor.
	this(
		fixFormatter,
		params.getProperty("DES_MASTER_KEY")
	);
}

/**
 * Create the Encryption object and set the Master Key.
 *
 * @param masterKey is the DES ECB master key.
 */

	public DesECBEncryption(FixFormatter fixFormatter, String masterKey)
		throws Exception
	{
		super(fixFormatter);

		try
			{
				// A null masterKey throws NullPointerException here, which is mapped to NO_KEY.
				logonEncryptor = new DES_ECB ((masterKey).getBytes(ASCII_ENC));
			}
		catch (CRPException crpe)
			{
				throw crpe;	
			}
		catch (NullPointerException npe)
			{
				throw new CRPException("Encryption: Could not create an encryption object (FOR METHOD: DES_ECB)."
				+ " A master key must be provided." + npe, CRPException.NO_KEY);
			}
		catch (Exception e)
			{
				throw new CRPException("Encryption: Could not create an encryption object (FOR METHOD: DES_ECB)."
					+ e, CRPException.ENCRYPTION_PROBLEM);
			}			

		// Creates msgEncryptor. It must run after logonEncryptor is built, since msgEncryptor is
		// still null until here.
		restart();
	}
 
	/**
	*	Encrypt the message.
	*
	**/
		
	
	protected String encryptMessage(MessageReader msg)
		throws CRPException 
	{
		try
			{
			return fixFormatter.finalizeMessageNoSignature(encrypt(msg, msgEncryptor).toString());
			}
		catch (CRPException crpe)
			{
			throw crpe;
			}
		catch (Exception e)
			{
			throw new CRPException("Could not encrypt message: " + msg + " Exception: " + e);
			}
	}
		
	/**
	*	Add the message key to the RawData field (unless already present)
	*	and return the finalized logon message encrypted with the master key.
	*
	**/	
		

	protected String encryptLogon(MessageReader msg)
	throws CRPException
	{
		// An existing RawData is sent as is, and keyByte is not updated from it. Its first 8
		// characters become the peer's message key.
		String rawData = msg.getFieldValue("96");

		if (rawData == null)
		{
			try
			{
			// 8 key characters plus 16 fixed ones, 24 in all. The peer only reads the first 8
			// (setRawData, checkRawData).
			rawData =
				new String(keyByte, ASCII_ENC) + 
				"1234567890123456"; 
			}
			catch (UnsupportedEncodingException ue)
			{
				throw new CRPException("Could not set rawData: " + rawData + " Exception: " + ue);
			}
		}
		
		MessageBuilder
			msgBuilder = null;
				
		msgBuilder = new MessageBuilder(msg);

		// RawDataLength (95) counts characters. Under ISO-8859-1 that equals the byte count.
		msgBuilder.appendField("95", String.valueOf(rawData.length()));
		msgBuilder.appendField("96", rawData);

		try
		{
			// Logon goes under the master key because the peer does not hold the message key yet.
			return fixFormatter.finalizeMessageNoSignature(encrypt(msgBuilder, logonEncryptor).toString());
	
		}
		catch (CRPException crpe)
		{
			throw crpe;
		}
		catch (Exception e)
		{
			throw new CRPException("Could not encrypt message: " + msg + " Exception: " + e);	
		}
		}

	/**
	*	Decrypt the message.
	*
	**/
	
	protected MessageReader decryptMessage(MessageReader msg)
	throws CRPException
	{
		return decrypt(msg, msgEncryptor);
	}

	/**
	*	Decrypt the logon message with the master key.
	*
	**/
	
	protected MessageReader decryptLogon(MessageReader msg)
		throws
			CRPException
	{
		return decrypt( msg, logonEncryptor);
	}



	/**
	* Set the new keys for message encryption from the Raw data
	* field of the message.
	*
	* @param rawData is the first eight bytes of a message to set the key with.
	*/


	public void setRawData(String rawData)
		throws CRPException

		{
			try
			{
				// Only the first 8 characters are used. Shorter input throws
				// StringIndexOutOfBoundsException and null throws NullPointerException, neither
				// wrapped.
				keyByte = rawData.substring(0,8).getBytes(ASCII_ENC);

			}
			catch (UnsupportedEncodingException e)
			{
				throw new CRPException("Could set new key. Exception: " + e);
			}
		
			// DES_ECB ignores the IV, so null is allowed.
			msgEncryptor.setKeyIvec(keyByte, null);

		}

	/**
	*	Check if the clear text first eight bytes of the RawData field matches the key from the
	*  logon message.
	*
	* @param rawData is the first eight bytes of the clear text to be decrypted.
	*
	*/
		public boolean
		checkRawData(String rawData)
		throws CRPException
	{

		try
		{

		// Any failure, including input shorter than 8, becomes a CRPException with code 0.
		return new String(keyByte, ASCII_ENC).equals(rawData.substring(0,8));

		}
		catch (Exception e)
		{
			throw new CRPException("Could check the key. Exception: " + e);
		}
	}

	/**
	* Generate a new random message key.
	*/
	public void restart()
		throws CRPException
	{	
		// Fills keyByte in place with fresh random bytes.
		generateRandom(keyByte, 0);

		/*	Update the key in case it was previously set else create a new one.	*/					
		if (msgEncryptor != null)
			msgEncryptor.setKeyIvec(keyByte, null);
		else
			msgEncryptor = new DES_ECB(keyByte);
	}
	

	/**
	*	Return the encryption method
	*  being used.
	**/

	public int getEncryptionMethod()
	{
		return ENCRYPTION_METHOD;
	}

	public String toString()
	{
		return "DES Encryption in ECB mode [" + ENCRYPTION_METHOD + "]";
	}

	}
