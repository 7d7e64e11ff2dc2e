/*
 * Base class that moves most fields of a FIX message into one encrypted field and back. Its public
 * encrypt and decrypt methods send logon messages (tag 35 equal to "A") to the logon hooks and all
 * other messages to the message hooks. Subclasses such as the DES ECB one implement those hooks by
 * calling the encrypt and decrypt helpers with a BaseEncryptionInterface engine. The encrypt
 * helper keeps header and trailer tags in clear and appends tags 90 and 91. The decrypt helper
 * reverses this by placing the decrypted fields where tag 90 stood.
 */
package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.constants.FixConstants;
import com.caldalix.cs.fix.fixgateway.fmt.FieldEnumerationInterface;
import com.caldalix.cs.fix.fixgateway.fmt.FixFieldFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.MessageBuilder;
import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.StaticMessageReader;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * Base class for the encryption
 * of FIX messages.
 */

public abstract class FixEncryption
implements FixConstants
{

	protected FixFormatter fixFormatter = null;

	protected FixEncryption(FixFormatter fixFormatter)
	{
		this.fixFormatter = fixFormatter;
	}

	/**
	 * Tags that go to the clear part rather than the encrypted block. The static initializer fills
	 * this set once, and every instance shares it.
	 */
	private static HashSet
		unEncryptedTags = new HashSet();

	protected static final String
		ASCII_ENC = "8859_1";

	static 	{
		//Place the tags that will not be encrypted else
		//the FIX engine will not be able to read the messages.
		unEncryptedTags.add("8");
		unEncryptedTags.add("9");
		unEncryptedTags.add("35");
		unEncryptedTags.add("98");
		unEncryptedTags.add("10");
		}

	protected static StringBuffer encrypt(
			MessageReader msg,
			BaseEncryptionInterface enc
		)
		throws
			CRPException

	{

		// With no engine, the message comes back unchanged as text, and no 90 or 91 field is
		// added.
		if (enc == null)
			return new StringBuffer(msg.toString());

		StringBuffer
			tempMsg = new StringBuffer();


			
		StringBuffer
		  encFields = new StringBuffer();

		//Copy the unencrypted fields into tempMsg
		//and collect the rest of the Fix message for encryption
		
		FieldEnumerationInterface
			origMessageFields = msg.fields();
		
		String tag = null;
		String val = null;
		// Only the first tag 35 stays in clear; any later 35 goes into the encrypted block.
		boolean firstMessageType = true;
		
		while (origMessageFields.hasMoreElements())
		{
		
			tag = (String)origMessageFields.nextElement();
			
			val = origMessageFields.getValue(); 
			
			// A field with a null or empty tag is dropped from both parts.
			if((tag != null) && (!tag.equals("")))
				{
					if(unEncryptedTags.contains(tag))
					{
						if(tag.equals("35") && firstMessageType == true) {
							tempMsg.append(FixFieldFormatter.createField(tag, val));
							// first message type is not encrypted
							firstMessageType = false;
						} else if(tag.equals("35")) {
							encFields.append(FixFieldFormatter.createField(tag, val));
						} else {
							tempMsg.append(FixFieldFormatter.createField(tag, val));
						}
					}
				else
					{
					// Tags 49 and 56 end up in both parts: inside the encrypted block and also in
					// clear.
					encFields.append(FixFieldFormatter.createField(tag, val));

					// Sender and target are also kept in clear text
					if ("49".equals(tag) || "56".equals(tag))
						tempMsg.append(FixFieldFormatter.createField(tag, val));
					}
				}
		}

		String secureData = enc.encrypt(encFields.toString());

		// Tag 90 holds the character length of the cipher text, so a 24-character cipher gives
		// 90=24 followed by 91 carrying the data.
		tempMsg.append(FixFieldFormatter.createField("90", String.valueOf(secureData.length())));
		tempMsg.append(FixFieldFormatter.createField("91", secureData));
		
		return tempMsg;
	}

	protected MessageReader decrypt(
			MessageReader msg,
			BaseEncryptionInterface enc
			)
		throws
			CRPException
	{
		
		String secureData = msg.getFieldValue("91");
		// A message without tag 91 is taken as unencrypted and returned as is, even when enc is
		// null.
		if (secureData == null )
			 return msg;

		if (enc == null)
			throw new CRPException("Secure data field in a message, but no encryption method defined.", 
				CRPException.ENCRYPTION_PROBLEM);
				
		MessageReader
			decFields = null;


		try
		{	
			decFields = new StaticMessageReader(
				enc.decrypt(secureData));

		}
		catch (CRPException crpe)
		{
			throw crpe;
		}
		catch (Exception e)
		{
			throw new CRPException("Could not parse the message into fields.", 
				CRPException.ENCRYPTION_PROBLEM);
		}


				MessageBuilder
			msgBuilder = new MessageBuilder();


		FieldEnumerationInterface
		origMessageFields = msg.fields();

		String tag, val;

		while (origMessageFields.hasMoreElements())
			{
				tag = (String) origMessageFields.nextElement();

				// Tag 93 is dropped together with the field that follows it.
				if (tag.equals("93"))
				{
					origMessageFields.nextElement();
				}
				else if (tag.equals("90"))
				{
					//Insert the decrypted fields in place of the secure data
				FieldEnumerationInterface decryptedFields = decFields.fields();

				while (decryptedFields.hasMoreElements())
					{
					tag = (String) decryptedFields.nextElement();
					val = decryptedFields.getValue();
					msgBuilder.appendField(tag, val);
					}
					// Skips the field after 90, which the encrypt helper always writes as 91, so
					// the cipher text is not copied.
					origMessageFields.nextElement();
				
				}
				else
				{
					// A clear field whose tag also appears in the decrypted block is dropped, so
					// the decrypted copy wins. For example, 49 written twice by encrypt appears
					// once, at the position of 90.
					String dup = decFields.getFieldValue(tag);
					if (dup == null)
					{
					val = origMessageFields.getValue();
					msgBuilder.appendField(tag, val);
					}
				}
			}
		return msgBuilder;
	}

	/*
	*	Fill the buffer with random bytes.
	*/
		
	protected static void generateRandom(byte [] buf, int dummy)

		{
			SecureRandom rand =
				new SecureRandom();

			// Fills the whole array, for example all 8 bytes of a DES key.
			rand.nextBytes(buf);

		} 
	
	public String encrypt(MessageReader msg)
		throws CRPException
	{
		if ("A".equals(msg.getFieldValue("35")))
			return encryptLogon(msg);
		else
			return encryptMessage(msg);
	}

	public MessageReader decrypt(MessageReader msg)
		throws CRPException
	{
		if ("A".equals(msg.getFieldValue("35")))
			return decryptLogon(msg);
		else
			return decryptMessage(msg);
	}

	/**
	 * By default there is nothing to reset; a subclass may override this to generate a fresh
	 * message key.
	 */
	public void restart()
		throws CRPException
	{
		//Do nothing
	}

	protected abstract String encryptMessage(MessageReader msg)
		throws CRPException;

	protected abstract String encryptLogon(MessageReader msg)
		throws CRPException;

	protected abstract MessageReader decryptMessage(MessageReader msg)
		throws CRPException;

	protected abstract MessageReader decryptLogon(MessageReader msg)
		throws CRPException;

	public abstract void setRawData(String rawData)
		throws CRPException;

	public abstract boolean checkRawData(String rawData)
		throws CRPException;

	public abstract int getEncryptionMethod();

	public abstract String toString();

}
