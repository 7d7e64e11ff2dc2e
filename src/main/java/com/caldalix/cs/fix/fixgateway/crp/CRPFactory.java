package com.caldalix.cs.fix.fixgateway.crp;

import com.caldalix.cs.fix.constants.FixConstants;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;

import java.util.Properties;

/**
* Encryption Factory to produce
* encryption objects for processing Encrypted FIX messages.
 **/
public class CRPFactory
implements FixConstants
{
	/**
	* Create an instance of FixEncryption depending on the method
	* provided in the ENCRYPT_METHOD property. USE_GPG selects
	* the GPG variants of the PGP methods.
	* 
	* @param params the set of Setup Properties
	* @return An instance of FixEncryption of the appropriate subclass.
	* @exception CRPException thrown if the method is not supported.
	* @exception Exception if some other problem occurs
	 */
	public static FixEncryption getEncryptor(FixFormatter fixFormatter, Properties params)
		throws Exception
			{
				FixEncryption encryptor = null;
				int encMethod = -1;
				String strMethod =
					params.getProperty("ENCRYPT_METHOD");
				String useGPGString =
					params.getProperty("USE_GPG");
				// Any value starting with y or Y selects GPG. A missing value or anything else
				// selects the PGP classes.
				boolean useGPG =
					(useGPGString != null)
					&& (useGPGString.toUpperCase().startsWith("Y"));
				// A missing ENCRYPT_METHOD falls back to 0, no encryption, rather than failing.
				if (strMethod == null)
					{
					encMethod = 0;
					}
				else
					{
					try
						{
						// Surrounding whitespace is trimmed, so " 2 " parses as 2. Non-numeric
						// text fails with error code 0, not UNSUPPORTED_ENCRYPTION.
						encMethod = Integer.parseInt(strMethod.trim());
					}
					catch (NumberFormatException nfe)
						{
						throw new CRPException(
							"Encryption method not numeric."
							+ " Verify it was correctly inserted into the setup file.");
					}
				}
				
				// Only 0, 2, 4, 5 and 6 are accepted, and USE_GPG matters only for 4 and 5. Any
				// other number, 1 and 3 included, fails with UNSUPPORTED_ENCRYPTION.
				switch (encMethod)
					{
				case 4 :
					{
						if (useGPG)
							{
							encryptor = new GPGDesEncryption(fixFormatter, params);								
						}
						else
							{
							encryptor = new PGPDesEncryption(fixFormatter, params);
						}
						break;
					}
				case 5 :
					{
						if (useGPG)
							{
							encryptor = new GPGDesMD5Encryption(fixFormatter, params);
						}
						else
							{
							encryptor = new PGPDesMD5Encryption(fixFormatter, params);
						}
						break;
					}
				case 6 :
					{
						encryptor = new PEMDesMD5Encryption(fixFormatter, params);
						break;
					}
				case 0 :
					{
						encryptor = new NoEncryption(fixFormatter);
						break;
					}
				case 2 :
					{
						encryptor = new DesECBEncryption(fixFormatter, params);
						break;
					}
				default :
					{
						throw new CRPException(
							"Unsupported encryption method " + encMethod, CRPException.UNSUPPORTED_ENCRYPTION);
					}
				}
					return encryptor;
				}
			
	public String
		toString() {
			return "Encryption Factory Object for Fix Encryption: ";
	}
}
