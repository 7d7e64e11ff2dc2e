/*
 * Represents a FIX execution report as one public field per tag, so the message can be built in
 * code or read from the wire and written back out. Parsing calls setField once per tag: it
 * converts the text into the matching field and reads repeating fee and contra-broker groups from
 * the shared ParseEnumeration. Output goes through appendFields, which writes a common set of tags
 * and then adds more by version tier. The fields are the only state shared by the two directions.
 * main runs a build, serialize, parse and reserialize cycle.
 */
package com.caldalix.cs.fix.fixgateway.obj;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every field is public and mutable, so callers read and assign them directly; setField and
 * appendFields are the only code here that maps them to and from tag numbers.
 */
public class ExecutionReportMessage extends FIXMessage {
    public String orderID = null;							// Tag 37
    public String secondaryOrderID = null;					// Tag 198 (FIX 4.1)
    public String clOrdID = null;							// Tag 11
    public String origClOrdID = null;						// Tag 41 (FIX 4.1)
    public String clientID = null;							// Tag 109
    public String execBroker = null;						// Tag 76
    /**
     * Filled from the repeating group counted by tag 382; a count of 0 yields an empty array, so
     * the field stays null only when the tag never appears.
     */
    public Broker[] contraBroker = null;					// Tag 382
    public String listID = null;							// Tag 66
    public String execID = null;							// Tag 17
    /**
     * Char fields start at 0; when parsed, only the first character of the tag text is kept, so
     * "AB" becomes 'A'.
     */
    public char execTransType = 0;							// Tag 20
    public String execRefID = null;							// Tag 19
    public char execType = 0;								// Tag 150
    public char ordStatus = 0;								// Tag 39
    /**
     * Integer fields start at Integer.MIN_VALUE and keep it until setField parses a tag into them.
     */
    public int ordRejReason = Integer.MIN_VALUE;			// Tag 103
    public int execRestatementReason = Integer.MIN_VALUE;	// Tag 378
    public String account = null;							// Tag 1
    public char settlmntTyp = 0;							// Tag 63
    public Date futSettDate = null;							// Tag 64
    public String symbol = null;							// Tag 55
    public String symbolSFX = null;							// Tag 65
    public String securityID = null;						// Tag 48
    public String idSource = null;							// Tag 22
    public String securityType = null;						// Tag 167 (FIX 4.1)
    /**
     * Filled from two tags: 200 supplies month and year and 205 the day, each call receiving the
     * current Date and returning the one stored back here.
     */
    public Date maturityDate = null;						// Tag 200 (FIX 4.1)
    public int putOrCall = Integer.MIN_VALUE;				// Tag 201 (FIX 4.1)
    /**
     * Float fields start at Float.MIN_VALUE, which in Java is the smallest positive float, about
     * 1.4e-45, not a negative number.
     */
    public float strikePrice = Float.MIN_VALUE;				// Tag 202 (FIX 4.1)
    public char optAttribute = 0;							// Tag 206 (FIX 4.1)
    public float contractMultiplier = Float.MIN_VALUE;		// Tag 231
    public float couponRate = Float.MIN_VALUE;				// Tag 223
    public String securityExchange = null;					// Tag 207 (FIX 4.1)
    public String issuer = null;							// Tag 106
    /**
     * The byte count from tag 348 is not kept in a field; setField drops that tag, and
     * appendFields passes 348 as the length tag alongside this array.
     */
    public byte[] encodedIssuer = null;						// Tag 349, # bytes = Tag 348
    public String securityDesc = null;						// Tag 107
    public byte[] encodedSecurityDesc = null;				// Tag 351, # bytes = Tag 350
    public char side = 0;									// Tag 54
    public float ordrQty = Float.MIN_VALUE;					// Tag 38
    public float cashOrderQty = Float.MIN_VALUE;			// Tag 152
    public char rule80A = 0;								// Tag 47
    public float lastShares = Float.MIN_VALUE;				// Tag 32
    public float lastPx = Float.MIN_VALUE;					// Tag 31
    public float lastSpotRate = Float.MIN_VALUE;			// Tag 194 (FIX 4.1)
    public char ordType = 0;								// Tag 40
    public float price = Float.MIN_VALUE;					// Tag 44
    public float stopPX = Float.MIN_VALUE;					// Tag 99
    public float pegDifference = Float.MIN_VALUE;			// Tag 211 (FIX 4.1)
    public char discretionInst = 0;							// Tag 388
    public float discretionOffset = Float.MIN_VALUE;		// Tag 389
    public String currency = null;							// Tag 15
    public String complianceID = null;						// Tag 376
    public char solicitedFlag = 0;							// Tag 377
    public char timeInForce = 0;							// Tag 59
    public Date effectiveTime = null;						// Tag 168
    public Date expireDate = null;							// Tag 432
    public Date expireTime = null;							// Tag 126
    public String execInst = null;							// Tag 18
    public float lastForwardPoints = Float.MIN_VALUE;		// Tag 195 (FIX 4.1)
    public String lastMarket = null;						// Tag 30
    public String tradingSessionID = null;					// Tag 336
    public char lastCapacity = 0;							// Tag 29
    public float leavesQty = Float.MIN_VALUE;				// Tag 151
    public float cumQty = Float.MIN_VALUE;					// Tag 14
    public float avgPx = Float.MIN_VALUE;					// Tag 6
    public float dayOrderQty = Float.MIN_VALUE;				// Tag 424
    public float dayCumQty = Float.MIN_VALUE;				// Tag 425
    public float dayAvgPx = Float.MIN_VALUE;				// Tag 426
    public int gtBookingInst = Integer.MIN_VALUE;			// Tag 427
    public Date tradeDate = null;							// Tag 75
    public Date transactTime = null;						// Tag 60
    public char reportToExch = 0;							// Tag 113
    public float commission = Float.MIN_VALUE;				// Tag 12
    public char commType = 0;								// Tag 13
    public float grossTradeAmt = Float.MIN_VALUE;			// Tag 381
    public float settlCurrAmt = Float.MIN_VALUE;			// Tag 119
    public String settlCurrency = null;						// Tag 120
    public float settlCurrFxRate = Float.MIN_VALUE;			// Tag 155 (FIX 4.1)
    public char settlCurrFxRateCalc = 0;					// Tag 156 (FIX 4.1)
    public char handlInst = 0;								// Tag 21
    public float minQty = Float.MIN_VALUE;					// Tag 110
    public float maxFloor = Float.MIN_VALUE;				// Tag 111
    public char openClose = 0;								// Tag 77
    public float maxShow = Float.MIN_VALUE;					// Tag 210
    public String text = null;								// Tag 58
    public byte[] encodedText = null;						// Tag 355, # bytes = Tag 354
    public Date futSettDate2 = null;						// Tag 193
    public float orderQty2 = Float.MIN_VALUE;				// Tag 192
    public String clearingFirm = null;						// Tag 439
    public String clearingAccount = null;					// Tag 440
    public char multiLegReportingType = 0;					// Tag 442
    public float netMoney = Float.MIN_VALUE;				// Tag 118
    /**
     * Written out only when the version equals FIX 4.0 exactly, though setField parses tag 136 for
     * any version.
     */
    public Fee[] miscFees = null;							// Tag 136 (FIX 4.0)

    /**
     * Leaves every field at its starting value; fields are then filled by setField or by direct
     * assignment.
     */
    public ExecutionReportMessage() {
        super();
    }

    public ExecutionReportMessage(
            String senderCompID,
            String targetCompID,
            int msgSeqNum,
            Date sendingTime,
            String theOrderID,
            String theClOrdID,
            String theExecID,
            char theExecTransType,
            char theExecType,
            char theOrdStatus,
            String theSymbol,
            char theSide,
            float theLeavesQty,
            float theCumQty,
            float theAvgPx) {
        // 8 is the FIX MsgType value for an Execution Report; the header values pass straight to
        // the superclass.
        super("8", senderCompID, targetCompID, msgSeqNum, sendingTime);
        // Assign all required fields
        orderID = theOrderID;
        clOrdID = theClOrdID;
        execID = theExecID;
        execTransType = theExecTransType;
        execType = theExecType;
        ordStatus = theOrdStatus;
        symbol = theSymbol;
        side = theSide;
        // leavesQty is set here for every report, but appendFields writes tag 151 only for FIX 4.1
        // and later.
        leavesQty = theLeavesQty;
        cumQty = theCumQty;
        avgPx = theAvgPx;
    }

    /**
     * Maps one parsed tag to its field and returns true, or returns false for an unknown tag below
     * 5000. Text tags are stored as is, numeric tags go through Float.parseFloat or
     * Integer.parseInt, char tags keep their first character, and dates use the inherited helpers.
     * Malformed text throws, and the exception propagates to the caller. A tag seen twice
     * overwrites the earlier value.
     */
    @Override
    protected boolean setField(int tagNum, String tagValue, ParseEnumeration pe) throws Exception {
        switch (tagNum) {
            case 1:
                account = tagValue;
                break;
            case 6:
                avgPx = Float.parseFloat(tagValue);
                break;
            case 11:
                clOrdID = tagValue;
                break;
            case 12:
                commission = Float.parseFloat(tagValue);
                break;
            case 13:
                // An empty value makes charAt(0) throw StringIndexOutOfBoundsException; the same
                // holds for every char tag below.
                commType = tagValue.charAt(0);
                break;
            case 14:
                cumQty = Float.parseFloat(tagValue);
                break;
            case 15:
                currency = tagValue;
                break;
            case 17:
                execID = tagValue;
                break;
            case 18:
                execInst = tagValue;
                break;
            case 19:
                execRefID = tagValue;
                break;
            case 20:
                execTransType = tagValue.charAt(0);
                break;
            case 21:
                handlInst = tagValue.charAt(0);
                break;
            case 22:
                idSource = tagValue;
                break;
            case 29:
                lastCapacity = tagValue.charAt(0);
                break;
            case 30:
                lastMarket = tagValue;
                break;
            case 31:
                lastPx = Float.parseFloat(tagValue);
                break;
            case 32:
                lastShares = Float.parseFloat(tagValue);
                break;
            case 37:
                orderID = tagValue;
                break;
            case 38:
                ordrQty = Float.parseFloat(tagValue);
                break;
            case 39:
                ordStatus = tagValue.charAt(0);
                break;
            case 40:
                ordType = tagValue.charAt(0);
                break;
            case 41:
                origClOrdID = tagValue;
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
                // Tags 60, 126, 168 and 432 are parsed with getDate, whereas tags 64, 75 and 193
                // use getLocalMktDate; appendFields mirrors the split with appendDateField and
                // appendLocalMktDateField.
                transactTime = getDate(tagValue);
                break;
            case 63:
                settlmntTyp = tagValue.charAt(0);
                break;
            case 64:
                futSettDate = getLocalMktDate(tagValue);
                break;
            case 65:
                symbolSFX = tagValue;
                break;
            case 66:
                listID = tagValue;
                break;
            case 75:
                tradeDate = getLocalMktDate(tagValue);
                break;
            case 76:
                execBroker = tagValue;
                break;
            case 77:
                openClose = tagValue.charAt(0);
                break;
            case 99:
                stopPX = Float.parseFloat(tagValue);
                break;
            case 103:
                ordRejReason = Integer.parseInt(tagValue);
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
            case 113:
                reportToExch = tagValue.charAt(0);
                break;

            case 118:
                netMoney = Float.parseFloat(tagValue);
                break;
            case 119:
                settlCurrAmt = Float.parseFloat(tagValue);
                break;
            case 120:
                settlCurrency = tagValue;
                break;
            case 126:
                expireTime = getDate(tagValue);
                break;
            case 136:
                // The count is read first, then that many Fee objects are each built from the
                // shared pe. For example 136=2 produces a two-element array and 136=0 an empty
                // one, while a negative count throws before any Fee is made.
                int noMiscFees = parseGroupCount(tagValue);
                List<Fee> fees = new ArrayList<Fee>();
                for (int i = 0; i < noMiscFees; i++) {
                    fees.add(new Fee(pe));
                }
                // A second 136 tag replaces the array rather than adding to it.
                miscFees = fees.toArray(new Fee[fees.size()]);
                break;
            case 150:
                execType = tagValue.charAt(0);
                break;
            case 151:
                leavesQty = Float.parseFloat(tagValue);
                break;
            case 152:
                cashOrderQty = Float.parseFloat(tagValue);
                break;
            case 155:
                settlCurrFxRate = Float.parseFloat(tagValue);
                break;
            case 156:
                settlCurrFxRateCalc = tagValue.charAt(0);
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
            case 194:
                lastSpotRate = Float.parseFloat(tagValue);
                break;
            case 195:
                lastForwardPoints = Float.parseFloat(tagValue);
                break;
            case 198:
                secondaryOrderID = tagValue;
                break;
            case 200:
                // The current maturityDate is handed in and the result replaces it, so tags 200
                // and 205 both feed the same Date.
                maturityDate = super.setMonthYear(tagValue, maturityDate);
                break;
            case 201:
                putOrCall = Integer.parseInt(tagValue);
                break;
            case 202:
                strikePrice = Float.parseFloat(tagValue);
                break;
            case 205:
                // The day text is parsed as an int before setDay receives it along with the
                // current maturityDate.
                maturityDate = super.setDay(Integer.parseInt(tagValue), maturityDate);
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
            case 336:
                tradingSessionID = tagValue;
                break;
            case 348:
                // Length tags are accepted so they are not reported as unknown, but their values
                // are dropped; appendFields writes each length tag again next to its byte array.
                break;    // Length of tag 349
            case 349:
                // copybytes receives the previous array along with the new text, and the returned
                // array replaces the field.
                encodedIssuer = copybytes(tagValue, encodedIssuer);
                break;
            case 350:
                break;    // Length of tag 351
            case 351:
                encodedSecurityDesc = copybytes(tagValue, encodedSecurityDesc);
                break;
            case 354:
                break;    // Length of tag 355
            case 355:
                encodedText = copybytes(tagValue, encodedText);
                break;
            case 376:
                complianceID = tagValue;
                break;
            case 377:
                solicitedFlag = tagValue.charAt(0);
                break;
            case 378:
                execRestatementReason = Integer.parseInt(tagValue);
                break;
            case 381:
                grossTradeAmt = Float.parseFloat(tagValue);
                break;
            case 382:
                // Same pattern as tag 136: count first, then that many Broker objects built from
                // pe; 382=3 yields three brokers and 382=0 an empty array.
                int noContraBrokers = parseGroupCount(tagValue);
                List<Broker> brokers = new ArrayList<Broker>();
                for (int i = 0; i < noContraBrokers; i++) {
                    brokers.add(new Broker(pe));
                }
                contraBroker = brokers.toArray(new Broker[brokers.size()]);
                break;
            case 388:
                discretionInst = tagValue.charAt(0);
                break;
            case 389:
                discretionOffset = Float.parseFloat(tagValue);
                break;
            case 424:
                dayOrderQty = Float.parseFloat(tagValue);
                break;
            case 425:
                dayCumQty = Float.parseFloat(tagValue);
                break;
            case 426:
                dayAvgPx = Float.parseFloat(tagValue);
                break;
            case 427:
                gtBookingInst = Integer.parseInt(tagValue);
                break;
            case 432:
                expireDate = getDate(tagValue);
                break;
            case 439:
                clearingFirm = tagValue;
                break;
            case 440:
                clearingAccount = tagValue;
                break;
            case 442:
                multiLegReportingType = tagValue.charAt(0);
                break;

            default:
                // Tags 5000 and above are user-defined fields
                if (tagNum >= 5000) {
                    userFields = UserField.addUserFields(tagNum, tagValue, userFields);
                    break;
                }
                // A false result signals that this message type does not handle the tag.
                return false;
        }
        return true;
    }

    /**
     * Rejects negative counts with NumberFormatException, the same type Integer.parseInt throws on
     * non-numeric text, so any bad count surfaces as one exception type. "0" returns 0 and gives
     * an empty group; "-1" throws.
     */
    private static int parseGroupCount(String tagValue) {
        int count = Integer.parseInt(tagValue);
        if (count < 0) {
            throw new NumberFormatException("Negative repeating group count: " + tagValue);
        }
        return count;
    }

    /**
     * Writes a common block and then three version tiers as separate if statements, not else-if,
     * so a later version gets every tier it passes. For FIX42, compareTo(FIX40) is nonzero, so the
     * 4.0 block is skipped, while the 4.1 and 4.2 blocks both run. version is a String and
     * compareTo orders it lexicographically against the constants.
     */
    @Override
    protected void appendFields(ObjectMessageBuilder msgBuilder, String version) {
        // Fields common to all versions
        msgBuilder.appendField(37, orderID);
        msgBuilder.appendField(11, clOrdID);
        msgBuilder.appendField(109, clientID);
        msgBuilder.appendField(76, execBroker);
        msgBuilder.appendField(66, listID);
        msgBuilder.appendField(17, execID);
        msgBuilder.appendField(20, execTransType);
        msgBuilder.appendField(19, execRefID);
        msgBuilder.appendField(39, ordStatus);
        msgBuilder.appendField(103, ordRejReason);
        msgBuilder.appendField(1, account);
        msgBuilder.appendField(63, settlmntTyp);
        msgBuilder.appendLocalMktDateField(64, futSettDate);
        msgBuilder.appendField(55, symbol);
        msgBuilder.appendField(65, symbolSFX);
        msgBuilder.appendField(48, securityID);
        msgBuilder.appendField(22, idSource);
        msgBuilder.appendField(106, issuer);
        msgBuilder.appendField(107, securityDesc);
        msgBuilder.appendField(54, side);
        msgBuilder.appendField(38, ordrQty);
        msgBuilder.appendField(40, ordType);
        msgBuilder.appendField(44, price);
        msgBuilder.appendField(99, stopPX);
        msgBuilder.appendField(15, currency);
        msgBuilder.appendField(59, timeInForce);
        msgBuilder.appendDateField(126, expireTime);
        msgBuilder.appendField(18, execInst);
        msgBuilder.appendField(47, rule80A);
        msgBuilder.appendField(32, lastShares);
        msgBuilder.appendField(31, lastPx);
        msgBuilder.appendField(30, lastMarket);
        msgBuilder.appendField(29, lastCapacity);
        msgBuilder.appendField(14, cumQty);
        msgBuilder.appendField(6, avgPx);
        msgBuilder.appendLocalMktDateField(75, tradeDate);
        msgBuilder.appendDateField(60, transactTime);
        msgBuilder.appendField(113, reportToExch);
        msgBuilder.appendField(12, commission);
        msgBuilder.appendField(13, commType);
        msgBuilder.appendField(119, settlCurrAmt);
        msgBuilder.appendField(120, settlCurrency);
        msgBuilder.appendField(58, text);

        // FIX 4.0 only
        if (version.compareTo(FIX40) == 0) {
            // The whole fee array, possibly null, is handed to Fee.appendFields together with the
            // version.
            Fee.appendFields(miscFees, msgBuilder, version);
            msgBuilder.appendField(118, netMoney);
        }

        // FIX 4.1 and later
        if (version.compareTo(FIX41) >= 0) {
            msgBuilder.appendField(198, secondaryOrderID);
            msgBuilder.appendField(41, origClOrdID);
            msgBuilder.appendField(150, execType);
            msgBuilder.appendField(167, securityType);
            // maturityDate is written through its own builder call rather than a tag number; on
            // parse it was filled from tags 200 and 205.
            msgBuilder.appendMaturityDate(maturityDate);
            msgBuilder.appendField(201, putOrCall);
            msgBuilder.appendField(202, strikePrice);
            msgBuilder.appendField(206, optAttribute);
            msgBuilder.appendField(207, securityExchange);
            msgBuilder.appendField(211, pegDifference);
            msgBuilder.appendField(194, lastSpotRate);
            msgBuilder.appendField(195, lastForwardPoints);
            msgBuilder.appendField(151, leavesQty);
            msgBuilder.appendField(155, settlCurrFxRate);
            msgBuilder.appendField(156, settlCurrFxRateCalc);
        }

        // FIX 4.2 and later
        if (version.compareTo(FIX42) >= 0) {
            Broker.appendFields(contraBroker, msgBuilder, version);
            msgBuilder.appendField(378, execRestatementReason);
            msgBuilder.appendField(231, contractMultiplier);
            msgBuilder.appendField(223, couponRate);
            // Each encoded field passes its data tag first and its length tag second: 349 with 348
            // here, 351 with 350, and 355 with 354.
            msgBuilder.appendLenField(349, 348, encodedIssuer);
            msgBuilder.appendLenField(351, 350, encodedSecurityDesc);
            msgBuilder.appendField(152, cashOrderQty);
            msgBuilder.appendField(388, discretionInst);
            msgBuilder.appendField(389, discretionOffset);
            msgBuilder.appendField(376, complianceID);
            msgBuilder.appendField(377, solicitedFlag);
            msgBuilder.appendDateField(168, effectiveTime);
            msgBuilder.appendDateField(432, expireDate);
            msgBuilder.appendField(336, tradingSessionID);
            msgBuilder.appendField(424, dayOrderQty);
            msgBuilder.appendField(425, dayCumQty);
            msgBuilder.appendField(426, dayAvgPx);
            msgBuilder.appendField(427, gtBookingInst);
            msgBuilder.appendField(381, grossTradeAmt);
            msgBuilder.appendField(21, handlInst);
            msgBuilder.appendField(110, minQty);
            msgBuilder.appendField(111, maxFloor);
            msgBuilder.appendField(77, openClose);
            msgBuilder.appendField(210, maxShow);
            msgBuilder.appendLenField(355, 354, encodedText);
            msgBuilder.appendLocalMktDateField(193, futSettDate2);
            msgBuilder.appendField(192, orderQty2);
            msgBuilder.appendField(439, clearingFirm);
            msgBuilder.appendField(440, clearingAccount);
            msgBuilder.appendField(442, multiLegReportingType);
        }
    }

    public static void main(String[] args) throws Exception {
        // The int literals 1000, 1200 and 100 widen to float for leavesQty, cumQty and avgPx.
        ExecutionReportMessage execReport =
                new ExecutionReportMessage("String", "String", 10, new Date(), "String", "String", "String",
                        'c', 'c', 'c', "String", 'c', 1000, 1200, 100);
        String fixMesg = execReport.createMessage(FIX42);
        System.out.println("ExecutionReportMessage String = " + fixMesg);
        System.out.println();
        // The cast expects createFIXMessage to return an ExecutionReportMessage for this text; any
        // other type would throw ClassCastException.
        execReport = (ExecutionReportMessage) FIXMessage.createFIXMessage(fixMesg);
        System.out.println("ExecutionReportMessage Object = " + execReport);
        System.out.println();
        // Serializing the parsed object a second time shows which fields survive the parse and
        // rebuild.
        String newFixMesg = execReport.createMessage(FIX42);
        System.out.println("ExecutionReportMessage String = " + newFixMesg);
        System.out.println();

        System.out.println();
    }
}
