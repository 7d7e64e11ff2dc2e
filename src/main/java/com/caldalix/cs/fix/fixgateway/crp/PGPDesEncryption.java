package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;

import java.util.Properties;

/**
 * Class representing PGP and DES encryption combination
 * Methods to pass the object calls.
 *
 * @param fileName
 * @param pgpPass
 * @param pgpKey
 */
class PGPDesEncryption extends KeyIvecEncryption {

    /**
     * Encryption method.
     */
    public final static int ENCRYPTION_METHOD = 4;

    /**
     * Constructor. Simply passes the calls to parent.
     * @param fixFormatter -used by parent in order to finalize message
     * @param fileName -clear message file name
     * @param secretPass -PGP Passphrase from user
     * @param pgpKey -PGP Key from user
     * @exception CRPException
     */
    public PGPDesEncryption(
        FixFormatter fixFormatter,
        String fileName,
        String secretPass,
        String pgpKey)
        throws CRPException {
        // Pass over the calls to parent
        super(fixFormatter, new PGP(fileName, secretPass, pgpKey), new DES());
    }

    /**
     * Constructor. 
     * @param fixFormatter -used by parent in order to finalize message
     * @param params - parameter list which will be used to construct the necessary objects
     * @exception CRPException
     */
    public PGPDesEncryption(FixFormatter fixFormatter, Properties params)
        throws CRPException {
        // A missing property comes back null, and PGP then throws code 508. PGP encrypts the logon
        // and a fresh DES the other messages.
        this(
            fixFormatter,
            params.getProperty("ENC_FILE_NAME"),
            params.getProperty("PGP_PASSWORD"),
            params.getProperty("PGP_USER_ID"));
    }

    /**
     * Fixed method number for this combination, taken from ENCRYPTION_METHOD.
     */
    public int getEncryptionMethod() {
        return ENCRYPTION_METHOD;
    }

    public String toString() {
        // Prints the combination name with its method number.
        return "PGP DES Encryption [" + ENCRYPTION_METHOD + "]";
    }
}
