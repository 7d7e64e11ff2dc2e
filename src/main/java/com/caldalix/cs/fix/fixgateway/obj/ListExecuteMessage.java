/*
 * Holds an instruction to execute a list and converts it both ways between FIX tag/value pairs and
 * fields. Compared with the list cancel request it also carries the bid ID and client bid ID.
 * Parsing goes through setField once per tag, and appendFields writes the same tags in a fixed
 * order whatever the version. The main method round-trips one sample.
 */
package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

/*
The List Execute message type is used to instruct to execute the list.
*/

public class ListExecuteMessage extends FIXMessage {
    public String listID = null;
    public String clientBidID = null;
    public String bidID = null;
    public Date transactTime = null;
    public String text = null;
	/**
	 * Not read or set anywhere here; tag 354 is accepted and dropped during parsing.
	 */
	public String encodedTextLen = null;
	public byte[] encodedText = null;
    
    public ListExecuteMessage() {
        super();
    }

	/**
	 * Passes "L" as the message type code and sets only the list ID and transact time; the two bid
	 * IDs stay null.
	 */
	public ListExecuteMessage(String senderCompID, String targetCompID, int msgSeqNum, Date sendingTime, String listID, Date transactTime) {
        super("L", senderCompID, targetCompID, msgSeqNum, sendingTime);
        this.listID = listID;
        this.transactTime = transactTime;
    }
    
    /**
     * Handles 58, 60, 66, 354, 355, 390 and 391; tags of 5000 and above go to the user fields; any
     * other tag returns false so the caller can handle it.
     */
    @Override
    protected boolean setField(int tagNum, String tagValue, ParseEnumeration pe) throws Exception {
        switch (tagNum) {
            case 58: // Field Text
        		this.text = tagValue;
        		break;
			case 60: // Field TransactTime
				// getDate turns the text into a Date, and any parse failure leaves setField as an
				// exception.
				this.transactTime = getDate(tagValue);
				break;
			case 66: // Field ListID
				this.listID = tagValue;
				break;
			case 354: // Field EncodedTextLen
				break;
			case 355: // Field EncodedText
				this.encodedText = copybytes(tagValue, this.encodedText);
				break;
			case 390: // Field BidID
				this.bidID = tagValue;
				break;
			case 391: // Field ClientBidID
				this.clientBidID = tagValue;
				break;
			default:
				if (tagNum >= 5000)
					this.userFields = UserField.addUserFields(tagNum, tagValue, this.userFields);
				else
					return false;
        }
        return true;
    }
    
    @Override
    protected void appendFields(com.caldalix.cs.fix.fixgateway.obj.ObjectMessageBuilder msgBuilder, String version) {
        // The output order is list ID, client bid ID, bid ID, transact time, text and then encoded
        // text, which differs from the order of the tags when they are parsed.
        msgBuilder.appendField(66, this.listID); //tag 66
        
        msgBuilder.appendField(391, this.clientBidID); //tag 391
        
        msgBuilder.appendField(390, this.bidID); //tag 390
        
        msgBuilder.appendDateField(60, this.transactTime); //tag 60
        
        msgBuilder.appendField(58, this.text); //tag 58
		msgBuilder.appendLenField(355, 354, this.encodedText);
    }
    
    /**
     * Round-trips a sample through a FIX42 string and back, then prints both strings for
     * comparison.
     */
    public static void main( String args[] ) throws Exception {
        ListExecuteMessage listExecute = new ListExecuteMessage( "String", "String", 0, new Date( ), "String", new Date( ) );
        String fixMesg = listExecute.createMessage(FIXMessage.FIX42);
        System.out.println( "ListExecuteMessage String = " + fixMesg );
        System.out.println( );

        listExecute = (com.caldalix.cs.fix.fixgateway.obj.ListExecuteMessage)com.caldalix.cs.fix.fixgateway.obj.FIXMessage.createFIXMessage( fixMesg );
        System.out.println( "ListExecuteMessage Object = " + listExecute );
        System.out.println( );

        String newFixMesg = listExecute.createMessage(FIXMessage.FIX42);
        System.out.println( "ListExecuteMessage String = " + newFixMesg );
        System.out.println( );
        System.out.println( );
    }
}
