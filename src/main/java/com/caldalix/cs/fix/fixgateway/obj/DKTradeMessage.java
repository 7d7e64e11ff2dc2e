/*
 * Models the FIX don't-know-trade message, type Q, with public fields for the body and
 * Float.MIN_VALUE, Integer.MIN_VALUE, '\0' and null as unset defaults. Each parsed tag is passed
 * to setField, which fills the matching field. appendFields writes the fields back through an
 * ObjectMessageBuilder and adds more groups of fields as the FIX version rises. main runs a build,
 * parse and rebuild round trip.
 */
package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

public class DKTradeMessage extends FIXMessage
{

    public String orderID = null;
    public String execID = null;
    public char dkReason = '\0';
    public String symbol = null;
    public String symbolSfx = null;
    public String securityID = null;
    public String idSource = null;
    public String securityType = null;
    public java.util.Date maturityDate = null;
    public int putOrCall = Integer.MIN_VALUE;
    public float strikePrice = Float.MIN_VALUE;
    public char optAttribute = '\0';
    public float contractMultiplier = Float.MIN_VALUE;
    public float couponRate = Float.MIN_VALUE;
    public String securityExchange = null;
    public String issuer = null;
    public byte encodedIssuer[] = null;
    public String securityDesc = null;
    public byte encodedSecurityDesc[] = null;
    public char side = '\0';
    public float orderQty = Float.MIN_VALUE;
    public float cashOrderQty = Float.MIN_VALUE;
    public float lastShares = Float.MIN_VALUE;
    public float lastPx = Float.MIN_VALUE;
    public String text = null;
    public byte encodedText[] = null;

    public DKTradeMessage()
    {
    }

    public DKTradeMessage(String senderCompID, String targetCompID, int msgSeqNum, java.util.Date sendingTime, String orderID, 
            String execID, char dkReason, String symbol, char side)
    {
        super("Q", senderCompID, targetCompID, msgSeqNum, sendingTime);
        this.orderID = orderID;
        this.execID = execID;
        this.dkReason = dkReason;
        this.symbol = symbol;
        this.side = side;
    }

    @Override
    protected boolean setField(int tagNum, String tagValue, ParseEnumeration pe)
    {
        switch(tagNum)
        {
        case 17:
            execID = tagValue;
            break;

        case 22:
            idSource = tagValue;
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
            orderQty = Float.parseFloat(tagValue);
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

        case 65:
            symbolSfx = tagValue;
            break;

        case 106:
            issuer = tagValue;
            break;

        case 107:
            securityDesc = tagValue;
            break;

        case 127:
            dkReason = tagValue.charAt(0);
            break;

        case 152: 
            cashOrderQty = Float.parseFloat(tagValue);
            break;

        case 167: 
            securityType = tagValue;
            break;

        case 200:
            // The maturity date comes from two tags: 200 gives month and year, and 205 gives the
            // day. Each call gets the current maturityDate, and its result replaces it.
            maturityDate = setMonthYear(tagValue, maturityDate);
            break;

        case 205:
            maturityDate = setDay(Integer.parseInt(tagValue), maturityDate);
            break;

        case 201:
            putOrCall = Integer.parseInt(tagValue);
            break;

        case 202:
            strikePrice = Float.parseFloat(tagValue);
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

        case 349:
            // Encoded fields take their bytes from the data tag's value through copybytes, which
            // is also given the previous array.
            encodedIssuer = copybytes(tagValue, encodedIssuer);
            break;

        case 351:
            encodedSecurityDesc = copybytes(tagValue, encodedSecurityDesc);
            break;

        case 355:
            encodedText = copybytes(tagValue, encodedText);
            break;

        // The length tags of the three encoded fields are accepted but not stored, so only the
        // data tags set the arrays.
        case 348:
        case 350:
        case 354:
            break;

        default:
            // Tags from 5000 up are user fields, collected in the inherited userFields array.
            if(tagNum >= 5000)
                userFields = UserField.addUserFields(tagNum, tagValue, userFields);
            else
                return false;
            break;
        }
        return true;
    }

    @Override
    protected void appendFields(ObjectMessageBuilder msgBuilder, String version)
    {
        msgBuilder.appendField(37, orderID);
        msgBuilder.appendField(17, execID);
        msgBuilder.appendField(127, dkReason);
        msgBuilder.appendField(55, symbol);
        msgBuilder.appendField(54, side);
        msgBuilder.appendField(38, orderQty);
        msgBuilder.appendField(32, lastShares);
        msgBuilder.appendField(31, lastPx);
        msgBuilder.appendField(58, text);
        if(version.compareTo(FIXMessage.FIX41) >= 0)
        {
            msgBuilder.appendField(65, symbolSfx);
            msgBuilder.appendField(48, securityID);
            msgBuilder.appendField(22, idSource);
            msgBuilder.appendField(167, securityType);
            // The maturity date goes through the builder's own method rather than a single tag,
            // and parsing rebuilds it from tags 200 and 205.
            msgBuilder.appendMaturityDate(maturityDate);
            msgBuilder.appendField(201, putOrCall);
            msgBuilder.appendField(202, strikePrice);
            msgBuilder.appendField(206, optAttribute);
            msgBuilder.appendField(207, securityExchange);
            msgBuilder.appendField(106, issuer);
            msgBuilder.appendField(107, securityDesc);
            msgBuilder.appendField(152, cashOrderQty);
        }
        if(version.compareTo(FIXMessage.FIX42) >= 0)
        {
            msgBuilder.appendField(231, contractMultiplier);
            msgBuilder.appendField(223, couponRate);
            // Each encoded array goes out together with its length tag, and appendLenField takes
            // the data tag first and then the length tag.
            msgBuilder.appendLenField(349, 348, encodedIssuer);
            msgBuilder.appendLenField(351, 350, encodedSecurityDesc);
            msgBuilder.appendLenField(355, 354, encodedText);
        }
    }

    /**
     * Round-trip check: it builds a message and serializes it as FIX 4.2, then parses the string
     * back with createFIXMessage and serializes the result again, so the two printed strings can
     * be compared.
     */
    public static void main(String[] args)
        throws Exception
    {
        DKTradeMessage dkTrade = new DKTradeMessage(/* Header */ "String" /* senderCompId */, "String" /* targetCompId */, 0 /* msgSeqNum */, new Date() /* sendingTime */, 
                /* Body */
                /* tagId = 37 */ "String" /* orderId */, /* tagId = 17 */ "String" /* execId */, /* tagId = 127 */ 'B' /* dkReason */, /* tagId = 55 */ "String" /* symbol */,/* tagId = 54 */ '3' /* side */);
        dkTrade.maturityDate = new Date();
        dkTrade.encodedSecurityDesc = "testuser".getBytes();
        String fixMesg = dkTrade.createMessage(FIXMessage.FIX42);
        System.out.println("DKTradeMessage String = " + fixMesg);
        // The cast succeeds only if createFIXMessage returns a DKTradeMessage for a type Q string.
        dkTrade = (DKTradeMessage)FIXMessage.createFIXMessage(fixMesg);
        System.out.println("DKTradeMessage Object = " + dkTrade);
        String newFixMesg = dkTrade.createMessage(FIXMessage.FIX42);
        System.out.println("DKTradeMessage String = " + newFixMesg);
        System.out.println();
        System.out.println();
    }
}
