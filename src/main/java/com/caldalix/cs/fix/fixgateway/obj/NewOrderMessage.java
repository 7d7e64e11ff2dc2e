/*
 * Holds a single new order as public fields, one per FIX tag, and converts it both ways. setField
 * is called once per parsed tag and stores the converted value. appendFields writes the fields
 * through an ObjectMessageBuilder in a fixed order. Parsing accepts every listed tag whatever the
 * version, while writing leaves out tags newer than the target version; for example transactTime
 * (60) is skipped below FIX 4.2. OrderCancelReplaceMessage reuses both methods for its own message
 * type.
 */
package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

/**
 * New Order - Single (FIX MsgType "D").
 */
public class NewOrderMessage extends FIXMessage {
	public String clOrdID = null;					// Tag 11
	public String clientID = null;					// Tag 109
	public String execBroker = null;				// Tag 76
	public String account = null;					// Tag 1
	public char settlmntTyp = '\0';					// Tag 63
	public Date futSettDate = null;					// Tag 64
	public char handlInst = '\0';					// Tag 21
	public String execInst = null;					// Tag 18
	public float minQty = Float.MIN_VALUE;			// Tag 110
	public float maxFloor = Float.MIN_VALUE;		// Tag 111
	public String exDestination = null;				// Tag 100
	public char processCode = '\0';					// Tag 81
	public String symbol = null;					// Tag 55
	public String symbolSfx = null;					// Tag 65
	public String securityID = null;				// Tag 48
	public String idSource = null;					// Tag 22
	public String securityType = null;				// Tag 167 (FIX 4.1)
	/**
	 * Tag 200 and tag 205 both feed this one Date, each passing the current value into
	 * setMonthYear or setDay. On writing, appendMaturityDate splits it back into 200 as yyyyMM and
	 * 205 as dd.
	 */
	public Date maturityDate = null;				// Tags 200 and 205 (FIX 4.1)
	public int putOrCall = Integer.MIN_VALUE;		// Tag 201 (FIX 4.1)
	public float strikePrice = Float.MIN_VALUE;		// Tag 202 (FIX 4.1)
	public char optAttribute = '\0';				// Tag 206 (FIX 4.1)
	public float contractMultiplier = Float.MIN_VALUE;	// Tag 231 (FIX 4.2)
	public float couponRate = Float.MIN_VALUE;		// Tag 223 (FIX 4.2)
	public String securityExchange = null;			// Tag 207 (FIX 4.1)
	public String issuer = null;					// Tag 106
	/**
	 * Raw bytes of a data field; the length tag is not stored but is recomputed from the array
	 * length when written.
	 */
	public byte[] encodedIssuer = null;				// Tag 349, # bytes = Tag 348 (FIX 4.2)
	public String securityDesc = null;				// Tag 107
	public byte[] encodedSecurityDesc = null;		// Tag 351, # bytes = Tag 350 (FIX 4.2)
	public float prevClosePx = Float.MIN_VALUE;		// Tag 140
	public char side = '\0';						// Tag 54
	public char locateReqd = '\0';					// Tag 114
	public Date transactTime = null;				// Tag 60 (FIX 4.2)
	public float orderQty = Float.MIN_VALUE;		// Tag 38
	public float cashOrderQty = Float.MIN_VALUE;	// Tag 152 (FIX 4.2)
	public char ordType = '\0';						// Tag 40
	public float price = Float.MIN_VALUE;			// Tag 44
	public float stopPx = Float.MIN_VALUE;			// Tag 99
	public float pegDifference = Float.MIN_VALUE;	// Tag 211 (FIX 4.1)
	public char discretionInst = '\0';				// Tag 388 (FIX 4.2)
	public float discretionOffset = Float.MIN_VALUE;	// Tag 389 (FIX 4.2)
	public String currency = null;					// Tag 15
	public String complianceID = null;				// Tag 376 (FIX 4.2)
	public char solicitedFlag = '\0';				// Tag 377 (FIX 4.2)
	public String ioiID = null;						// Tag 23
	public String quoteID = null;					// Tag 117
	public char timeInForce = '\0';					// Tag 59
	public Date effectiveTime = null;				// Tag 168 (FIX 4.2)
	public Date expireDate = null;					// Tag 432 (FIX 4.2)
	public Date expireTime = null;					// Tag 126
	public int gtBookingInst = Integer.MIN_VALUE;	// Tag 427 (FIX 4.2)
	public float commission = Float.MIN_VALUE;		// Tag 12
	public char commType = '\0';					// Tag 13
	public char rule80A = '\0';						// Tag 47
	public char forexReq = '\0';					// Tag 121
	public String settlCurrency = null;				// Tag 120
	public String text = null;						// Tag 58
	public byte[] encodedText = null;				// Tag 355, # bytes = Tag 354 (FIX 4.2)
	public Date futSettDate2 = null;				// Tag 193 (FIX 4.1)
	public float orderQty2 = Float.MIN_VALUE;		// Tag 192 (FIX 4.1)
	public char openClose = '\0';					// Tag 77 (FIX 4.1)
	public int coveredOrUncovered = Integer.MIN_VALUE;	// Tag 203 (FIX 4.1)
	public int customerOrFirm = Integer.MIN_VALUE;	// Tag 204 (FIX 4.1)
	public float maxShow = Float.MIN_VALUE;			// Tag 210 (FIX 4.1)
	public String clearingFirm = null;				// Tag 439 (FIX 4.2)
	public String clearingAccount = null;			// Tag 440 (FIX 4.2)

	public NewOrderMessage() {
		super();
	}

	public NewOrderMessage(String senderCompID, String targetCompID, int msgSeqNum, Date sendingTime,
			String clOrdID, char handlInst, String symbol, char side, Date transactTime, char ordType) {
		super("D", senderCompID, targetCompID, msgSeqNum, sendingTime);
		this.clOrdID = clOrdID;
		this.handlInst = handlInst;
		this.symbol = symbol;
		this.side = side;
		this.transactTime = transactTime;
		this.ordType = ordType;
	}

	/**
	 * Returns true when the tag was stored. Numbers and dates are converted here, so a malformed
	 * value throws out of this method: Float.parseFloat on "abc" raises NumberFormatException, and
	 * charAt(0) on an empty value raises StringIndexOutOfBoundsException. A repeated tag
	 * overwrites the earlier value.
	 */
	protected boolean setField(int tagNum, String tagValue, ParseEnumeration pe) throws Exception {
		switch (tagNum) {
			case 1:
				account = tagValue;
				break;
			case 11:
				clOrdID = tagValue;
				break;
			case 12:
				commission = Float.parseFloat(tagValue);
				break;
			case 13:
				commType = tagValue.charAt(0);
				break;
			case 15:
				currency = tagValue;
				break;
			case 18:
				execInst = tagValue;
				break;
			case 21:
				handlInst = tagValue.charAt(0);
				break;
			case 22:
				idSource = tagValue;
				break;
			case 23:
				ioiID = tagValue;
				break;
			case 38:
				orderQty = Float.parseFloat(tagValue);
				break;
			case 40:
				ordType = tagValue.charAt(0);
				break;
			case 44:
				price = Float.parseFloat(tagValue);
				break;
			case 47:
				rule80A = tagValue.charAt(0);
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
			case 59:
				timeInForce = tagValue.charAt(0);
				break;
			case 60:
				// Tags 60, 126 and 168 are timestamps read with getDate, while 64, 193 and 432 are
				// dates read with getLocalMktDate. appendFields writes them back through
				// appendDateField and appendLocalMktDateField to match.
				transactTime = getDate(tagValue);
				break;
			case 63:
				settlmntTyp = tagValue.charAt(0);
				break;
			case 64:
				futSettDate = getLocalMktDate(tagValue);
				break;
			case 65:
				symbolSfx = tagValue;
				break;
			case 76:
				execBroker = tagValue;
				break;
			case 77:
				openClose = tagValue.charAt(0);
				break;
			case 81:
				processCode = tagValue.charAt(0);
				break;
			case 99:
				stopPx = Float.parseFloat(tagValue);
				break;
			case 100:
				exDestination = tagValue;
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
			case 110:
				minQty = Float.parseFloat(tagValue);
				break;
			case 111:
				maxFloor = Float.parseFloat(tagValue);
				break;
			case 114:
				locateReqd = tagValue.charAt(0);
				break;
			case 117:
				quoteID = tagValue;
				break;
			case 120:
				settlCurrency = tagValue;
				break;
			case 121:
				forexReq = tagValue.charAt(0);
				break;
			case 126:
				expireTime = getDate(tagValue);
				break;
			case 140:
				prevClosePx = Float.parseFloat(tagValue);
				break;
			case 152:
				cashOrderQty = Float.parseFloat(tagValue);
				break;
			case 167:
				securityType = tagValue;
				break;
			case 168:
				effectiveTime = getDate(tagValue);
				break;
			case 192:
				orderQty2 = Float.parseFloat(tagValue);
				break;
			case 193:
				futSettDate2 = getLocalMktDate(tagValue);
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
			case 203:
				coveredOrUncovered = Integer.parseInt(tagValue);
				break;
			case 204:
				customerOrFirm = Integer.parseInt(tagValue);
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
			case 210:
				maxShow = Float.parseFloat(tagValue);
				break;
			case 211:
				pegDifference = Float.parseFloat(tagValue);
				break;
			case 223:
				couponRate = Float.parseFloat(tagValue);
				break;
			case 231:
				contractMultiplier = Float.parseFloat(tagValue);
				break;
			// Length fields are skipped. The data tag's value is stored as given, and
			// appendLenField writes a fresh length from the byte count.
			case 348:
			case 350:
			case 354:
				break;	// the length of the data field that follows
			case 349:
				// copybytes turns the tag text into the byte array and also receives the current
				// array; the builder writes it back as one ISO-8859-1 char per byte.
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
			case 388:
				discretionInst = tagValue.charAt(0);
				break;
			case 389:
				discretionOffset = Float.parseFloat(tagValue);
				break;
			case 427:
				gtBookingInst = Integer.parseInt(tagValue);
				break;
			case 432:
				expireDate = getLocalMktDate(tagValue);
				break;
			case 439:
				clearingFirm = tagValue;
				break;
			case 440:
				clearingAccount = tagValue;
				break;
			default:
				// Tags from 5000 up are collected through UserField.addUserFields. Any other
				// unhandled tag returns false, and OrderCancelReplaceMessage gets that same result
				// for the tags it passes down here.
				if (tagNum >= 5000) {
					userFields = UserField.addUserFields(tagNum, tagValue, userFields);
					break;
				}
				return false;
		}
		return true;
	}

	/**
	 * Writes in this fixed order and leaves empty values to the builder, which skips nulls and the
	 * empty markers. The version checks use lexicographic String.compareTo, so they hold only
	 * while version strings sort in release order, as "FIX.4.2" sorts after "FIX.4.1".
	 */
	protected void appendFields(ObjectMessageBuilder msgBuilder, String version) {
		msgBuilder.appendField(11, clOrdID);
		msgBuilder.appendField(109, clientID);
		msgBuilder.appendField(76, execBroker);
		msgBuilder.appendField(1, account);
		msgBuilder.appendField(63, settlmntTyp);
		msgBuilder.appendLocalMktDateField(64, futSettDate);
		msgBuilder.appendField(21, handlInst);
		msgBuilder.appendField(18, execInst);
		msgBuilder.appendField(110, minQty);
		msgBuilder.appendField(111, maxFloor);
		msgBuilder.appendField(100, exDestination);
		msgBuilder.appendField(81, processCode);
		msgBuilder.appendField(55, symbol);
		msgBuilder.appendField(65, symbolSfx);
		msgBuilder.appendField(48, securityID);
		msgBuilder.appendField(22, idSource);
		msgBuilder.appendField(106, issuer);
		msgBuilder.appendField(107, securityDesc);
		msgBuilder.appendField(140, prevClosePx);
		msgBuilder.appendField(54, side);
		msgBuilder.appendField(114, locateReqd);
		// TransactTime is written only from FIX 4.2, even when it is set for an older version.
		if (version.compareTo(FIXMessage.FIX42) >= 0)
			msgBuilder.appendDateField(60, transactTime);
		// Floats are written in plain decimal form, so an orderQty of 1.0E7f goes out as 10000000,
		// not in exponent form.
		msgBuilder.appendField(38, orderQty);
		msgBuilder.appendField(40, ordType);
		msgBuilder.appendField(44, price);
		msgBuilder.appendField(99, stopPx);
		msgBuilder.appendField(15, currency);
		msgBuilder.appendField(23, ioiID);
		msgBuilder.appendField(117, quoteID);
		msgBuilder.appendField(59, timeInForce);
		msgBuilder.appendDateField(126, expireTime);
		msgBuilder.appendField(12, commission);
		msgBuilder.appendField(13, commType);
		msgBuilder.appendField(47, rule80A);
		msgBuilder.appendField(121, forexReq);
		msgBuilder.appendField(120, settlCurrency);
		msgBuilder.appendField(58, text);
		// Fields added in FIX 4.1; appendMaturityDate writes the one maturity Date as two tags.
		if (version.compareTo(FIXMessage.FIX41) >= 0) {
			msgBuilder.appendField(167, securityType);
			msgBuilder.appendMaturityDate(maturityDate);
			msgBuilder.appendField(201, putOrCall);
			msgBuilder.appendField(202, strikePrice);
			msgBuilder.appendField(206, optAttribute);
			msgBuilder.appendField(207, securityExchange);
			msgBuilder.appendField(211, pegDifference);
			msgBuilder.appendLocalMktDateField(193, futSettDate2);
			msgBuilder.appendField(192, orderQty2);
			msgBuilder.appendField(77, openClose);
			msgBuilder.appendField(203, coveredOrUncovered);
			msgBuilder.appendField(204, customerOrFirm);
			msgBuilder.appendField(210, maxShow);
		}
		// Fields added in FIX 4.2, including three data fields, each written as its length tag
		// followed by the data.
		if (version.compareTo(FIXMessage.FIX42) >= 0) {
			msgBuilder.appendField(231, contractMultiplier);
			msgBuilder.appendField(223, couponRate);
			// A 4-byte encodedIssuer writes 348=4 and then 349 with those four bytes as chars; a
			// null array writes neither tag.
			msgBuilder.appendLenField(349, 348, encodedIssuer);
			msgBuilder.appendLenField(351, 350, encodedSecurityDesc);
			msgBuilder.appendField(152, cashOrderQty);
			msgBuilder.appendField(388, discretionInst);
			msgBuilder.appendField(389, discretionOffset);
			msgBuilder.appendField(376, complianceID);
			msgBuilder.appendField(377, solicitedFlag);
			msgBuilder.appendDateField(168, effectiveTime);
			msgBuilder.appendLocalMktDateField(432, expireDate);
			msgBuilder.appendField(427, gtBookingInst);
			msgBuilder.appendLenField(355, 354, encodedText);
			msgBuilder.appendField(439, clearingFirm);
			msgBuilder.appendField(440, clearingAccount);
		}
	}
}
