/*
 * Encrypts and decrypts strings by handing them to an external ripem command through temporary
 * files. Each call writes the input to one file, runs ripem to produce the other, reads the result
 * back as ISO-8859-1 text and deletes both files. The two file names are fixed per instance, so
 * calls on one instance must not overlap. The password reaches the child process through its
 * environment, and the key is passed as both the -r and the -u argument.
 */
package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.constants.MintConstants;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class PEM implements BaseEncryptionInterface, MintConstants {
	private static final String ASCII_ENC = "8859_1";
	private String key = null;
	private String secretPassword = null;
	private String clearFileName = null;
	private String encryptedFileName = null;

	public PEM (String filename, String password, String key) {
		this.key = key;
		this.secretPassword = password;
		clearFileName = filename;
		// The ciphertext file name is the clear name with a prefix, so "logon.txt" gives
		// "pemlogon.txt".
		encryptedFileName = "pem" + filename;
	}

	
    /**
     * Warning: This method has no effect on this class! 
     * The secretPassword is given through the constructor.
     */
    public void setKeyIvec(byte[] key, byte[] ivec) throws CRPException {
    	// doesn't matter for this class.
    }

	/**
	 * Encrypt using PEM.
	 * @param String msg
	 * @return String encryped string
	 * @exception CRPException
	 */

	public String encrypt (String msg) throws CRPException {

		String ciphered = null;

		try {

			writeToFile(msg, clearFileName);

			String[] argv = new String[] { "ripem", "-e", "-r", key, "-i", clearFileName, "-o", encryptedFileName, "-u", key };
			runProcess(argv);

			ciphered = readFromFile(encryptedFileName);

			deleteFiles();
		}
		catch (NullPointerException npe) {
			// A null msg reaches writeBytes in writeToFile, which throws this exception.
			throw new CRPException("The object was not properly initialized. " + npe);
		}
		// for unknown errors
		catch (Exception npe) {
			throw new CRPException("A problem occured while trying to encryped the logon message. " + npe);
		}

		return ciphered;
	}

	/**
	 * Decrypt using PEM.
	 * @param String msg
	 * @return String decrypted string
	 * @exception CRPException
	 */

	public String decrypt (String msg) throws CRPException {
		writeToFile(msg, encryptedFileName);

		String[] argv = new String[] { "ripem", "-d", "-i", encryptedFileName, "-o", clearFileName, "-u", key };
		runProcess(argv);
		String cleared = readFromFile(clearFileName);

		deleteFiles();

		return cleared;
	}

	private void writeToFile(String msgStr, String fileName) throws CRPException {
		try {
			RandomAccessFile clearFile = new RandomAccessFile(fileName, "rw");
			// Truncating first keeps a shorter message from leaving stale bytes of an earlier,
			// longer one in the reused file.
			clearFile.setLength(0);
			// writeBytes keeps only the low byte of each char, matching the ISO-8859-1 decoding in
			// readFromFile; characters above U+00FF lose their high bits.
			clearFile.writeBytes(msgStr);
			clearFile.close();
		}
		catch (IOException ioe) {
			throw new CRPException("Could not write to file during the PEM process", 507);
		}
	}

	private String readFromFile(String fileName) throws CRPException {
		try {
			RandomAccessFile clearFile = new RandomAccessFile(fileName, "r");
			// The whole file is read into a single buffer sized from its current length.
			byte[] output = new byte[(int) clearFile.length()];
			clearFile.readFully(output);
			clearFile.close();

			return new String(output, ASCII_ENC);
		}
		catch (IOException ioe) {
			throw new CRPException("Could not read from file during the PEM process", 507);
		}
	}

	private void deleteFiles() {
		File delFile = new File(clearFileName);
		File delPEMFile = new File(encryptedFileName);

		delFile.delete();
		delPEMFile.delete();
	}

	private void runProcess(String[] argv) throws CRPException {

		try {
			// the key goes to ripem in its environment, where the process list doesn't show it
			ProcessBuilder pb = new ProcessBuilder(argv);
			pb.environment().put("RIPEM_KEY_TO_PRIVATE_KEY", secretPassword);
			Process proc = pb.start();
			// waitFor blocks until ripem exits; a non-zero status is thrown here, then caught by
			// the handler below and rewrapped with the same code 507.
			if (proc.waitFor() != 0)
				throw new CRPException("The PEM process exited with an error", 507);
		}
		catch (Exception e) {
			throw new CRPException("Could not run the  PEM process " + e, 507);
		}
	}

	public static void main (String[] args) {
		try {
			// Runs one encrypt and decrypt round trip and prints both results.
			PEM pem = new PEM("logon.txt", "secret", "user1");

			String chiperedText = pem.encrypt("Hi Im clearText.");

			System.out.println("Ciphered Text: ");
			System.out.println("-----------------------------------------------------");
			System.out.println(chiperedText);
			System.out.println("-----------------------------------------------------");

			String clear = pem.decrypt(chiperedText);

			System.out.println("ClearedText: " + clear);
		}
		catch (CRPException e) {
			System.out.println(e);
		}
		catch (Exception e) {
			System.out.println("Exception in main:" + e);
			e.printStackTrace();
		}
	}
}
