package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;

import java.util.Properties;

/**
 * Class representing PEM, DES and MD5 signature encryption combination
 * Methods to pass the object calls.
 *
 * @param fileName
 * @param secretPass
 * @param pemKey
 */
class PEMDesMD5Encryption extends SignedKeyIvecEncryption {

    /**
     * Encryption method.
     */
    public final static int ENCRYPTION_METHOD = 6;

    /**
     * Constructor. Simply passes the calls to parent.
     * @param fixFormatter -used by parent in order to finalize message
     * @param fileName -clear message file name
     * @param secretPass -PEM Passphrase from user
     * @param pemKey -PEM Key from user
     * @exception CRPException
     */
    public PEMDesMD5Encryption(FixFormatter fixFormatter, String fileName, String secretPass, String pemKey)
        throws CRPException {
        super(fixFormatter, new PEM(fileName, secretPass, pemKey), new DES());
    }

    /**
     * Constructor. 
     * @param fixFormatter -used by parent in order to finalize message
     * @param params - parameter list which will be used to construct the necessary objects
     * @exception CRPException
     */
    public PEMDesMD5Encryption(FixFormatter fixFormatter, Properties params)
        throws CRPException {
        this(fixFormatter, params.getProperty("ENC_FILE_NAME"), params.getProperty("PEM_PASSWORD"),
            params.getProperty("PEM_USER_ID"));
    }

    public int getEncryptionMethod() {
        return ENCRYPTION_METHOD;
    }

    public String toString() {
        return "PEM DES Encryption with MD5 Signature [" + ENCRYPTION_METHOD + "]";
    }
}
