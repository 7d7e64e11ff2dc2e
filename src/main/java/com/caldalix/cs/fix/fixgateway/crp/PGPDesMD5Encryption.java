package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;

import java.util.Properties;

/**
 * It uses PGP as the initialization method, and per message secret keys are
 * encrypted using DES. Message are signed with MD5.
 *
 * @see	Cryptographer
 * @see SignatureMD5
 * @see	PGP
 */

class PGPDesMD5Encryption extends SignedKeyIvecEncryption
{
	public static final int ENCRYPTION_METHOD = 5;

    /**
     * Initialize using the given file name, secret password and PGP key.
     */
    public PGPDesMD5Encryption(FixFormatter fixFormatter, String fileName, 
		String secretPass, String pgpKey)
		throws CRPException
    {
        super(fixFormatter, new PGP(fileName, secretPass, pgpKey), new DES());
    }

    /**
     * Initializes using the ENC_FILE_NAME and PGP_PASSWORD properties,
     * plus PGP_USER_ID for the PGP key.
     */
    public PGPDesMD5Encryption(FixFormatter fixFormatter, Properties logon)
		throws CRPException
    {
        this(fixFormatter, logon.getProperty("ENC_FILE_NAME"),
		     logon.getProperty("PGP_PASSWORD"),
	  	     logon.getProperty("PGP_USER_ID"));
    }

    /** 
     * Returns ENCRYPTION_METHOD.
     */
    public int getEncryptionMethod()
    {
        return ENCRYPTION_METHOD;
    }

    /**
     * Returns a <code>String</code> representation of the encryption
	 * method.
     */
    public String toString()
    {
        return "PGP-DES-MD5 " + super.toString();
    }
}
