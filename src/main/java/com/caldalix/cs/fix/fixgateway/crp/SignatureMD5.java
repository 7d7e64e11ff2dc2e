package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.fixgateway.utl.Debug;

import java.security.MessageDigest;

/**
 * This class is responsible for signing messages. The signature is the
 * MD5 digest of the key, the message and the key again.
 *
 * @see		FixGateway
 */
 
class SignatureMD5
{
    /**
     * This is the digest algorithm used for signing.
     */
    private static final String MODE = "MD5";

    /**
     * Character encoding to use.
     */
    private final static String ASCII_ENC = "8859_1";

    /**
     * This is the object which computes the digest.
     */
    private MessageDigest messageDigest = null;

    /**
     * This is the key used for signing the messages.
     * It is synchronized to access.
     */
    private String key = null;

    /**
     * Sets up with a call to get the MessageDigest instance, and
	 * the call to setKey. 
	 * @exception		CRPException
	 *		if the digest object fails to initialize,
     */
    public SignatureMD5(byte [] key)
        throws CRPException
    {
        try {
            messageDigest = MessageDigest.getInstance(MODE);
        } catch (Exception e) {
            throw new CRPException("Could not create MD5 signature object:" +
		                            e,
				                507);
        }
		setKey(key);
    }

    /**
     * Calculates the signature for the message given to encryptMessage.
     *
     * @param	message
     *		the string which should be signed
     * @return	a string which is the calculated signature
     * @see FixGateway#encryptMessage(String)
     */
    public synchronized String getSignature(String message)
        throws CRPException
    {
		try {
			String value = key + message + key;
        	String sig = calcSignature(value);
			Debug.debugBinary("SignatureMD5.Message for signature:", message);
			Debug.debugBinary("SignatureMD5.Signature:", sig);
		    return sig;
	    } catch (Exception e) {
            throw new CRPException("Could not sign message. " + e, 507);
	    }
    }

	private String calcSignature(String value)
		throws Exception
	{
		String sig;
		synchronized(messageDigest) {
			try
			{
	        	messageDigest.update(value.getBytes(ASCII_ENC));
    		    sig = new String(messageDigest.digest(), ASCII_ENC);
			}
			catch (Exception e)
			{
				messageDigest.reset();
				throw e;
			}
       	}
	    return sig;
	}

    /**
     * Sets a new key. The key is synchronized and used in all future messages.
     *
     * @param	ivec
     *		the key which will be used to sign messages.
     * @see FixGateway#encryptMessage(String)
     */
    public synchronized void setKey(byte[] ivec)
		throws CRPException
    {
        try
        {
            key = new String(ivec, ASCII_ENC);
        } catch (Exception e) {
            throw new CRPException("Encryption problem regarding ASCII " +
			                        "encoding of key:" + e, 
			                        507);
        }
    }

    /**
     * Returns the MessageDigest object and displays the key.
     */
    public String toString()
    {
        return "MD5 signature: " + messageDigest + 
	               " key[" + key + "]";
    }

	// only for testing
	public static void main(String[] argv)
	{
		try
		{
			MessageDigest md = (MessageDigest) MessageDigest.getInstance(MODE).clone();
			System.out.println(md);
			md.update((byte)12);
			System.out.println(md);
			byte [] res = md.digest();
			System.out.println(res.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
