package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.fixgateway.utl.SizedByteArray;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides an implementation of the 
 * <code>BaseEncryptionInterface</code>. To allow
 * it to be used by various other implementations it 
 * is package protected.
 *
 * This class allows for the encryption and decryption 
 * of a byte array. It does not change the data in the
 * byte array. ECB (Electronic Code Book) does not use 
 * and IViec since encryption on each block of the data
 * is done independent of all the other blocks.
 *
 * Messages are padded to a multiple of 8 bytes before encryption.
 * On decryption everything after the last field delimiter is removed.
 *
 * The DES encryption key is 8 bytes long.
 *
 * This implementation uses the JCE library for encryption operations.
 * 
 **/
 
class DES_ECB
implements BaseEncryptionInterface
		{	
	
	private byte[] keyByte = null;
	
	private Crypt encrypt = null;
	private Crypt decrypt = null;
	
	private final byte [] zeroArr =
		"FixRules".getBytes();
	private final byte delimiter = 1;
	private static final String ASCII_ENC = "8859_1";

	private SizedByteArray paddedBuf = new SizedByteArray();

	/*
	The actual class that encrypts or decrypt the data.
	*/
	private class Crypt
	{
		private Cipher cipher = null;
		private SizedByteArray buf = new SizedByteArray();

		public Crypt(SecretKey secretKey, int mode)
		throws Exception
		{
			// Mode is CBC in DES but ECB here. No IV is used and no state carries between
			// messages.
			cipher = Cipher.getInstance(
				"DES/ECB/NoPadding");
			// Initialised once, unlike DES. A short key therefore fails at construction and is
			// reported as ENCRYPTION_PROBLEM.
			cipher.init(mode, secretKey);
		}

		public SizedByteArray perform(SizedByteArray msg)
			throws CRPException
			{
				return perform(msg.getBuffer(), msg.getSize());
			}

		/**
		 * cipher and buf belong to the instance and nothing here locks them, so calls on one
		 * instance must not overlap.
		 */
		public SizedByteArray perform(byte [] msg, int size)
			throws CRPException
		{
			try
			{
				// buf is reused, so the result stays valid only until the next perform on this
				// Crypt.
				buf.setSize(size);
				// The size must be a multiple of 8. Received ciphertext of any other length fails
				// here as ENCRYPTION_PROBLEM.
				cipher.doFinal(msg, 0, size, buf.getBuffer());
			}
			catch (Exception e)
			{
				throw new CRPException("Could not Encrypt message. " + e, CRPException.ENCRYPTION_PROBLEM);
			}

				return buf;
		}
			

		}

	/**
	 * A null or empty key throws IllegalArgumentException from SecretKeySpec, before the try.
	 */
	public DES_ECB(byte [] key) throws CRPException
		{
			keyByte = key;
			SecretKey secretKey = new SecretKeySpec(keyByte, "DES");

			try
			{
				encrypt = new Crypt(secretKey, Cipher.ENCRYPT_MODE);
				decrypt = new Crypt(secretKey, Cipher.DECRYPT_MODE);
			}
			catch (CRPException crpe)
			{
				throw crpe;
			}
		 	catch (Exception e)
			{
				throw new CRPException("Could not create Cipher objects " + e , CRPException.ENCRYPTION_PROBLEM);
			}		
		}

	private SizedByteArray padMessage(byte [] msg)
		{
			// Adds 1 to 8 padding bytes: 13 bytes become 16, and 16 bytes become 24.
			paddedBuf.concat(msg, msg.length, zeroArr, 8 - msg.length % 8);
			return paddedBuf;
		} 

	private SizedByteArray trimMessage(SizedByteArray sba)
		{
			byte [] msg = sba.getBuffer();
			int msgSize = sba.getSize();

			// Keeps everything up to and including the last SOH. Input with no SOH decrypts to an
			// empty string.
			while (msgSize > 0 && msg[msgSize -1] != delimiter)
				msgSize--;

			sba.setSize(msgSize);
			return sba;		
		}

	/**
	 * Encrypt a message.
	 * 
	 * @param msg   is the String to be encrypted.
	 * @return      returns the encrypted String.
	 * @exception CRPException thrown if there is a problem during encryption.
	 */
	public String encrypt(String msg) 
		throws CRPException
	{
		try
		{
			SizedByteArray sba = encrypt.perform(padMessage(msg.getBytes(ASCII_ENC)));
			return sba.toString();
		}
		catch (CRPException crpe)
		{
			throw crpe;
		}
		catch (UnsupportedEncodingException usee)
		{
			throw new CRPException("Could not read the message. Encoding problem. " + usee, CRPException.ENCRYPTION_PROBLEM);
		}
	}
	
	public String decrypt(String msg) 
		throws CRPException
	{	
		try
		{
			byte [] byteMsg = msg.getBytes(ASCII_ENC);
			SizedByteArray temp = decrypt.perform(byteMsg, byteMsg.length);
			return trimMessage(temp).toString();
		}
		catch (CRPException crpe)
		{
			throw crpe;
		}
		catch (UnsupportedEncodingException usee)
		{
			throw new CRPException("Could not read the message. Encoding problem. " + usee, CRPException.ENCRYPTION_PROBLEM);
		}
	}
	
	/**
	*	Replaces the key. The IVEC is ignored since ECB
	* does not use one.
	*/


	public void setKeyIvec(byte [] key, byte [] ivec) throws CRPException
	{
		// ivec may be null. Both ciphers are rebuilt with the new key.
		keyByte = key;
		SecretKey secretKey = new SecretKeySpec(keyByte, "DES");
		try
		{
			encrypt = new Crypt(secretKey, Cipher.ENCRYPT_MODE);
			decrypt = new Crypt(secretKey, Cipher.DECRYPT_MODE);
		}
		catch (CRPException crpe)
		{
			throw crpe;
		}
	 	catch (Exception e)
		{
			throw new CRPException("Could not create Cipher objects with new key and Ivec", CRPException.ENCRYPTION_PROBLEM);
		}		
	}

	/* test the DES engine */
	
	public static void main (String [] s)
		throws Exception
		{
			String delimiter = new Character ((char) 0x01).toString();
			byte [] key = "asdfghjj".getBytes(ASCII_ENC);
			
			DES_ECB des = 
				new DES_ECB( key);
			
			String clear = "HI Im cleartext.." + delimiter;
			for (int i = 1; i <= 10; i++) 
				{
					String cipheredText = des.encrypt(clear);
					System.out.println ("Cipher " + i + "\tLen: " + cipheredText.length());
					System.out.println ("-----------------------------------------------------");
					System.out.println (cipheredText);
					System.out.println ("-----------------------------------------------------");

					System.out.println ("Clear " + i + ": ");
					// Without an IV the ciphertext printed in each of the ten passes is identical.
					System.out.println ( des.decrypt(cipheredText));
					System.out.println ("-----------------------------------------------------");
					System.out.println ("-----------------------------------------------------");
				}
		}
		

}
