package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;

import java.util.Properties;

/**
 * Class representing GPG, DES and MD5 signature encryption combination
 * Methods to pass the object calls.
 *
 * @param fileName
 * @param secretPass
 * @param pgpKey
 */
class GPGDesMD5Encryption extends SignedKeyIvecEncryption {

    /**
     * Encryption method.
     */
    public final static int ENCRYPTION_METHOD = 5;

    /**
     * Constructor. Simply passes the calls to parent.
     * @param fixFormatter -used by parent in order to finalize message
     * @param fileName -clear message file name
     * @param secretPass -GPG Passphrase from user
     * @param pgpKey -GPG Key from user
     * @exception CRPException
     */
    public GPGDesMD5Encryption(FixFormatter fixFormatter, String fileName, String secretPass, String pgpKey)
        throws CRPException {
        // GPG encrypts the logon and a fresh DES the other messages. A null file name, password or
        // key makes GPG throw code 508 here.
        super(fixFormatter, new GPG(fileName, secretPass, pgpKey), new DES());
    }

    /**
     * Constructor. 
     * @param fixFormatter -used by parent in order to finalize message
     * @param params - parameter list which will be used to construct the necessary objects
     * @exception CRPException
     */
    public GPGDesMD5Encryption(FixFormatter fixFormatter, Properties params)
        throws CRPException {
        // Reads the same property names as GPGDesEncryption, so both can be built from one
        // Properties set.
        this(fixFormatter, params.getProperty("ENC_FILE_NAME"), params.getProperty("PGP_PASSWORD"),
            params.getProperty("PGP_USER_ID"));
    }

    public int getEncryptionMethod() {
        return ENCRYPTION_METHOD;
    }

    public String toString() {
        // Prefixes the parent's description with the combination name.
        return "GPG-DES-MD5 " + super.toString();
    }
}
