package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.fixgateway.fmt.DataIntegrityError;

/**
 * Exception class for CRP package.
 * Most Messges are passed as Strings. Byte arrays are
 * only used in data that is encrypted. Any RawData
 * is ASCII encoded as a byte array when used.
 **/
public class CRPException
	extends DataIntegrityError
{


	private static final long serialVersionUID = 1L;
	/**
	 *  Unknown reason for exception.
	 */
	public static final int NO_REASON = 500;
	/**
	 *  No key supplied during key generation.
	 */
	public static final int NO_KEY = 501;
	/**
	 * No Initialization Vector was given.
	 */
	public static final int NO_IVEC = 502;
	/**
	 *  Invalid key given during decryption.
	 */
	public static final int INVALID_KEY = 503;
	/**
	 * No fields were encrypted as expected.
	 */
	public static final int NO_ENCRYPTED_FIELDS = 504;
	/**
	 * Encrypted Fields are not in a proper field structure.
	 */
	public static final int INVALID_ENCRYPTED_FIELDS = 505;
	
	/**
	 * Same code as INVALID_ENCRYPTED_FIELDS.
	 */
	public static final int INVALID_SIGNATURE_FIELD = 505;

	/**
	 *  Unsupported Encryption encountered.
	 */
	public static final int UNSUPPORTED_ENCRYPTION = 506;

	/**
	 *  Problem during encrypt or decrypt.
	 */
	public static final int ENCRYPTION_PROBLEM = 507;

	/**
	 * Parameters to creat Encryptor are not provided.
	 */
	public static final int ENCRYPT_PARAMS_MISSING = 508;

	
/**
 * Pass thru constructor for DataIntegrityError.
 */ 
	public CRPException (String msg)
	{
		// Passes an empty FIX message, a null tag and error code 0, so this form carries none of
		// the 500-series codes.
		super (
			"", null, 0, msg	);
	}

/**
 * Pass thru constructor for DataIntegrityError.
 */ 
	public CRPException(String msg, int errorCode)
	{
		// Like the one-argument form, but keeps the caller's error code.
		super (
			"", null, errorCode, msg);
	}

/**
 * Pass thru constructor for DataIntegrityError.
 */ 
	public CRPException (String fixMsg,	String originalTag,
			int errorCode)
	{
		// No general text is passed, so only the FIX message, the tag and the code describe the
		// failure.
		super(fixMsg, originalTag, errorCode, null);
	}


/* Package protected */
	CRPException(
		String fixMsg, 
		String originalTag,
		int errorCode,
		String generalText)
	{
		// Full form, open only to this package.
		super(
			fixMsg, 
			originalTag, 
			errorCode,
			generalText);
	}

}
