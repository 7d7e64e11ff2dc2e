/*
 * Holds a request to cancel a whole list and converts it both ways between FIX tag/value pairs and
 * fields. Parsing calls setField once per tag; writing emits the list ID, transact time, text and
 * encoded text in the same order for every version. The main method round-trips one sample through
 * both paths.
 */
package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

/*
 * The List Cancel Request message type requests the cancellation of an entire list.
*/
public class ListCancelRequest extends FIXMessage {

    public String listID = null;
    public Date transactTime = null;
    public String text = null;
	/**
	 * Not read or set by setField or appendFields; tag 354 is skipped during parsing.
	 */
	public String encodedTextLen = null;
	public byte[] encodedText = null;
	
    public ListCancelRequest() {
        super();
    }

    /**
     * Passes "K" as the message type code; text and encodedText stay null unless they are set
     * later.
     */
    public ListCancelRequest(String senderCompID, String targetCompID, int msgSeqNum, Date sendingTime, String listID, Date transactTime) {
        super("K", senderCompID, targetCompID, msgSeqNum, sendingTime);
        this.listID = listID;
        this.transactTime = transactTime;
    }
    
    /**
     * Returns true for the tags handled here and for any tag of 5000 or above, which is stored as
     * a user field; any other tag returns false for the caller to handle.
     */
    @Override
    protected boolean setField(int tagNum, String tagValue, ParseEnumeration pe) throws Exception {
        switch (tagNum) {
            case 58: // Field Text
        		this.text = tagValue;
        		break;
        	case 60: // Field TransactTime
        		this.transactTime = getDate(tagValue);
        		break;
        	case 66: // Field ListID
        		this.listID = tagValue;
        		break;
					case 354: // Field EncodedTextLen
						break;
					case 355: // Field EncodedText
						// copybytes is given the current array together with the new value and its
						// result replaces encodedText.
						this.encodedText = copybytes(tagValue, this.encodedText);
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
        msgBuilder.appendField(66, this.listID); //tag 66
        
        msgBuilder.appendDateField(60, this.transactTime); //tag 60
        
        msgBuilder.appendField(58, this.text); //tag 58
				// The encoded text is written as tag 355 with its length tag 354, after the plain
				// text.
				msgBuilder.appendLenField(355, 354, this.encodedText);
    }

    /**
     * Serializes a sample request as FIX42, parses the result back through createFIXMessage and
     * serializes it again, so the two strings can be compared.
     */
    public static void main( String args[] ) throws Exception {
        ListCancelRequest listCancelRequest = new ListCancelRequest( "String", "String", 0, new Date( ), "String", new Date( ) );
        String fixMesg = listCancelRequest.createMessage(FIXMessage.FIX42);
        System.out.println( "ListCancelRequest String = " + fixMesg );
        System.out.println( );

        listCancelRequest = (com.caldalix.cs.fix.fixgateway.obj.ListCancelRequest)com.caldalix.cs.fix.fixgateway.obj.FIXMessage.createFIXMessage( fixMesg );
        System.out.println( "ListCancelRequest Object = " + listCancelRequest );
        System.out.println( );

        String newFixMesg = listCancelRequest.createMessage(FIXMessage.FIX42);
        System.out.println( "ListCancelRequest String = " + newFixMesg );
        System.out.println( );
        System.out.println( );
    }
}
