/*
 * Models the FIX allocation acknowledgement, message type "P", through two overrides: setField
 * stores one parsed tag value, and appendFields writes the fields back in a fixed order. main runs
 * a create, parse and create round trip at FIX42.
 */
package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

public class AllocationAckMessage extends FIXMessage {
	// Fields
	public String clientID = null;
	public String execBroker = null;
	public String allocID = null;
	public Date   tradeDate = null;
	public Date   transactTime = null;
	public int  allocStatus = Integer.MIN_VALUE;
	public int  allocRejCode = Integer.MIN_VALUE;
	public String text = null;
	public byte[] encodedText = null;

	// public constructor arguments
	public AllocationAckMessage(String senderCompID, String targetCompID, int msgSeqNum, Date sendingTime, String allocID, Date tradeDate, int allocStatus) {
		super("P", senderCompID, targetCompID, msgSeqNum, sendingTime);
		this.allocID = allocID;
		this.tradeDate = tradeDate;
		this.allocStatus = allocStatus;
	}

	// Uninitialized constructor
	public AllocationAckMessage()  { }


	// Set field, return true if tag found
	protected boolean setField( int tagNum, String tagValue, ParseEnumeration enumeration ) throws Exception {
		switch( tagNum ){
			case 70:
				allocID = tagValue;
				break;

			case 75:
				tradeDate = getLocalMktDate( tagValue );
				break;

			case 87:
				allocStatus = Integer.parseInt( tagValue );
				break;

			case 88:
				allocRejCode = Integer.parseInt( tagValue );
				break;

			case 58:
				text = tagValue;
				break;
			case 355:
				encodedText = copybytes( tagValue, encodedText );
				break;
			// Tag 354 is accepted and dropped; encodedText is filled from tag 355.
			case 354:
				break;
			case 60:
				transactTime=getDate(tagValue);
				break;			
			case 76 : 
				execBroker = tagValue ;
			break ;
			case 109 : 
				clientID = tagValue;
			break ;
			
			default:
				if( tagNum>=5000 ){
					userFields = UserField.addUserFields( tagNum, tagValue, userFields );
					break;
				}
				return false;
		}
		return true;
	}


	// Output fields
	protected void appendFields( ObjectMessageBuilder msgBuilder, String version ){
		msgBuilder.appendField( 109, clientID );
		msgBuilder.appendField( 76, execBroker );
		msgBuilder.appendField( 70, allocID );
		msgBuilder.appendLocalMktDateField( 75, tradeDate );
		msgBuilder.appendDateField( 60, transactTime );
		msgBuilder.appendField( 87, allocStatus );
		msgBuilder.appendField( 88, allocRejCode );
		msgBuilder.appendField( 58, text );
		// The encoded text and its length tag 354 are written only when the version string
		// compares at or above FIX42.
		if( version.compareTo( FIXMessage.FIX42 ) >= 0 )
			msgBuilder.appendLenField( 355, 354, encodedText );
	}

	// test routine - main
	public static void main( String[] args ) 
	throws Exception{
		AllocationAckMessage ack  =new AllocationAckMessage("String","String",0,new Date(),"String", new Date(), 1);

		// Test create message
		String fixMesg = ack.createMessage( FIXMessage.FIX42 );

		System.out.println( "AllocationAckMessage String = " + fixMesg );
		System.out.println();

		// Test parse message
		ack = (AllocationAckMessage)createFIXMessage( fixMesg );

		System.out.println( "AllocationAckMessage Object = " + ack );
		System.out.println();

		// Test create message 2
		String newFixMesg = ack.createMessage( FIXMessage.FIX42 );

		System.out.println( "AllocationAckMessage String = " + newFixMesg );
		System.out.println();
		System.out.println();

	}
}
