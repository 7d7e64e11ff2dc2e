package com.caldalix.cs.fix.fixgateway.fmt;

/**
 * Driver class
 */
public class Main implements com.caldalix.cs.fix.constants.FixConstants {

	public static void main( String[] args ) throws Exception {

		int encryptMethod = 2;
		MessageReader msgReader = new StaticMessageReader( "" );
		
		if ( "".equals( msgReader.getFieldValue("35") ) ) {
			System.out.println("LOGON");
			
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
