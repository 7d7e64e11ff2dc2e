package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.fixgateway.fmt.FixFieldFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.utl.Debug;

/**
 * For subclasses which use a key and initialization vector and 
 * sign the messages with the same key.
 *
 * @see	Cryptographer
 * @see	KeyIvecEncryption
 */

class SignedKeyIvecEncryption extends KeyIvecEncryption
{
	/** Signs and verifies messages */
	private SignatureMD5 signature = null;

	/** 
	 * Sets a new encryption and signature key.
	 */
	public SignedKeyIvecEncryption(FixFormatter fixFormatter, BaseEncryptionInterface logonEncryptor, 
		BaseEncryptionInterface msgEncryptor)
		throws CRPException
	{
		super(fixFormatter, logonEncryptor, msgEncryptor);
		restartSignature();
	}

	/**
	 * Signs a message. 
	 */
	private String sign(StringBuffer msg)
		throws CRPException
	{
		// Sign the message
		msg.append(FixFieldFormatter.createField("93", "16"));
		msg.append(FixFieldFormatter.createField("89", "1234567890123456"));
		String msgStr = fixFormatter.finalizeMessageHeaders(msg.toString());
		// Sign only up to the end of sig. len.
		String signStr = signature.getSignature(msgStr.substring(0, msgStr.length() - 26)); 
		// Replace the placeholder signature value with the real one
		msgStr = msgStr.substring(0, msgStr.length() - 17) +
		    signStr + DELIMITER_S;

		return fixFormatter.finalizeMessageTrailers(msgStr);
	}

	/**
	 * Verifies the signature on a message
	 */
	private void verifySignature(MessageReader msg)
		throws CRPException
	{
		String strForSignature = msg.getTextUntil("93");
		strForSignature = signature.getSignature(strForSignature);
		Debug.debugBinary("Calculated signature=", strForSignature);
		Debug.debugBinary("Received signature  =", msg.getFieldValue("89"));
		if (!strForSignature.equals(msg.getFieldValue("89")))
		    throw new CRPException("The Signature on the incoming message is Invalid.",
				505);
	}
    
	/**
	 * Calls <code>KeyIvecEncryption#encryptMessageNotFinal</code> and then
	 * signs the outgoing message.
	 * @param	msg
	 *		FIX message to encrypt and sign.
	 * @see #sign(StringBuffer)
	 */
	protected String encryptMessage(MessageReader msg)
		throws CRPException
	{
		return sign(super.encryptMessageNotFinal(msg));
	}

	/**
	 * Verifies the signature of the message, then decrypts it.
	 * @param	msg
	 *		message to decrypt
	 * @return	the decrypted message
	 */
	protected MessageReader decryptMessage(MessageReader msg)
		throws CRPException
	{
		verifySignature(msg);
		return super.decryptMessage(msg);
	}

	// reset signature keys
	public void setRawData(String keysAndVector)
		throws CRPException
    {
		super.setRawData(keysAndVector);
		restartSignature();
	}

	/** 
	 * Changes the signing and encryption keys.
	 */
	public void restart()
		throws CRPException
	{
		super.restart();
		restartSignature();
	}

	private void restartSignature()
		throws CRPException
	{
		signature = new SignatureMD5(getKey());
	}

	/** 
	 * Returns -1.
	 */
	public int getEncryptionMethod()
	{
		return -1;
	}

	/**
	 * Returns a <code>String</code> representation of the encryption type (see
	 * <code>KeyIvecEncryption</code>, and the signature key.
	 */
	public String toString()
	{
		return "Signed " + super.toString() + 
		       "; " + signature.toString();
	}
}
