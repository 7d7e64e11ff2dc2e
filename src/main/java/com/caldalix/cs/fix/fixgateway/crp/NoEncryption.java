package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;

/**
 * The NoEncryption class is used in order to implement the fixEncryption
 * base class. All calls to this class will pass the message as it is.
 * Used when message encryption is turned off.
 */
class NoEncryption extends FixEncryption {

    /**
     * Encryption method.
     */
    public static final int ENCRYPTION_METHOD = 0;

    /**
     * Pass-through for method 0. No key, ivec or raw data is kept.
     */
    public NoEncryption( FixFormatter fixFormatter) {
        super( fixFormatter);
    }

    /**
     * Finalizes the message without encrypting it.
     */
    public String encrypt (MessageReader msg) throws CRPException {
        // Only finalizes the length, without a signature. The body is not changed.
        return fixFormatter.finalizeMessageNoSignature( msg.toString());
    }

    /**
     * @param msg
     * @return String
     * @exception CRPException
     */
    protected String encryptMessage( MessageReader msg) throws CRPException {
        //does nothing.
        return null;
    }

    /**
     * The raw data and therefore the logon message is not encrypted in this method.
     * @param msg
     * @return String
     * @exception CRPException
     */
    protected String encryptLogon( MessageReader msg) throws CRPException {
    	//does nothing.
        return null;
    }

    /**
     * Returns the message as it is.
     */
    public MessageReader decrypt( MessageReader msg) throws CRPException {
        // Returns the same object it was given, not a copy.
        return msg;
    }

    protected MessageReader decryptMessage( MessageReader msg) throws CRPException {
        return msg;
    }

    /**
     * The header, raw data field and trailer is not decrypted in this method.
     */
    protected MessageReader decryptLogon( MessageReader msg) throws CRPException {
        // The logon is returned untouched, raw data field included.
        return msg;
    }

    /**
     * We do not care about the rawData when it comes to No Encryption.
     * @param rawData
     * @exception CRPException
     */
    public void setRawData( String rawData) throws CRPException {

    }

    /**
     * As the rawData is not used in this class, there is no need
     * for a check.
     * @param rawData
     * @return true - as there is no need for check
     * @exception CRPException
     */
    public boolean checkRawData( String rawData) throws CRPException {
        // Always true, even for null, because raw data is never read here.
        return true;
    }

    public int getEncryptionMethod() {

        return ENCRYPTION_METHOD;
    }

    public String toString() {
        // Prints the method number, 0, from the constant.
        return "No Encryption [" + ENCRYPTION_METHOD + "]";
    }
}
