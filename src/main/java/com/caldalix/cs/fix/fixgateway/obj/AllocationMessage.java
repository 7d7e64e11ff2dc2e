/*
 * Models the FIX allocation message, type "J", through two overrides. setField stores one parsed
 * tag, and for group-count tags it hands the ParseEnumeration to the Order, Allocation, Execution
 * or Fee constructors, which consume that group's entries before setField returns. appendFields
 * writes the fields back in a fixed order, with blocks chosen by FIX version. Scalar fields start
 * at null, (char)0 or their type's MIN_VALUE until they are set. main builds a message with one
 * allocation carrying one fee and runs it through create, parse and create at FIX42.
 */
package com.caldalix.cs.fix.fixgateway.obj;

import java.util.Date;

public class AllocationMessage extends FIXMessage {
	// Fields
	public String allocID = null;
	public char allocTransType = (char)0;
	public String refAllocID = null;
	public String allocLinkID = null;
	public int allocLinkType = Integer.MIN_VALUE;

	public Order[] orders = null;
	public Execution[] executions = null;

	public char side = (char)0;
	public String symbol = null;
	public String symbolSfx = null;
	public String securityID = null;
	public String idSource = null;
	public String securityType = null;
	public Date   maturityDate = null;
	public int    putOrCall = Integer.MIN_VALUE;
	public float  strikePrice = Float.MIN_VALUE;
	public char   optAttribute = (char)0;
	public float  contractMultiplier = Float.MIN_VALUE;
	public float  couponRate = Float.MIN_VALUE;
	public String securityExchange = null;
	public String issuer = null;
	public byte[] encodedIssuer = null;
	public String securityDesc = null;
	public byte[] encodedSecurityDesc = null;

	public float shares = Float.MIN_VALUE;
	public String lastMkt = null;
	public String tradingSessionID = null;

	public float avgPx = Float.MIN_VALUE;
	public String currency = null;
	public float avgPrxPrecision = Float.MIN_VALUE;
	public Date   tradeDate = null;
	public Date   transactTime = null;
	public char   settlmntTyp = (char)0;
	public Date   futSettDate = null;

	public float grossTradeAmt = Float.MIN_VALUE;
	public float netMoney = Float.MIN_VALUE;

	/**
	 * FIX 4.0
	 */
	public float settlCurrAmount = Float.MIN_VALUE;
	public String settlCurrency = null;
	public int openClose = Integer.MIN_VALUE;

	public String text = null;
	public byte[] encodedText = null;

	public int   numDaysInterest = Integer.MIN_VALUE;
	public float accruedInterestRate = Float.MIN_VALUE;

	// Groups
	public Fee[] miscFees = null;
	/**
	 * allocs is filled from the tag 78 group and written by Allocation.appendFields, which
	 * prefixes the count.
	 */
	public Allocation[] allocs = null;


	// Public constructor
	public AllocationMessage( String senderCompID, String targetCompID, int msgSeqNum, Date sendingTime,
			String allocID, char allocTransType, Order[] orders,
			char side, String symbol, float shares, float avgPx,
			Date tradeDate, Allocation[] allocs ){
		// Orders and allocs are copied shallowly into new arrays; executions is left null here.
		super( "J", senderCompID, targetCompID, msgSeqNum, sendingTime );

		if( orders != null ){
			this.orders = new Order[ orders.length ];
			System.arraycopy( orders, 0, this.orders, 0, orders.length );
		}
		if( allocs != null ){
			this.allocs = new Allocation[ allocs.length ];
			System.arraycopy( allocs, 0, this.allocs, 0, allocs.length );
		}

		this.allocID        = allocID;
		this.allocTransType = allocTransType;
		this.side           = side;
		this.symbol         = symbol;
		this.avgPx          = avgPx;
		this.shares         = shares;
		this.tradeDate      = tradeDate;
	}


	// Uninitialized constructor
	public AllocationMessage()  { }


	// Set field; tag 5000 is a user field, other unknown tags are ignored and still reported as
	// handled
	protected boolean setField( int tagNum, String tagValue, ParseEnumeration pe ) throws Exception {
		switch( tagNum ){
		case 6:
			avgPx = Float.parseFloat( tagValue );
			break;
		case 15:
			currency = tagValue;
			break;
		case 22:
			idSource = tagValue;
			break;
		case 30:
			lastMkt = tagValue;
			break;
		case 48:
			securityID = tagValue;
			break;
		case 53:
			shares = Float.parseFloat( tagValue );
			break;
		case 54:
			side = tagValue.charAt( 0 );
			break;
		case 55:
			symbol = tagValue;
			break;
		case 58:
			text = tagValue;
			break;
		case 60:
			transactTime = getDate( tagValue );
			break;
		case 63:
			settlmntTyp = tagValue.charAt( 0 );
			break;
		case 64:
			futSettDate = getLocalMktDate( tagValue );
			break;
		case 65:
			symbolSfx = tagValue;
			break;
		case 70:
			allocID = tagValue;
			break;
		case 71:
			allocTransType = tagValue.charAt( 0 );
			break;
		case 72:
			refAllocID = tagValue;
			break;
		case 73: {
			// Each group case reads its count from the tag value and builds that many entries,
			// each constructor consuming its own tags from pe. For example, 73=2 followed by two
			// order entries yields an orders array of length 2. A negative count throws
			// NegativeArraySizeException out of setField.
			int noOrders = Integer.parseInt( tagValue );
			orders = new Order[ noOrders ];
			for( int i = 0; i < noOrders; i++ )
				orders[ i ] = new Order( pe );
		}
		break;
		case 74:
			avgPrxPrecision = Float.parseFloat( tagValue );
			break;
		case 75:
			tradeDate = getLocalMktDate( tagValue );
			break;
		case 77:
			openClose = Integer.parseInt( tagValue );
			break;
		case 78: {
			int noAllocs = Integer.parseInt( tagValue );
			// Each Allocation reads until it meets its own first tag again or a tag it does not
			// know, then pushes that tag back so the tags after the group reach the enclosing
			// parser.
			allocs = new Allocation[ noAllocs ];
			for( int i = 0; i < noAllocs; i++ )
				allocs[ i ] = new Allocation( pe );
			}
			break;
		case 106:
			issuer = tagValue;
			break;
		case 107:
			securityDesc = tagValue;
			break;
		case 118:
			netMoney = Float.parseFloat( tagValue );
			break;
		case 119:
			settlCurrAmount = Float.parseFloat( tagValue );
			break;
		case 120:
			settlCurrency = tagValue;
			break;

		case 124: {
			int noExecutions = Integer.parseInt( tagValue );
			executions = new Execution[ noExecutions ];
			for( int i = 0; i < noExecutions; i++ )
				executions[ i ] = new Execution( pe );
			}
			break;
		case 136: {
			int noMiscFees = Integer.parseInt( tagValue );
			miscFees = new Fee[ noMiscFees ];
			for( int i = 0; i < noMiscFees; i++ )
				miscFees[ i ] = new Fee( pe );
			}
			break;
		case 157:
			numDaysInterest = Integer.parseInt( tagValue );
			break;
		case 158:
			accruedInterestRate = Float.parseFloat( tagValue );
			break;
		case 167:
			securityType = tagValue;
			break;
		case 196:
			allocLinkID = tagValue;
			break;
		case 197:
			allocLinkType =  Integer.parseInt(tagValue);
			break;

		case 200:
			// Tags 200 and 205 both update maturityDate, with setMonthYear and setDay each
			// receiving the current value; appendMaturityDate writes it out for FIX41 and later.
			maturityDate = setMonthYear( tagValue , maturityDate );
			break;
		case 201:
			putOrCall = Integer.parseInt( tagValue );
			break;
		case 202:
			strikePrice = Float.parseFloat( tagValue );
			break;
		case 205:
			int currDay = Integer.parseInt( tagValue );
				maturityDate =  setDay( currDay,maturityDate );
			break;
		case 206:
			optAttribute =  tagValue.charAt( 0 );
			break;
		case 207:
			securityExchange = tagValue;
			break;

		case 223:
			couponRate = Float.parseFloat( tagValue );
			break;
		case 231:
			contractMultiplier = Float.parseFloat( tagValue );
			break;
		case 336:
			tradingSessionID = tagValue;
			break;
		// The encoded fields take their bytes from 349, 351 and 355. Their length tags 348, 350
		// and 354 have no case, so they reach default and, being below 5000, are not stored.
		case 349:
			encodedIssuer = copybytes( tagValue, encodedIssuer );
			break;
		case 351:
			encodedSecurityDesc = copybytes( tagValue, encodedSecurityDesc );
			break;
		case 355:
			encodedText = copybytes( tagValue, encodedText );
			break;
		case 381:
			grossTradeAmt = Float.parseFloat( tagValue );
			break;

			default:
			if( tagNum >= 5000 )
				userFields = UserField.addUserFields( tagNum, tagValue, userFields );
			break;
		}
		return true;
	}


	// Output fields
	protected void appendFields( ObjectMessageBuilder msgBuilder, String version ){

		// Identifiers go first, then the order and execution groups, each written by its own class
		// with the version passed on.
		msgBuilder.appendField( 70, allocID );
		msgBuilder.appendField( 71, allocTransType );
		msgBuilder.appendField( 72, refAllocID );
		Order.appendFields( orders, msgBuilder, version );
		Execution.appendFields( executions, msgBuilder, version );
		msgBuilder.appendField( 54, side );
		msgBuilder.appendField( 55, symbol );
		msgBuilder.appendField( 65, symbolSfx );
		msgBuilder.appendField( 48, securityID );
		msgBuilder.appendField( 22, idSource );
		msgBuilder.appendField( 106, issuer );
		msgBuilder.appendField( 107, securityDesc );
		msgBuilder.appendField( 53, shares );
		msgBuilder.appendField( 6, avgPx );
		msgBuilder.appendField( 15, currency );
		msgBuilder.appendField( 74, avgPrxPrecision );
		msgBuilder.appendLocalMktDateField( 75, tradeDate );
		msgBuilder.appendDateField( 60, transactTime );
		msgBuilder.appendField( 63, settlmntTyp );
		msgBuilder.appendLocalMktDateField( 64, futSettDate );

		msgBuilder.appendField( 118, netMoney );
		msgBuilder.appendField( 77, openClose );
		msgBuilder.appendField( 58, text );
		// Allocation entries receive the same version, so their own version gating applies inside
		// the group.
		Allocation.appendFields( allocs, msgBuilder, version );
		// Message-level fees and the settlement currency amount are written only for an exact
		// FIX40 match, although setField reads tags 119, 120 and 136 at any version.
		if( version.compareTo( FIXMessage.FIX40 ) == 0 )
		{Fee.appendFields( miscFees, msgBuilder ,version);
		 msgBuilder.appendField( 119, settlCurrAmount );
		 msgBuilder.appendField( 120, settlCurrency );}
				
		// Link, security detail, last market and interest fields are added when the version string
		// compares at or above FIX41.
		if( version.compareTo( FIXMessage.FIX41 ) >= 0 ){
			msgBuilder.appendField( 196, allocLinkID );
			msgBuilder.appendField( 197, allocLinkType );
			msgBuilder.appendField( 167, securityType );
			msgBuilder.appendMaturityDate( maturityDate );
			msgBuilder.appendField( 201, putOrCall );
			msgBuilder.appendField( 202, strikePrice );
			msgBuilder.appendField( 206, optAttribute );
			msgBuilder.appendField( 207, securityExchange );
			msgBuilder.appendField( 30, lastMkt );

			msgBuilder.appendField( 157, numDaysInterest );
			msgBuilder.appendField( 158, accruedInterestRate );
		}

		// FIX42 and later add contract and coupon data, trading session, gross amount and the
		// three encoded fields, each written as a data tag with its length tag.
		if( version.compareTo( FIXMessage.FIX42 ) >= 0 ){
			msgBuilder.appendField( 231, contractMultiplier );
			msgBuilder.appendField( 223, couponRate );
			msgBuilder.appendLenField( 349, 348, encodedIssuer );
			msgBuilder.appendLenField( 351, 350, encodedSecurityDesc );
			msgBuilder.appendField( 336, tradingSessionID );
			msgBuilder.appendField( 381, grossTradeAmt );

			msgBuilder.appendLenField( 355, 354, encodedText );
		}
	}

	// test routine - main
	public static void main( String[] args ) 
	throws Exception{
		// Orders and allocs are passed as null, and allocs is then set by hand to one entry with
		// one fee so that the nested groups appear in the output.
		AllocationMessage ack  =new AllocationMessage("String","String",1,new Date(),"String",(char)50, null  ,
				(char)50, "String",(float)0,(float)2 ,new Date(), null );

		ack.allocs = new Allocation[1];
		ack.allocs[0] = new Allocation();
		ack.allocs[0].miscFees = new Fee[1];
		ack.allocs[0].miscFees[0] = new Fee();
		ack.allocs[0].miscFees[0].amt = 100 ;
		ack.allocs[0].miscFees[0].curr= "INR" ;
		ack.allocs[0].miscFees[0].type= 'A' ;

		// Test create message
		String fixMesg = ack.createMessage( FIXMessage.FIX42 );

		System.out.println( "AllocationMessage String = " + fixMesg );
		System.out.println();

		// Test parse message
		ack = (AllocationMessage) createFIXMessage( fixMesg );

		System.out.println( "AllocationMessage Object = " + ack );
		System.out.println();

		// Test create message 2
		String newFixMesg = ack.createMessage( FIXMessage.FIX42 );

		System.out.println( "AllocationMessage String = " + newFixMesg );
		System.out.println();
		System.out.println();

	}
}
