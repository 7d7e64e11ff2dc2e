/*
 * Parses one fixed logon message, prints LOGON for type A and then done, and fails with
 * ValidationError when its EncryptMethod differs from the expected 2.
 */
package com.caldalix.cs.fix.fixgateway.fmt;

/**
 * Driver class
 */
public class Main implements com.caldalix.cs.fix.constants.FixConstants {

	public static void main( String[] args ) throws Exception {

		int encryptMethod = 2;
		MessageReader msgReader = new StaticMessageReader( "8=FIX.4.2\0019=63\00135=A\00149=SENDER\00156=TARGET\00134=1\00152=20240101-12:00:00\00198=2\001108=30\00110=166\001" );
		
		if ( "A".equals( msgReader.getFieldValue("35") ) ) {
			System.out.println("LOGON");
			
			// Tag 98 must be present and numeric, or parseInt throws NumberFormatException before
			// the comparison.
			if (encryptMethod !=
				Integer.parseInt(
						msgReader.getFieldValue( "98" ) ) ) {
				throw new ValidationError(
								msgReader,
						"98",
						-1,
						"Encryption method received is different.");
			}
		}
		
		System.out.println("done"); 
	}
}
