/*
 * Encrypts and decrypts strings with the external pgp command in batch mode. It passes data
 * through two scratch files named from the constructor argument, and passes the passphrase to the
 * child process in its PGPPASS environment variable. Each call writes its input file, runs pgp
 * once and waits for it, reads pgp's output file, and deletes both files. A call that fails before
 * deleteFiles can leave the files behind, and overlapping calls on the same file name would share
 * them.
 */
package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.constants.MintConstants;
import com.caldalix.cs.fix.fixgateway.utl.Debug;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class PGP implements BaseEncryptionInterface, MintConstants {
    private static final String ASCII_ENC = "8859_1";
    private String key = null;
    private String secretPassword = null;
    private String clearFileName = null;
    private String encryptedFileName = null;

    /**
     * A null key, password or file name throws code 508, checked in that order. For "logon", the
     * paths become "logon" and "logon.pgp".
     */
    public PGP(String filename, String password, String key) throws
            CRPException {
    	if(key == null)
    		throw new CRPException("Could not create an encryption object (FOR METHOD: PGP). " +
            "Missing KEY necessary for PGP encryption.", 508);

    	if(password == null)
    		throw new CRPException("Could not create an encryption object (FOR METHOD: PGP). " +
            "Missing PGP_PASSWORD necessary for PGP encryption.", 508);

    	if(filename == null)
    		throw new CRPException("Could not create an encryption object (FOR METHOD: PGP). " +
            "Missing EncFileName necessary for PGP encryption.", 508);

        this.key = key;
        this.secretPassword = password;
        clearFileName = filename;
        encryptedFileName = filename + ".pgp";
    }

    
    /**
     * Warning: This method has no effect on this class! 
     * The secretPassword is given through the constructor.
     */
    public void setKeyIvec(byte[] key, byte[] ivec) throws CRPException {
    	// doesn't matter for this class.
    }

    /**
     * Encrypt using PGP.
     * @param String msg
     * @return String encryped string
     * @exception CRPException
     */

    public String encrypt(String msg) throws CRPException {

        writeToFile(msg, clearFileName);

        // The recipient key follows the input file name, and the output path is given with -o, so
        // the ciphertext always lands in encryptedFileName.
        String[] argv = new String[] {
                        "pgp", "+batchmode", "-sea", clearFileName, key,
                        "-o", encryptedFileName};
        runProcess(argv);
        String ciphered = readFromFile(encryptedFileName);

        deleteFiles();

        return ciphered;
    }

    /**
     * Decrypt using PGP.
     * @param String msg
     * @return String decrypted string
     * @exception CRPException
     */

    public String decrypt(String msg) throws CRPException {
        writeToFile(msg, encryptedFileName);

        // No operation flag is given here. pgp is given only the encrypted file and the -o target
        // for the clear text.
        String[] argv = new String[] {
                        "pgp", "+batchmode", "-o", clearFileName,
                        encryptedFileName};
        runProcess(argv);

        String cleared = readFromFile(clearFileName);

        Debug.debugBinary("PGP decrypted message:", cleared);

        deleteFiles();

        return cleared;
    }

    private void writeToFile(String msgStr, String fileName) throws CRPException {
        try {
            RandomAccessFile clearFile = new RandomAccessFile(fileName, "rw");
            // Truncating first stops bytes from an earlier, longer message from surviving at the
            // end of the file.
            clearFile.setLength(0);
            clearFile.writeBytes(msgStr);
            clearFile.close();
        } catch (IOException ioe) {
            throw new CRPException("Could not write to file during the PGP process", 507);
        }
    }

    private String readFromFile(String fileName) throws CRPException {
        try {
            RandomAccessFile clearFile = new RandomAccessFile(fileName, "r");
            byte[] output = new byte[(int) clearFile.length()];
            clearFile.readFully(output);
            clearFile.close();

            // Decoding as ISO-8859-1 maps each byte to one char, the inverse of writeBytes in
            // writeToFile.
            return new String(output, ASCII_ENC);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new CRPException("Could not read from file during the PGP process", 507);
        }
    }

    /**
     * Both delete results are ignored, so cleanup never throws.
     */
    private void deleteFiles() {
        File delFile = new File(clearFileName);
        File delPGPFile = new File(encryptedFileName);

        delFile.delete();
        delPGPFile.delete();
    }

   /**
    * A nonzero exit status or any failure to start or wait for pgp becomes CRPException 507.
    */
   private void runProcess(String[] argv) throws CRPException {
      try {
         ProcessBuilder pb = new ProcessBuilder(argv);
         // environment() starts as a copy of this process's environment, so PGPPASS is set only
         // for the child. The constructor guarantees secretPassword is not null here.
         pb.environment().put("PGPPASS", secretPassword);
         Process proc = pb.start();
         if (proc.waitFor() != 0)
            throw new CRPException("The PGP process exited with an error", 507);
      }catch (Exception e)
      {
         throw new CRPException("Could not run the PGP process"+e, 507);

      }
   }

    /**
     * Demonstrates encrypt followed by decrypt. It needs pgp installed with keys that match the
     * given user and passphrase.
     */
    public static void main (String[] args) {
        try {
            PGP pgp = new PGP("logon", "12345678", "user2");

            String chiperedText = pgp.encrypt("Hi Im clearText.");

            System.out.println("Ciphered Text: ");
            System.out.println("-----------------------------------------------------");
            System.out.println(chiperedText);
            System.out.println("-----------------------------------------------------");

            String clear = pgp.decrypt(chiperedText);

            System.out.println("ClearedText: " + clear);
        }
        catch (Exception e) {
            System.out.println("Exception in main:" + e);
            e.printStackTrace();
        }
    }
}
