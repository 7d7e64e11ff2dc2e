/*
 * Holds the standard FIX header as public fields, and subclasses add the body fields.
 * createFIXMessage picks a subclass from the first character of tag 35 and calls fromMessage.
 * fromMessage fills the header fields, collects tags above 5000 into userFields and passes every
 * other tag to the subclass's setField. createMessage goes the other way: it writes the header,
 * then the user fields, then the subclass body, through a builder chosen by version. Unset values
 * hold null or the *_EMPTY sentinels, which toString skips, and static helpers parse FIX time
 * strings and adjust maturity dates.
 */
package com.caldalix.cs.fix.fixgateway.obj;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.MessageRecord;
import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This abstract class represents a FIX Message.
 * The standard fields common to all messages are defined here.
 * They are inserted into and extracted from the Message automatically.
 * Other fields are specific to a particular message type and are defined in the derived
 * classes.
 * All fields which have no data value hold a special empty value.
 */
public abstract class FIXMessage {

	// Version
	public static String FIX43 = "FIX.4.3";
	/**
	 * createMessage compares these as plain strings, so any version sorting at or after FIX42,
	 * FIX43 included, selects the 4.2 builder.
	 */
	public static String FIX42 = "FIX.4.2";
	public static String FIX41 = "FIX.4.1";
	public static String FIX40 = "FIX.4.0";

	public String messageType=null;
	public String fixVersion=null;
	/**
	 * Int fields start at INT_EMPTY rather than 0, so a real zero can be told apart from unset.
	 */
	public int bodyLength=INT_EMPTY;
	public String senderCompID=null;
	public String targetCompID=null;
	public String onBehalfOfCompID=null;
	public String deliverToCompID=null;
	public int msgSeqNum=INT_EMPTY;
	public byte[] secureData=null;
	public String senderSubID=null;
	public String senderLocationID=null;
	public String targetSubID=null;
	public String targetLocationID=null;
	public String onBehalfOfSubID=null;
	public String onBehalfOfLocationID=null;
	public String deliverToSubID=null;
	public String deliverToLocationID=null;
	public char posDupFlag=CHAR_EMPTY;
	public char posResend=CHAR_EMPTY;
	public Date sendingTime=null;
	public Date origSendingTime=null;
	public byte[] xmlData=null;
	public String messageEncoding=null;
	public Date onBehalfOfSendingTime=null;
	public int checkSum=INT_EMPTY;
	/**
	 * Filled by fromMessage with every tag above 5000, and written between the header and the body
	 * by createMessage.
	 */
	public UserField[] userFields=null;

	/**
	 * toString prints an int, char or float field only when it differs from its sentinel here;
	 * FLAG_EMPTY has the same value as CHAR_EMPTY.
	 */
	public static final char CHAR_EMPTY = 0;
	public static final int INT_EMPTY = Integer.MIN_VALUE;
	/**
	 * Float.MIN_VALUE is the smallest positive float, not the most negative, so negative amounts
	 * are never taken for empty.
	 */
	public static final float FLOAT_EMPTY = Float.MIN_VALUE;
	public static final char FLAG_EMPTY = 0;
	public static final char FLAG_YES  = 'Y';
	public static final char FLAG_NO  = 'N';

	// Empty constructor
	protected FIXMessage() { }

	/**
	 * Sets only the fields a new outgoing message needs; all other header fields keep their empty
	 * values.
	 */
	protected FIXMessage(String msgType, String senderCompID,
		String targetCompID, int msgSeqNum, Date sendingTime) {
		this.messageType = msgType;
		this.senderCompID = senderCompID;
		this.targetCompID = targetCompID;
		this.msgSeqNum = msgSeqNum;
		this.sendingTime = sendingTime;
	}

	/* Appends the message specific body fields to the builder.
	 */
    protected abstract void appendFields(ObjectMessageBuilder msgBuilder, String version);

	/* Loads the header fields and hands every other tag to setField;
	 * collected exceptions are raised at the end.
	 */
	void fromMessage(MessageReader msgRdr) throws MessageException {
	    // The enumeration walks the reader's tag-value pairs and stores each exception, so one bad
	    // field does not stop the rest from being read.
	    ParseEnumeration e = new ParseEnumeration(this, msgRdr);
	
	    while (e.hasMoreElements()) {
	        e.nextElement();
	
	        try {
	        	int tagNum = e.getTag();
	            switch (tagNum) {
	            case 8:
	            	fixVersion = e.getValue();
					break;
					
	            case 9:
	            	// no processing required
					break;
					
	            case 10:
	            	// no processing required
					break;
					
	            // A non-numeric value throws NumberFormatException, which the catch below records
	            // before the loop moves to the next tag.
	            case 34:  // MsgSeqNum
                    msgSeqNum = Integer.parseInt( e.getValue() ) ;
	            	break;
	            	
	            case 35: // MsgType
                    messageType = e.getValue();
                    break;
                    
	            case 43: // PossDupFlag
					// An empty value throws from charAt(0), and that error is recorded like any
					// other.
					posDupFlag = e.getValue().charAt(0);
	            	break;
	
	            case 49: // SenderCompID
					senderCompID = e.getValue();
	            	break;
					
	            case 50: // SenderSubID
					senderSubID = e.getValue();
	                break;
					
	            case 52: // SendingTime
	            	// getDate tries the pattern with milliseconds, then whole seconds, both read
	            	// as UTC.
	            	sendingTime = getDate(e.getValue());
	            	break;
					
	            case 56: // TargetCompID
					targetCompID = e.getValue();
	                break;

	            case 57: // TargetSubID
					targetSubID = e.getValue();
					break;
						
	            case 90: // SecureDataLen
	            case 212: // XmlDataLen
	            	// the length comes again from the data itself
	            	break;

	            case 91: // SecureData
	            	// The existing array is reused when its length matches the new value.
	            	secureData = copybytes(e.getValue(), secureData);
	                break;

	            case 97: // PossResend
					posResend = e.getValue().charAt(0);
	            	break;
					
	            case 115: // OnBehalfOfCompID
					onBehalfOfCompID = e.getValue();
	            	break;
										
	            case 116: // OnBehalfOfSubID
					onBehalfOfSubID = e.getValue();
	                break;

	            case 122: // OrigSendingTime
					origSendingTime = getDate(e.getValue());
	                break;

	            case 128: // DeliverToCompID
					deliverToCompID = e.getValue();
	                break;

	            case 129: // DeliverToSubID
					deliverToSubID = e.getValue();
	                break;

	            case 142: // SenderLocationID
					senderLocationID = e.getValue();
	                break;
	
	            case 143: // TargetLocationID
					targetLocationID = e.getValue();
	                break;
	
	            case 144: // OnBehalfOfLocationID
					onBehalfOfLocationID = e.getValue();
	                break;

	            case 145: // DeliverToLocationID
					deliverToLocationID = e.getValue();
	                break;

	            case 213: // XmlData
	            	xmlData = copybytes(e.getValue(), xmlData);
	                break;

	            case 347: // MessageEncoding
					messageEncoding = e.getValue();
	                break;
					
	            case 370: // OnBehalfOfSendingTime
					onBehalfOfSendingTime = getDate(e.getValue());
	                break;

	            default:
	            	// Only tags strictly above 5000 become user fields; tag 5000 itself goes to
	            	// setField.
	            	if (tagNum > 5000) {
	            		userFields = UserField.addUserFields(
	            			tagNum, e.getValue(), userFields);
	            	} else {
	            		// A false return means no subclass case took the tag; the FieldException
	            		// thrown here is caught below and collected, not raised at once.
	            		if (! setField(tagNum, e.getValue(), e)) {
	            			System.out.println(tagNum);
                 	    	throw new FieldException( String.valueOf(tagNum),
		    				    e.getValue(), "Unknown tag" );
	            		}
	            	}
	
	        }
	        } catch (Exception ex) {
	            e.addException(ex);
	        }
	    }
	    e.activateException();
	}
	
	/**
	 * The enumeration is passed so that a subclass can read a repeating group such as Fee, which
	 * takes pairs from it and pushes back the tag that ends the group.
	 */
	protected abstract boolean setField(int tag, String value, ParseEnumeration p) throws Exception;

	public static FIXMessage createFIXMessage(String msg)
	    throws FIXException {

		// Wraps the raw text in a MessageRecord and parses it through the overload below.
		return createFIXMessage(new MessageRecord(0,msg,null));
	}

	public static FIXMessage createFIXMessage(MessageRecord mesg)
    	throws FIXException, MessageException {

		FIXMessage fixMesg=null;

		try {
			MessageReader msgRdr = mesg.getOriginalReader();

			String msgType = msgRdr.getFieldValue("35");
			// A missing or empty MsgType returns null rather than throwing, so callers must check
			// the result.
			if (msgType==null || msgType.equals("")) return fixMesg;

			// Only the first character is matched, so "8" gives ExecutionReportMessage, while a
			// type starting with an unlisted character, such as "A", throws FIXException.
			switch (msgType.charAt(0)) {
				case '8':
					fixMesg =  new ExecutionReportMessage();
					break;
				case '6':
					fixMesg =  new IOIMessage();
					break;
				case 'D':
					fixMesg =  new NewOrderMessage();
					break;
				case 'E':
					fixMesg =  new NewOrderListMessage();
					break;
				case 'G':
					fixMesg =  new OrderCancelReplaceMessage();
					break;
				case 'F':
					fixMesg =  new OrderCancelRequestMessage();
					break;
				case '9':
					fixMesg =  new OrderCancelRejectMessage();
					break;
				case 'J':
					fixMesg =  new AllocationMessage();
					break;
				case 'P':
					fixMesg =  new AllocationAckMessage();
					break;
				case '3':
					fixMesg =  new RejectMessage();
					break;
				case 'K':
					fixMesg =  new ListCancelRequest();
					break;
				case 'Q':
					fixMesg =  new DKTradeMessage();
					break;
				case 'L':
					fixMesg =  new ListExecuteMessage();
					break;
				default:
					throw new FIXException("Message object type not supported: "+msgType);
			}
			// The new subclass instance is empty until this call fills it and raises any
			// exceptions collected during parsing.
			fixMesg.fromMessage(msgRdr);
		} catch (FIXException fe) {
		    throw fe;
		} catch (Exception e) {
			throw new FIXException(e.toString());
		}

		return fixMesg;
	}

	/** 
	 * Creates a String representation of the instance for debugging
	 * purposes.
	 * 
	 * @return	 a String representation of the instance
	 */
	public String toString() {
	    // getFields returns public fields, inherited ones included, so subclass body fields are
	    // described along with the header.
	    Class theClass = getClass();
	    String description = theClass.getName()+"=\n";
	    Field[] theFields = theClass.getFields();
	
	    for (int i=0;i<theFields.length;i++) {
	    	try {
	    		Object theField = theFields[i].get(this);
	    		Class fieldType = theFields[i].getType();
	
	    		if (!Modifier.isStatic(theFields[i].getModifiers())) {
			    	// Field.get boxes primitive values, so each scalar case casts to its wrapper
			    	// type and drops the matching sentinel.
			    	if (fieldType == float.class || theField instanceof Float) {
				        if (((Float) theField).floatValue() != Float.MIN_VALUE) {
				            description +=
				            theFields[i].getName()+" = "+theField+"\n";
				        }
			    	} else if (fieldType == int.class || theField instanceof Integer) {
				        if (((Integer) theField).intValue() != Integer.MIN_VALUE) {
				            description +=
				            theFields[i].getName()+" = "+theField+"\n";
				        }
			    	} else if (fieldType == char.class || theField instanceof Character) {
				        if (((Character) theField).charValue() !=  0) {
				            description +=
				            theFields[i].getName()+" = "+theField+"\n";
				        }
				    } else if (fieldType == byte.class ) {

			    	} else if (fieldType.isArray()) {
		        		// Byte arrays print as text in the default charset, and other arrays print
		        		// element by element, with null elements skipped.
		        		if (theField==null) {
		        			// don't print array
		        		} else if (theField instanceof byte[]) {
				            description +=
				            theFields[i].getName()+" = "+
				            new String((byte[])theField)+"\n";
		        		} else {
			        		for (int j=0;j<Array.getLength(theField);j++) {
			        			Object repObj = Array.get(theField,j);
			        			if (repObj==null) continue;
			        			description +=
			        				theFields[i].getName()+"["+j+"] = ";
			        			if (repObj instanceof String ||
			        				repObj instanceof Date) {
			        				description +=
			        					repObj+"\n";
			        			} else {
				    	            // An element that is neither a String nor a Date is treated as
				    	            // a group object: its plain public fields print as
				    	            // name[value], and arrays inside it are expanded one more
				    	            // level.
				    	            Field[] repFields = repObj.getClass().getFields();
				            		for (int k=0;k<repFields.length;k++) {
				            			Object repObjField = repFields[k].get(repObj);
				            			if (repObjField==null) continue;
				            			Class classType = repObjField.getClass();
				            			if (!(repObjField instanceof String) &&
				            				!(repObjField instanceof Date) &&
				                			(!(repObjField instanceof Float) ||
				                    		((Float) repObjField).floatValue() == Float.MIN_VALUE) &&
				                			!(repObjField instanceof Integer) &&
				                			!(repObjField instanceof Character) &&
				                			!(repObjField instanceof Byte)) {
				               				// only arrays are printed here; empty floats are skipped
				            				if (!classType.isArray()) {
				            					continue;
				            				}
				            				if (repObjField instanceof byte[]) {
						            			description +=
						            				new String((byte[])repObjField);
				            				} else {
								        		for (int m=0;m<Array.getLength(repObjField);m++) {
								        			Object repRepObj = Array.get(repObjField,m);
								        			if (repRepObj==null) continue;
								        			if (repRepObj instanceof String ||
									        			repRepObj instanceof Date ||
									        			repRepObj instanceof Integer ||
								        	    		repRepObj instanceof Character ||
								        				repRepObj instanceof Float ||
							                			repRepObj instanceof Byte) {
										            description +=
									            		repFields[k].getName()+"["+m+"] = "+
									            		"["+repRepObj+"] ";
								        			} else {			        			
											            // Objects nested this deep print every non-null
											            // public field inside braces, with no sentinel
											            // filtering.
											            Field[] repRepFields = repRepObj.getClass().getFields();
											            description +=
											            	repFields[k].getName()+"["+m+"]{";
											            for (int n=0;n<repRepFields.length;n++) {
											            	Object repRepField = repRepFields[n].get(repRepObj);
							                    			if (repRepField != null) {
							                    				description +=
							                    				repRepFields[n].getName()+"="+repRepField+" ";
							                    			}
											            }
										            
											            description +=
											            	"}";
								        			}
								        		}
				            				}
				            			} else {
					            			// Plain values print here unfiltered, so an Integer
					            			// holding INT_EMPTY or a Character of 0 still appears
					            			// at this inner level.
					            			description +=
					            				repFields[k].getName()+"["+repObjField+"] ";
				            			}
				            		}
			        			}
			        			description +=
			        				"\n";
			        		}
			        	}
			    	} else {
	        			if (theField != null) {
	        				description +=
				        	theFields[i].getName()+" = "+theField+"\n";
	        			}
		    		}
	    		}
	    	} catch(Exception e) {
	    		// A field whose read fails is printed to standard output, and the remaining fields
	    		// are still described.
	    		System.out.println(e);
	    	}
	    }
	
	    return description;
	}

	/**
	 * Creates a String representation of the instance suitable for
	 * transmitting to a FIX engine. <br>
	 * The version parameter selects the message builder and is
	 * passed on to the message specific fields.
	 * 
	 * @param version   FIX version string, e.g. "FIX.4.2"
	 * @return          a String representation of the instance
	 */
    public String createMessage(String version) {

    	ObjectMessageBuilder msgBuilder;
    	// compareTo is a string comparison: "FIX.4.3" and "FIX.4.2" give the 4.2 builder, while
    	// "FIX.4.1" and "FIX.4.0" give the base one. A null version throws NullPointerException.
    	if (version.compareTo(FIX42)>=0) {
    		msgBuilder = new ObjectMessageBuilder42();
    	} else {
    		msgBuilder = new ObjectMessageBuilder();
    	}

		// Standard Header
    	msgBuilder.appendField(35, messageType);
    	msgBuilder.appendField(49, senderCompID);
    	msgBuilder.appendField(56, targetCompID);
    	msgBuilder.appendField(115, onBehalfOfCompID);
    	msgBuilder.appendField(128, deliverToCompID);
    	msgBuilder.appendField(34, msgSeqNum);
    	// Passes both the data tag 91 and its length tag 90, the reverse of fromMessage, which
    	// skips 90 and sizes the array from 91.
    	msgBuilder.appendLenField(91, 90, secureData);
    	msgBuilder.appendField(50, senderSubID);
    	msgBuilder.appendField(142, senderLocationID);
    	msgBuilder.appendField(57, targetSubID);
    	msgBuilder.appendField(143, targetLocationID);
    	msgBuilder.appendField(116, onBehalfOfSubID);
    	msgBuilder.appendField(144, onBehalfOfLocationID);
    	msgBuilder.appendField(129, deliverToSubID);
    	msgBuilder.appendField(145, deliverToLocationID);
    	msgBuilder.appendField(43, posDupFlag);
    	msgBuilder.appendField(97, posResend);
    	msgBuilder.appendDateField(52, sendingTime);
    	msgBuilder.appendDateField(122, origSendingTime);
		msgBuilder.appendLenField(213, 212, xmlData);
    	msgBuilder.appendField(347, messageEncoding);
    	msgBuilder.appendDateField(370, onBehalfOfSendingTime);

		// Custom Fields
		UserField.appendFields(userFields, msgBuilder);

		// Message Body
		appendFields(msgBuilder, version);

    	// The buffer holds the header, then the user fields, then the subclass body, in the order
    	// they were appended above.
    	return msgBuilder.getStringBuffer().toString();
    }

	/**
	 * A value with milliseconds parses on the first try; one that ends at seconds fails there and
	 * is retried with the shorter pattern. A second failure propagates ParseException to the
	 * caller.
	 */
	static Date getDate(String dateString)
		throws ParseException {

		Date date=null;

		try {
			date = utc(new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS")).parse(dateString);
		} catch(ParseException pe) {
			date = utc(new SimpleDateFormat("yyyyMMdd-HH:mm:ss")).parse(dateString);
		}

		return date;
	}

	/**
	 * Sets the zone on the given format and returns the same instance, so it can be chained
	 * straight into parse.
	 */
	static SimpleDateFormat utc(SimpleDateFormat format) {
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * Parsed in the JVM default time zone, unlike getDate.
	 */
	static Date getLocalMktDate(String dateString)
		throws ParseException{

		return (new SimpleDateFormat("yyyyMMdd")).parse(dateString);
	}

	/**
	 * Uses the same two patterns as getDate but in the JVM default time zone, so the same text can
	 * give a different instant.
	 */
	static Date getTimestamp(String dateString)
		throws ParseException{

		Date date=null;

		try {
			date = (new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS")).parse(dateString);
		} catch(ParseException pe) {
			date = (new SimpleDateFormat("yyyyMMdd-HH:mm:ss")).parse(dateString);
		}

		return date;
	}

	/**
	 * Accepts time-only values with or without milliseconds, read as UTC.
	 */
	static Date getTime(String dateString)
		throws ParseException{

		Date date=null;

		try {
			// A time-only pattern gives a Date on 1 January 1970 in UTC.
			date = utc(new SimpleDateFormat("HH:mm:ss.SSS")).parse(dateString);
		} catch(ParseException pe) {
			date = utc(new SimpleDateFormat("HH:mm:ss")).parse(dateString);
		}

		return date;
	}

	/**
	 * Converts with ISO-8859-1, one byte per character, so "abc" gives 3 bytes. data is reused
	 * only when it is already exactly that long, and its contents are then overwritten. A null
	 * value returns data unchanged.
	 */
	static byte[] copybytes(String tagValue, byte[] data) {
		byte[] value;
		int length;

		if (tagValue!=null) {
			try {
				value = tagValue.getBytes("8859_1");
				length = value.length;
				if (data==null || data.length != length) {
					data = new byte[length];
				}
				System.arraycopy(value, 0, data, 0, length);
			} catch(UnsupportedEncodingException ue) {
				System.out.println(ue);
			}
		}

		return data;
	}

	/**
	 * Set day of month of a date
	 * 
	 * @param dayOfMonth	Day of month
	 * @param maturityDate	Contract maturity date
	 * @return		contract maturity date with new day
	 */
	static Date setDay(int dayOfMonth, Date maturityDate) {

		// A null date starts from the current time, so only the day of month comes from the
		// caller.
		if (maturityDate == null) {
			maturityDate = new Date();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(maturityDate);
		// Calendar.getInstance is lenient and uses the default time zone, so a day past the
		// month's end rolls forward: day 31 in a 30-day month gives the 1st of the next month.
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		return cal.getTime();
	}

	/* Set the year and month of a date from the month-year string (YYYYMM)
	 */
	static Date setMonthYear(String monthYear, Date maturityDate) {
		if (maturityDate == null) {
			maturityDate = new Date();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(maturityDate);
		// The day is kept, limited to the length of the new month. A string shorter than 6
		// characters throws.
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Moving to day 1 first stops the month change from rolling over; without it, setting
		// February while the day is 31 would land in March.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, Integer.parseInt(monthYear.substring(0, 4)));
		// Calendar months are zero-based, so "YYYY02" gives 1, February, and the clamp on the next
		// line turns day 31 into 28 or 29.
		cal.set(Calendar.MONTH, Integer.parseInt(monthYear.substring(4, 6)) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));

		return cal.getTime();
	}
}
