package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.constants.FixConstants;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.MessageBuilder;
import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.utl.Debug;

import java.io.UnsupportedEncodingException;

    /**
     * This abstract calss is used as a parent to various fixEncryption
     * classes that use a key and ivec for encryption. It therefore
     * handles the setting and sending of the key and ivec, this avoiding
     * the duplication of this code in the different subclasses.
     * As the rawData generation is common to all classes, this is
     * handled in here too.
     * @param fixFormatter
     * @param logonEncryptor
     * @param msgEncryptor
     * @exception CRPException
     */
abstract class KeyIvecEncryption
    extends FixEncryption
    implements FixConstants {
    /**
     * logonEncryptor is used only for logon messages. msgEncryptor handles all others and is the
     * one given the key and ivec.
     */
    private BaseEncryptionInterface logonEncryptor = null;
    private BaseEncryptionInterface msgEncryptor = null;
    /**
     * Both arrays are 8 bytes. Raw data carries them as its first 16 chars, key first, then ivec.
     */
    private byte[] keyByte = new byte[8];
    private byte[] initialIvec = new byte[8];
    private String rawData = null;

    public KeyIvecEncryption(FixFormatter fixFormatter, BaseEncryptionInterface logonEncryptor, BaseEncryptionInterface msgEncryptor) throws CRPException {

        super(fixFormatter);

        this.logonEncryptor = logonEncryptor;
        this.msgEncryptor = msgEncryptor;

        // restart hands the new pair to msgEncryptor, so a null msgEncryptor fails here with code
        // 505.
        restart();
    }

    /**
     * Does not finalize the length.
     */
    protected StringBuffer encryptMessageNotFinal( MessageReader msg) throws CRPException {
        return encrypt( msg, msgEncryptor);
    }

    /**
     * Return the encrypted message with a finalized length.
     */
    protected String encryptMessage( MessageReader msg) throws CRPException {
        return fixFormatter.finalizeMessageNoSignature( encryptMessageNotFinal( msg).toString());
    }

    /**
     * This method calls the appropriate encryption for the
     * message field of the log on message
     */
    protected String encryptLogon( MessageReader msg) throws CRPException {
        // if the rawData is not already constructed
        if(rawData == null){
            // set the rawData string.
            try{
                // Built only once, on the first logon when no raw data was set. The layout is 8
                // key chars, 8 ivec chars and the fixed 8-char tail, 24 chars in all.
                rawData = new String(keyByte, "8859_1");
                rawData += new String(initialIvec, "8859_1");
                rawData += "    5556";
            }
            catch(UnsupportedEncodingException ue){
                throw new CRPException("Could not set rawData "
                    + " Exception: " + ue);
            }
        }

        // Field 95 (length) is appended before field 96 (data). With generated raw data, 95 holds
        // "24".
        MessageBuilder msgBuilder = new MessageBuilder( msg);

        // insert the ENCRYPTED RAW DATA
        // set the tag with the length.
        msgBuilder.appendField("95",String.valueOf(rawData.length()));
        msgBuilder.appendField("96",rawData);

        Debug.debugObjectBin( "Final Logon message before encryption:", msgBuilder);

        try {
            // The whole logon, raw data included, goes through logonEncryptor. Later messages use
            // msgEncryptor.
            return fixFormatter.finalizeMessageNoSignature(
                encrypt( msgBuilder, logonEncryptor).toString());
        }
        catch (CRPException crpe){
            // Rethrown as is so its code survives the generic wrap below.
            throw crpe;
        }
        // for unknown errors
        catch (Exception e){
            throw new CRPException("Could not encrypt message: " + msg + " Exception: " + e);
        }
    }

    protected MessageReader decryptMessage( MessageReader msg) throws CRPException {
        return decrypt( msg, msgEncryptor);
    }

    protected MessageReader decryptLogon( MessageReader msg) throws CRPException {
        return decrypt( msg, logonEncryptor);
    }

    /**
     * Sets a new key and vector.
     */
    public void setRawData( String rawData) throws CRPException {
        // Stored as given and reused by the next encryptLogon. Null gives code 505. Fewer than 16
        // chars throws inside substring and ends in the generic exception.
        this.rawData = rawData;

        // set the key and ivec using the first 16 bytes (key and ivec)
        // of the encrypted LOGON message
        try{
            Debug.debugBinary( "KeyIvecEncryption.Received raw data:", rawData);
            keyByte = rawData.substring(0, 8).getBytes("8859_1");
            initialIvec = rawData.substring(8,16).getBytes("8859_1");
            if( Debug.debug){
                try{
                    Debug.debugBinary( "KeyIvecEncryption.Set key:", new String(keyByte, "8859_1"));
                }
                catch( Exception e){
                }
            }
        }

        //for NullPointerException (customer does not send rawData)
        catch (NullPointerException npe){
            throw new CRPException("Raw Data Field not found in LOGON message",505);
        }

        // for unknown errors
        catch (Exception e){
            throw new CRPException("Could set new key and Ivec. Exception: " + e);
        }

        // Reached only when both substrings were read, so msgEncryptor never gets a half-parsed
        // pair.
        msgEncryptor.setKeyIvec( keyByte, initialIvec);
    }

    /**
     * Check the rawData parameters. If there is a mismatch
     * return false - otherwise return true
     */
    public boolean checkRawData( String rawData) throws CRPException {

        // compare the key and ivec with the first 16 bytes (key and ivec)
        // of the LOGON message raw data
        try{
            // Chars 0-7 are compared to the key and chars 8-15 to the ivec, and anything after
            // char 16 is ignored. Input shorter than 16 chars throws instead of returning false.
            if( !new String(keyByte, "8859_1").equals(rawData.substring(0, 8)) ||
                !new String(initialIvec, "8859_1").equals(rawData.substring(8,16)))
                return false;

            return true;
        }
        //for NullPointerException (customer does not send rawData)
        catch (NullPointerException npe){
            throw new CRPException("Raw Data Field not found in LOGON message",505);
        }
        catch (Exception e){
            throw new CRPException("Could check the key and the Ivec. Exception: " + e);
        }
    }

    /**
     * Returns the field itself, not a copy, so a caller's changes alter the key in use.
     */
    protected byte[] getKey() {
        return keyByte;
    }

    protected byte[] getInitialIvec() {
        return initialIvec;
    }

    /**
     * Recreate key and ivec.
     */
    public void restart() throws CRPException {
        // Called by the constructor and whenever a new pair is wanted. msgEncryptor is updated
        // right after.
        generateRandom(keyByte,0);
        generateRandom(initialIvec,7);

        try{
            msgEncryptor.setKeyIvec(keyByte,initialIvec);
        }
        catch (NullPointerException npe){
            throw new CRPException("Message Encryptor not initialized." + npe, 505);
        }
    }

    public String toString() {

        try{
            // Key bytes are shown as ISO-8859-1 text. Any failure falls back to the fixed text.
            return("Key-Ivec Encryption [" + new String( keyByte,"8859_1") + "][" + msgEncryptor + "]");
        }
        catch( Exception e){
            return( "Key-Ivec Encryption [un-initialized]");
        }
    }
}
