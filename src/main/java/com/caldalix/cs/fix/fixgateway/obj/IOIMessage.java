/*
 * Holds one Indication of Interest message as public fields and converts it both ways between FIX
 * tag/value pairs and those fields. When parsing, setField is called once per tag; the repeating
 * groups that start at tags 199 and 215 take their member entries from the same ParseEnumeration
 * through the IOIQualifier and RoutingID constructors. When writing, appendFields emits the tags
 * in a fixed order and picks extra blocks by comparing the version string. The main method
 * round-trips one sample message through both directions.
 */
package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

/**
 * The  IOI  is  used  to  indicate  a trading interest, also known as an Indication of Interest.
 * 
 * The IOIRefID references the  IOIID  of a previous message.
 */
public class IOIMessage extends FIXMessage {
    
    /**
     * An identifier for this message
     */
    public String ioiID = null; //23 REQD

    /**
     * Can take CANCEL as an option.
     * N = new, C = cancel, R = Replace
     */
    public char ioiTransType = '\0'; // 28 REQD
    /**
     * An earlier applicable or related IOI.
     */
    public String ioiRefID = null; // 26
    public String symbol = null; // 55
    public String symbolSfx = null; // 65
    public String securityID = null; // 48
    public String idSource = null; // 22
    public String securityType = null; // 167
    /**
     * Tags 200 and 205 both write into this one Date, each call receiving whatever value the other
     * tag has already left here.
     */
    public Date maturityDate = null; // 200
    /**
     * 0= PUT 1=CALL
     */
    public int putOrCall = Integer.MIN_VALUE; //201
    /**
     * Like the other float fields it starts at Float.MIN_VALUE, which is the smallest positive
     * float, not a negative number or zero.
     */
    public float strikePrice = Float.MIN_VALUE;
    public char optAttribute = '\0';

    public String securityExchange = null;
    public float contractMultiplier = Float.MIN_VALUE; // 231
    public float couponRate = Float.MIN_VALUE; // 223
    public String issuer = null;
    /**
     * The encoded byte arrays are filled from tags 349, 351 and 355 through copybytes; their
     * length tags 348, 350 and 354 are read but not stored.
     */
    public byte[] encodedIssuer = null;
    public String securityDesc = null;
    public byte[] encodedSecurityDesc = null;

    public char side = '\0'; // 54 REQD
    public String ioiShares = null; // 27 REQD
    public float price = Float.MIN_VALUE; // 44
    public String currency = null;
    public Date validUntilTime = null; // 62
    public char ioiQltyInd = '\0'; // 25
    /**
     * N = No Y = Yes
     */
    public char ioiNaturalFlag = '\0'; // 130
    /**
     * Filled when tag 199 is parsed, and written only when the version string compares at or above
     * FIX41.
     */
    public IOIQualifier[] ioiQualifiers = null;
    /**
     * Only sent for FIX 4.0; later versions use the ioiQualifiers group.
     */
    public char ioiQualifier = '\0'; // 104

    /**
     * Only sent for FIX 4.0.
     */
    public char ioiOthSvc = '\0';
    public String text = null;
    public byte[] encodedText = null;
    public Date transactTime = null; // 60
    public String urlLink = null; // 149
    /**
     * Filled when tag 215 is parsed, and written only for FIX42 and later.
     */
    public RoutingID[] routingIDs = null;
    public float spreadToBenchmark = Float.MIN_VALUE;
    public char benchmark = '\0';

    public IOIMessage() {
        super();
    }

    /**
     * Sets only the required fields; every other field keeps its unset default until it is
     * assigned directly or parsed.
     */
    public IOIMessage(String senderCompID, String targetCompID, int msgSeqNum, Date sendingTime, String ioiShares, char side, String symbol, char ioiTransType, String ioiID) {
        super("6", senderCompID, targetCompID, msgSeqNum, sendingTime);
        this.ioiShares = ioiShares;
        this.side = side;
        this.symbol = symbol;
        this.ioiTransType = ioiTransType;
        this.ioiID = ioiID;
    }
    
    /**
     * Returns true when the tag belongs to this message and false for an unknown tag below 5000,
     * so the caller can deal with it; parse errors propagate as exceptions.
     */
    @Override
    protected boolean setField(int tagNum, String tagValue, ParseEnumeration pe) throws Exception {
        switch (tagNum) {
            case 15: // Field Currency
                this.currency = tagValue;
                break;
            case 22: // Field IDSource
                this.idSource = tagValue;
                break;
            case 23: // Field IOIID
                this.ioiID = tagValue;
                break;
            case 24: // Field IOIOthSvc
                // Single-character fields keep only the first character, and an empty value makes
                // charAt(0) throw StringIndexOutOfBoundsException.
                this.ioiOthSvc = tagValue.charAt(0);
                break;
            case 25: // Field IOIQltyInd
                this.ioiQltyInd = tagValue.charAt(0);
                break;
            case 26: // Field IOIRefID
                this.ioiRefID = tagValue;
                break;
            case 27: // Field IOIShares
                this.ioiShares = tagValue;
                break;
            case 28: // Field IOITransType
                this.ioiTransType = tagValue.charAt(0);
                break;
            case 44: // Field Price
                // A value that is not a decimal number makes Float.parseFloat throw
                // NumberFormatException, which leaves setField.
                this.price = Float.parseFloat(tagValue);
                break;
            case 48: // Field SecurityID
                this.securityID = tagValue;
                break;
            case 54: // Field Side
                this.side = tagValue.charAt(0);
                break;
            case 55: // Field Symbol
                this.symbol = tagValue;
                break;
            case 58: // Field Text
                this.text = tagValue;
                break;
            case 60: // Field TransactTime
                this.transactTime = getDate(tagValue);
                break;
            case 62: // Field ValidUntilTime
                this.validUntilTime = getDate(tagValue);
                break;
            case 65: // Field SymbolSfx
                this.symbolSfx = tagValue;
                break;
            case 104: // Field IOIQualifier
                this.ioiQualifier = tagValue.charAt(0);
                break;
            case 106: // Field Issuer
                this.issuer = tagValue;
                break;
            case 107: // Field SecurityDesc
                this.securityDesc = tagValue;
                break;
            case 130: // Field IOINaturalFlag
                this.ioiNaturalFlag = tagValue.charAt(0);
                break;
            case 149: // Field URLLink
                this.urlLink = tagValue;
                break;
            case 167: // Field SecurityType
                this.securityType = tagValue;
                break;
            case 199: // Field NoIOIQualifiers
                // Expects 104 NL 5000 CON
                int noIOIQualifiers = Integer.parseInt(tagValue);
                // The array is sized from the declared count: a count of 0 gives an empty array
                // and a negative count makes the allocation throw NegativeArraySizeException.
                this.ioiQualifiers = new IOIQualifier[noIOIQualifiers];
                for (int i = 0; i < noIOIQualifiers; i++) {
                    // Each constructor call moves the shared enumeration forward past its own
                    // entries, so the qualifiers are read in stream order, one group instance per
                    // pass.
                    this.ioiQualifiers[i] = new IOIQualifier(pe);
                }
                break;
            case 200: // Field MaturityMonthYear
                this.maturityDate = setMonthYear(tagValue, this.maturityDate);
                break;
            case 201: // Field PutOrCall
                this.putOrCall = Integer.parseInt(tagValue);
                break;
            case 202: // Field StrikePrice
                this.strikePrice = Float.parseFloat(tagValue);
                break;
            case 205: // Field MaturityDay
                // MaturityDay is parsed as an int first; the result then replaces maturityDate
                // through setDay.
                this.maturityDate = setDay(Integer.parseInt(tagValue), this.maturityDate);
                break;
            case 206: // Field OptAttribute
                this.optAttribute = tagValue.charAt(0);
                break;
            case 207: // Field SecurityExchange
                this.securityExchange = tagValue;
                break;
            case 215: // Field NoRoutingIDs
                // Handled like the qualifier group: the count fixes the array size and each
                // RoutingID reads its own entries from the enumeration.
                int noRoutingIDs = Integer.parseInt(tagValue);
                this.routingIDs = new RoutingID[noRoutingIDs];
                for (int i = 0; i < noRoutingIDs; i++) {
                    this.routingIDs[i] = new RoutingID(pe);
                }
                break;
            case 218: // Field SpreadToBenchmark
                this.spreadToBenchmark = Float.parseFloat(tagValue);
                break;
            case 219: // Field Benchmark
                this.benchmark = tagValue.charAt(0);
                break;
            case 223: // Field CouponRate
                this.couponRate = Float.parseFloat(tagValue);
                break;
            case 231: // Field ContractMultiplier
                this.contractMultiplier = Float.parseFloat(tagValue);
                break;
            // The length tag is accepted without storing anything; appendLenField is given both
            // tag numbers but only the byte array when writing.
            case 348: // Field EncodedIssuerLen
                break;
            case 349: // Field EncodedIssuer
                this.encodedIssuer = copybytes(tagValue, this.encodedIssuer);
                break;
            case 350: // Field EncodedSecurityDescLen
                break;
            case 351: // Field EncodedSecurityDesc
                this.encodedSecurityDesc = copybytes(tagValue, this.encodedSecurityDesc);
                break;
            case 354: // Field EncodedTextLen
                break;
            case 355: // Field EncodedText
                this.encodedText = copybytes(tagValue, this.encodedText);
                break;
            default:
                // Tags of 5000 and above are kept as user fields, so custom tags never make
                // setField return false.
                if (tagNum >= 5000)
                    this.userFields = UserField.addUserFields(tagNum, tagValue, this.userFields);
                else
                    return false;
        }
        return true;
    }
    
    /**
     * Writes the tags in this fixed order for every version, then adds the version-dependent
     * blocks below.
     */
    @Override
    protected void appendFields(ObjectMessageBuilder msgBuilder, String version) {
        msgBuilder.appendField(23, this.ioiID); //tag 23
        msgBuilder.appendField(28, this.ioiTransType); //tag 28
        msgBuilder.appendField(26, this.ioiRefID); //tag 26
        msgBuilder.appendField(55, this.symbol); //tag 55
        msgBuilder.appendField(65, this.symbolSfx); //tag 65
        msgBuilder.appendField(48, this.securityID); //tag 48
        msgBuilder.appendField(22, this.idSource); //tag 22
        msgBuilder.appendField(106, this.issuer); //tag 106
        msgBuilder.appendField(107, this.securityDesc); //tag 107
        msgBuilder.appendField(54, this.side); //tag 54
        msgBuilder.appendField(27, this.ioiShares); //tag 27
        msgBuilder.appendField(44, this.price); //tag 44
        msgBuilder.appendField(15, this.currency); //tag 15
        msgBuilder.appendDateField(62, this.validUntilTime);
        msgBuilder.appendField(25, this.ioiQltyInd); //tag 25
        msgBuilder.appendField(130, this.ioiNaturalFlag); //tag 130
        msgBuilder.appendField(58, this.text); //tag 58
        // The checks use String.compareTo, so they depend on the version constants sorting
        // lexically in release order; for FIX42 this block is skipped and both later blocks run.
        if (version.compareTo(FIXMessage.FIX40) == 0) {
            msgBuilder.appendField(24, this.ioiOthSvc); //tag 24
            msgBuilder.appendField(104, this.ioiQualifier); //tag 104
        }
        // From FIX41 on the qualifiers are written as the group built from ioiQualifiers, in place
        // of the single tag 104 written above for FIX40.
        if (version.compareTo(FIXMessage.FIX41) >= 0) {
            msgBuilder.appendField(167, this.securityType); //tag 167
            msgBuilder.appendMaturityDate(this.maturityDate);
            msgBuilder.appendField(201, this.putOrCall); //tag 201
            msgBuilder.appendField(202, this.strikePrice); //tag 202
            msgBuilder.appendField(206, this.optAttribute); //tag 206
            msgBuilder.appendField(207, this.securityExchange); //tag 207
            // Writes nothing when ioiQualifiers is null; otherwise writes the count and then one
            // tag 104 per element.
            IOIQualifier.appendFields(this.ioiQualifiers, msgBuilder);
            msgBuilder.appendDateField(60, this.transactTime);
            msgBuilder.appendField(149, this.urlLink); //tag 149
        }
        // FIX42 adds the contract details, the encoded byte fields with their lengths, and the
        // routing group.
        if (version.compareTo(FIXMessage.FIX42) >= 0) {
            msgBuilder.appendField(231, this.contractMultiplier); //tag 231
            msgBuilder.appendField(223, this.couponRate); //tag 223
            msgBuilder.appendLenField(349, 348, this.encodedIssuer);
            msgBuilder.appendLenField(351, 350, this.encodedSecurityDesc);
            msgBuilder.appendLenField(355, 354, this.encodedText);
            RoutingID.appendFields(this.routingIDs, msgBuilder);
            msgBuilder.appendField(218, this.spreadToBenchmark); //tag 218
            msgBuilder.appendField(219, this.benchmark); //tag 219
        }
    }

    /**
     * Builds a sample IOI, turns it into a FIX42 string, parses that string back into an object
     * and writes it again, so the two strings can be compared by eye.
     */
    public static void main( String args[] ) throws Exception {
        IOIMessage ioi = new IOIMessage( "String", "String", 1, new Date( ), "String", 'c', "String", 'c', "String" );
        String fixMesg = ioi.createMessage(FIXMessage.FIX42);
        System.out.println( "IOIMessage String = " + fixMesg );
        System.out.println( );

        ioi = (com.caldalix.cs.fix.fixgateway.obj.IOIMessage)com.caldalix.cs.fix.fixgateway.obj.FIXMessage.createFIXMessage( fixMesg );
        System.out.println( "IOIMessage Object = " + ioi );
        System.out.println( );

        String newFixMesg = ioi.createMessage(FIXMessage.FIX42);
        System.out.println( "IOIMessage String = " + newFixMesg );
        System.out.println( );
        System.out.println( );
    }
}
