package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.fixgateway.utl.SizedByteArray;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides an implementation of the 
 * <code>BaseEncryptionInterface</code>. To allow
 * it to be used by various other implementations it 
 * is package protected.
 *
 * This class allows for the encryption and decryption 
 * of a byte array. It does not change the data in the
 * byte array. 
 *
 * Messages are padded to a multiple of 8 bytes before encryption.
 * On decryption everything after the last field delimiter is removed.
 *
 * The DES encryption key is 8 bytes long.
 *
 * The final 8 Bytes of a encryption will become the Initialization Vector (IViec).
 *
 * The Initialization Vector must be supplied to start encryption. After that
 * it is chained from the last cipher block of each message.
 *
 * This implementation uses the JCE library for encryption operations.
 * 
 **/
 
class DES
implements BaseEncryptionInterface
		{	
	
	private byte[] keyByte = null;
	
	private Crypt encrypt = null;
	private Crypt decrypt = null;
	
	/**
	 * Padding bytes are taken from this fixed text, not zeros. trimMessage strips them after
	 * decryption, so the plaintext has to end with the delimiter.
	 */
	private static final byte [] zeroArr =
		"FixRules".getBytes();
	/**
	 * SOH, the FIX field separator. Decryption keeps everything up to and including the last one.
	 */
	private static final byte delimiter = 1;
	/**
	 * ISO-8859-1 maps every byte 0 to 255 to exactly one char, so ciphertext bytes survive the
	 * trip through String unchanged.
	 */
	private static final String ASCII_ENC = "8859_1";

	private SizedByteArray paddedBuf = new SizedByteArray();

	/*
	The actual class that encrypts or decrypt the data.
	*/
	private static class Crypt
	{
		private SecretKey secretKey = null;
		private byte[] iVec = new byte[8];
		private Cipher cipher = null;
		private int mode = 0;
		private SizedByteArray buf = new SizedByteArray();

		public Crypt(SecretKey secretKey, int mode, byte [] ivec)
		throws Exception
		{
			this.secretKey = secretKey;
			this.mode = mode;
			setIVec(ivec, 8);
			// NoPadding requires the input length to be a multiple of 8. padMessage ensures this
			// on encrypt. Ciphertext of any other length fails in doFinal and surfaces as
			// ENCRYPTION_PROBLEM.
			cipher = Cipher.getInstance(
				"DES/CBC/NoPadding");
		}
		
		public synchronized void setIVec(byte [] msg, int size)
		{
			// Copies the 8 bytes that end at size, which is the last cipher block after a perform.
			// size must be at least 8 and msg non-null. In the constructor a null or short ivec
			// throws, and setKeyIvec reports that as ENCRYPTION_PROBLEM.
			System.arraycopy(msg, size - 8, iVec, 0, 8);
		}

		public SizedByteArray perform(SizedByteArray msg)
			throws CRPException
			{
				return perform(msg.getBuffer(), msg.getSize());
			}

		public synchronized SizedByteArray perform(byte [] msg, int size)
			throws CRPException
		{
			try
			{
				// buf is reused, so the returned object is overwritten by the next perform on this
				// Crypt. encrypt and decrypt turn it into a String before returning.
				buf.setSize(size);
				
				synchronized (cipher)
				{
					// Re-initialised on every call with the current iVec, so each message
					// continues the chain. A key shorter than 8 bytes is only detected here, as
					// INVALID_KEY.
					cipher.init(mode, secretKey, new IvParameterSpec(iVec));
					cipher.doFinal(msg, 0, size, buf.getBuffer());
				}
			}
			catch (InvalidKeyException ike)
			{
				throw new CRPException("Could not initialize cipher. Invalid key."
					+ ike, CRPException.INVALID_KEY );
			}
			catch (Exception e)
			{
				throw new CRPException("Could not Encrypt message. " + e, CRPException.ENCRYPTION_PROBLEM);
			}

				return buf;
		}
			
		public String toString()
		{
			try
				{
				return
					(mode == Cipher.ENCRYPT_MODE ?
					"Encrypt iVec[" :
					"Decrypt iVec[")
					+ new String (iVec , ASCII_ENC) +
					"]";
				} 
				catch (Exception e)
				{
					return 
					(mode == Cipher.ENCRYPT_MODE ?
					"Encrypt iVec[]" :
					"Decrypt iVec[]");
				}
		}

		}

	public DES(byte [] key, byte [] initalIVec)
		throws Exception
		{
			setKeyIvec(key, initalIVec);
		}

	/**
	 * Leaves encrypt and decrypt null, so setKeyIvec must be called before any encrypt or decrypt.
	 */
	public DES()
		{
		}

	/**
	 * Always adds 1 to 8 bytes. A 13-byte message gets 3 (16 total), and a 16-byte one gets a full
	 * extra 8 (24). paddedBuf is shared, so the result is valid only until the next call.
	 */
	private SizedByteArray padMessage(byte [] msg)
		{
			paddedBuf.concat(msg, msg.length, zeroArr, 8 - msg.length % 8);
			return paddedBuf;
		} 

	private static SizedByteArray trimMessage(SizedByteArray sba)
		{
			byte [] msg = sba.getBuffer();
			int msgSize = sba.getSize();

			// Walks back to the last delimiter. With no delimiter at all the size reaches 0 and an
			// empty string is returned.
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
	public synchronized String encrypt(String msg) 
		throws CRPException
	{
		try
		{
			SizedByteArray sba = encrypt.perform(padMessage(msg.getBytes(ASCII_ENC)));
			// The last cipher block becomes the next IV. The decrypting side chains from the
			// received ciphertext in the same way, so a lost or reordered message garbles the
			// first 8 bytes of the following one.
			encrypt.setIVec(sba.getBuffer() , sba.getSize());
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
	
	public synchronized String decrypt(String msg) 
		throws CRPException
	{	
		try
		{
			byte [] byteMsg = msg.getBytes(ASCII_ENC);
			SizedByteArray temp = decrypt.perform(byteMsg, byteMsg.length);

			/* Chain the IVec from the last cipher block of this message */
			decrypt.setIVec(byteMsg, byteMsg.length);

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
	
	public void setKeyIvec(byte [] key, byte [] ivec) throws CRPException
	{
		keyByte = key;
		// A null or empty key makes SecretKeySpec throw IllegalArgumentException here, outside the
		// try.
		SecretKey secretKey = new SecretKeySpec(keyByte, "DES");

		try
		{
			// Both directions restart from the same IV, so a new key also resets both chains.
			encrypt = new Crypt(secretKey, Cipher.ENCRYPT_MODE, ivec);
			decrypt = new Crypt(secretKey, Cipher.DECRYPT_MODE, ivec);
		}
	 	catch (Exception e)
		{
			throw new CRPException("Could not create Cipher objects with new key and Ivec. " + e , CRPException.ENCRYPTION_PROBLEM);
		}		
	}

	public String toString()
		{
			return "DES[" + encrypt + ", " + decrypt + "]";
		}
			
	/* test the DES engine */
	
	public static void main (String [] s)
		throws Exception
		{
			// Round-trips the same text ten times. The ciphertext differs on each pass because the
			// IV chains.
			String delimiter = new Character ((char) 0x01).toString();
			byte [] key = "asdfghjj".getBytes(ASCII_ENC);
			byte [] vec = ".fl'[pr9".getBytes(ASCII_ENC);
			DES des = 
				new DES( key, vec );
			
			String clear = "HI Im cleartext.." + delimiter;
			for (int i = 1; i <= 10; i++) 
				{
					String cipheredText = des.encrypt(clear);
					System.out.println ("Cipher " + i + "\tLen: " + cipheredText.length());
					System.out.println ("-----------------------------------------------------");
					System.out.println (cipheredText);
					System.out.println ("-----------------------------------------------------");

					System.out.println ("Clear " + i + ": ");
					System.out.println ( des.decrypt(cipheredText));
					System.out.println ("-----------------------------------------------------");
					System.out.println ("-----------------------------------------------------");
				}
		}
		

}
