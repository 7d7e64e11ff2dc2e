/*
 * Holds an Order Cancel Request as public fields, one per FIX tag, and converts it both ways.
 * setField stores one parsed tag per call, and appendFields writes the fields back through an
 * ObjectMessageBuilder in a fixed order. All listed tags are read whatever the version. Writing
 * includes cxlType only for FIX 4.0, and the FIX 4.1 instrument fields and the FIX 4.2 fields only
 * from those versions on.
 */
package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

/**
 * Order Cancel Request (FIX MsgType "F").
 */
public class OrderCancelRequestMessage extends FIXMessage {
	public String origClOrdID = null;				// Tag 41
	public String orderID = null;					// Tag 37
	public String clOrdID = null;					// Tag 11
	public String listID = null;					// Tag 66
	public char cxlType = '\0';						// Tag 125 (FIX 4.0)
	public String account = null;					// Tag 1 (FIX 4.2)
	public String clientID = null;					// Tag 109
	public String execBroker = null;				// Tag 76
	public String symbol = null;					// Tag 55
	public String symbolSfx = null;					// Tag 65
	public String securityID = null;				// Tag 48
	public String idSource = null;					// Tag 22
	public String securityType = null;				// Tag 167 (FIX 4.1)
	/**
	 * Tags 200 and 205 both feed this one Date through setMonthYear and setDay, each given the
	 * current value; appendMaturityDate writes it back as 200 (yyyyMM) and 205 (dd).
	 */
	public Date maturityDate = null;				// Tags 200 and 205 (FIX 4.1)
	public int putOrCall = Integer.MIN_VALUE;		// Tag 201 (FIX 4.1)
	public float strikePrice = Float.MIN_VALUE;		// Tag 202 (FIX 4.1)
	public char optAttribute = '\0';				// Tag 206 (FIX 4.1)
	public float contractMultiplier = Float.MIN_VALUE;	// Tag 231 (FIX 4.2)
	public float couponRate = Float.MIN_VALUE;		// Tag 223 (FIX 4.2)
	public String securityExchange = null;			// Tag 207 (FIX 4.1)
	public String issuer = null;					// Tag 106
	public byte[] encodedIssuer = null;				// Tag 349, # bytes = Tag 348 (FIX 4.2)
	public String securityDesc = null;				// Tag 107
	public byte[] encodedSecurityDesc = null;		// Tag 351, # bytes = Tag 350 (FIX 4.2)
	public char side = '\0';						// Tag 54
	public Date transactTime = null;				// Tag 60 (FIX 4.2)
	public float orderQty = Float.MIN_VALUE;		// Tag 38
	public float cashOrderQty = Float.MIN_VALUE;	// Tag 152 (FIX 4.2)
	public String complianceID = null;				// Tag 376 (FIX 4.2)
	public char solicitedFlag = '\0';				// Tag 377 (FIX 4.2)
	public String text = null;						// Tag 58
	public byte[] encodedText = null;				// Tag 355, # bytes = Tag 354 (FIX 4.2)

	public OrderCancelRequestMessage() {
		super();
	}

	/**
	 * Sets the fields this constructor takes and message type F; orderID, orderQty and the rest
	 * keep their initial values.
	 */
	public OrderCancelRequestMessage(String senderCompID, String targetCompID, int msgSeqNum, Date sendingTime,
			String origClOrdID, String clOrdID, String symbol, char side, Date transactTime) {
		super("F", senderCompID, targetCompID, msgSeqNum, sendingTime);
		this.origClOrdID = origClOrdID;
		this.clOrdID = clOrdID;
		this.symbol = symbol;
		this.side = side;
		this.transactTime = transactTime;
	}

	/**
	 * A malformed number throws NumberFormatException, and an empty value for a char tag throws
	 * StringIndexOutOfBoundsException, both out of this method. A repeated tag overwrites the
	 * earlier value.
	 */
	protected boolean setField(int tagNum, String tagValue, ParseEnumeration pe) throws Exception {
		switch (tagNum) {
			case 1:
				account = tagValue;
				break;
			case 11:
				clOrdID = tagValue;
				break;
			case 22:
				idSource = tagValue;
				break;
			case 37:
				orderID = tagValue;
				break;
			case 38:
				orderQty = Float.parseFloat(tagValue);
				break;
			case 41:
				origClOrdID = tagValue;
				break;
			case 48:
				securityID = tagValue;
				break;
			case 54:
				side = tagValue.charAt(0);
				break;
			case 55:
				symbol = tagValue;
				break;
			case 58:
				text = tagValue;
				break;
			case 60:
				transactTime = getDate(tagValue);
				break;
			case 65:
				symbolSfx = tagValue;
				break;
			case 66:
				listID = tagValue;
				break;
			case 76:
				execBroker = tagValue;
				break;
			case 106:
				issuer = tagValue;
				break;
			case 107:
				securityDesc = tagValue;
				break;
			case 109:
				clientID = tagValue;
				break;
			case 125:
				cxlType = tagValue.charAt(0);
				break;
			case 152:
				cashOrderQty = Float.parseFloat(tagValue);
				break;
			case 167:
				securityType = tagValue;
				break;
			case 200:
				maturityDate = setMonthYear(tagValue, maturityDate);
				break;
			case 201:
				putOrCall = Integer.parseInt(tagValue);
				break;
			case 202:
				strikePrice = Float.parseFloat(tagValue);
				break;
			case 205:
				maturityDate = setDay(Integer.parseInt(tagValue), maturityDate);
				break;
			case 206:
				optAttribute = tagValue.charAt(0);
				break;
			case 207:
				securityExchange = tagValue;
				break;
			case 223:
				couponRate = Float.parseFloat(tagValue);
				break;
			case 231:
				contractMultiplier = Float.parseFloat(tagValue);
				break;
			// Length tags are ignored. Each data tag is stored through copybytes, and
			// appendLenField writes the length again from the array, for example 348=6 before a
			// 6-byte 349.
			case 348:
			case 350:
			case 354:
				break;	// the length of the data field that follows
			case 349:
				encodedIssuer = copybytes(tagValue, encodedIssuer);
				break;
			case 351:
				encodedSecurityDesc = copybytes(tagValue, encodedSecurityDesc);
				break;
			case 355:
				encodedText = copybytes(tagValue, encodedText);
				break;
			case 376:
				complianceID = tagValue;
				break;
			case 377:
				solicitedFlag = tagValue.charAt(0);
				break;
			default:
				// Tags from 5000 up become user fields; any other unhandled tag returns false to
				// tell the caller it was not taken.
				if (tagNum >= 5000) {
					userFields = UserField.addUserFields(tagNum, tagValue, userFields);
					break;
				}
				return false;
		}
		return true;
	}

	/**
	 * String.compareTo is lexicographic, so these version tests hold only while version strings
	 * sort in release order, as "FIX.4.2" sorts after "FIX.4.0".
	 */
	protected void appendFields(ObjectMessageBuilder msgBuilder, String version) {
		msgBuilder.appendField(41, origClOrdID);
		msgBuilder.appendField(37, orderID);
		msgBuilder.appendField(11, clOrdID);
		msgBuilder.appendField(66, listID);
		msgBuilder.appendField(109, clientID);
		msgBuilder.appendField(76, execBroker);
		msgBuilder.appendField(55, symbol);
		msgBuilder.appendField(65, symbolSfx);
		msgBuilder.appendField(48, securityID);
		msgBuilder.appendField(22, idSource);
		msgBuilder.appendField(106, issuer);
		msgBuilder.appendField(107, securityDesc);
		msgBuilder.appendField(54, side);
		// TransactTime goes out only from FIX 4.2, even when it is set.
		if (version.compareTo(FIXMessage.FIX42) >= 0)
			msgBuilder.appendDateField(60, transactTime);
		msgBuilder.appendField(38, orderQty);
		msgBuilder.appendField(58, text);
		// Unlike the other checks this one requires equality. CxlType is written for FIX 4.0 alone
		// and dropped for every later version, even when it was read from an incoming message.
		if (version.compareTo(FIXMessage.FIX40) == 0)
			msgBuilder.appendField(125, cxlType);
		if (version.compareTo(FIXMessage.FIX41) >= 0) {
			msgBuilder.appendField(167, securityType);
			msgBuilder.appendMaturityDate(maturityDate);
			msgBuilder.appendField(201, putOrCall);
			msgBuilder.appendField(202, strikePrice);
			msgBuilder.appendField(206, optAttribute);
			msgBuilder.appendField(207, securityExchange);
		}
		if (version.compareTo(FIXMessage.FIX42) >= 0) {
			msgBuilder.appendField(1, account);
			msgBuilder.appendField(231, contractMultiplier);
			msgBuilder.appendField(223, couponRate);
			// Each data field is written as its length tag and then the data, one char per byte; a
			// null array writes neither tag.
			msgBuilder.appendLenField(349, 348, encodedIssuer);
			msgBuilder.appendLenField(351, 350, encodedSecurityDesc);
			msgBuilder.appendField(152, cashOrderQty);
			msgBuilder.appendField(376, complianceID);
			msgBuilder.appendField(377, solicitedFlag);
			msgBuilder.appendLenField(355, 354, encodedText);
		}
	}
}
