/*
 * Holds one entry of the allocation repeating group and converts it between object form and FIX
 * tag=value form. The package-private constructor reads one entry from a shared ParseEnumeration.
 * It hands the nested delivery and fee groups to their own constructors on the same enumeration,
 * and stops at the tag that starts the next entry or that belongs to the enclosing message. The
 * static appendFields writes a whole array back out, prefixed by its count, with the fields chosen
 * by FIX version.
 */
package com.caldalix.cs.fix.fixgateway.obj;

public class Allocation {
	public Allocation(){ 
	
	}
	/**
	 * Copies userFields shallowly: the array is new but the UserField objects are shared with the
	 * caller, and a null argument leaves userFields null.
	 */
	public Allocation(String allocAccount, float allocShares, UserField[] userFields ){		
		this.allocAccount = allocAccount;
		this.allocShares = allocShares;
		if(userFields != null ){
			this.userFields = new UserField[userFields.length];
			System.arraycopy(userFields, 0, this.userFields, 0, userFields.length);
		}
	}

	// Fields
	public String allocAccount = null;
	public float allocShares = Float.MIN_VALUE;
	public float allocPrice = Float.MIN_VALUE;
	public char processCode = (char)0;
	public String brokerOfCredit = null;
	public char notifyBrokerOfCredit = (char)0;
	public int allocHandlInst = Integer.MIN_VALUE;
	public String allocText = null;
	public byte[] encodedAllocText = null;
	public String execBroker = null;
	public String clientID = null;
	public float commission = Float.MIN_VALUE;
	public char   commType = (char)0;
	public float allocAvgPx = Float.MIN_VALUE;
	public float allocNetMoney = Float.MIN_VALUE;
	public float settlCurrAmount = Float.MIN_VALUE;
	public String settlCurrency = null;
	public float settlCurrFxRate = Float.MIN_VALUE;
	public char settlCurrFxRateCalc = (char)0;
	public float accruedInterestAmt = Float.MIN_VALUE;
	public char settlInstMode = (char)0;
	// Groups
	public Fee[] miscFees = null;
	public DeliveryInstruction[] deliveries = null;
	public UserField[] userFields = null;


	// Constructor
	Allocation( ParseEnumeration enumeration ){
		// Any exception, such as NumberFormatException from a bad number or
		// StringIndexOutOfBoundsException from an empty char field, goes to
		// enumeration.addException, leaving the entry filled only up to the failing tag.
		try{
			enumeration.nextElement();
			// The first tag read marks the start of an entry, and meeting it again means the next
			// entry has begun. For 79=A 80=100 79=B 80=50 this entry takes A and 100, meets 79
			// again, pushes it back and returns, so the next Allocation starts at 79=B.
			int firstTag = enumeration.getTag();
			for(;;){
				switch( enumeration.getTag()){
				case 79:
					allocAccount = enumeration.getValue();
					break;
				case 80:
					allocShares = Float.parseFloat( enumeration.getValue() );
					break;
				case 92:
					brokerOfCredit = enumeration.getValue();
					break;
				case 161:
					allocText = enumeration.getValue();
					break;
				case 76:
					execBroker = enumeration.getValue();
					break;
				case 109:
					clientID = enumeration.getValue();
					break;
				case 12:
					commission = Float.parseFloat( enumeration.getValue() );
					break;
				case 13:
					commType = enumeration.getValue().charAt (0);
					break;


				case 81:
					processCode = enumeration.getValue().charAt( 0 );
					break;
				case 208:
					notifyBrokerOfCredit = enumeration.getValue().charAt( 0 );
					break;
				case 209:
					allocHandlInst = Integer.parseInt( enumeration.getValue() );
					break;
				case 360:
					// Tag 360 is accepted without storing anything; the bytes come from tag 361.
					break;
				case 361:
					encodedAllocText = FIXMessage.copybytes( enumeration.getValue(), encodedAllocText );
					break;
				case 366:
					allocPrice = Float.parseFloat( enumeration.getValue() );
					break;
				case 85: {
					// The count sizes the array, and each DeliveryInstruction constructor consumes
					// its own tags from the same enumeration; a count of 0 gives an empty array,
					// and a negative count throws and is recorded via addException.
					int noDlvyInst = Integer.parseInt( enumeration.getValue() );
					deliveries = new DeliveryInstruction[ noDlvyInst ];
					for( int i = 0; i < noDlvyInst; i++ )
						deliveries[ i ] = new DeliveryInstruction( enumeration );
				}
				break;
				case 119:
					settlCurrAmount = Float.parseFloat( enumeration.getValue() );
					break;
				case 120:
					settlCurrency = enumeration.getValue();					
					break;
				case 136: {
					int noMiscFees = Integer.parseInt( enumeration.getValue() );
					miscFees = new Fee[ noMiscFees ];
					for( int i = 0; i < noMiscFees; i++ )
						miscFees[ i ] = new Fee( enumeration );
				}
				break;	
				case 153:
				    allocAvgPx = Float.parseFloat( enumeration.getValue() );
					break;
				case 154:
					allocNetMoney= Float.parseFloat( enumeration.getValue() );
					break;		
				case 155:
					settlCurrFxRate = Float.parseFloat( enumeration.getValue() );
					break;
				case 156:
					settlCurrFxRateCalc = enumeration.getValue().charAt( 0 );
					break;
				case 159:
					accruedInterestAmt = Float.parseFloat( enumeration.getValue() );
					break;
				case 160:
					settlInstMode = enumeration.getValue().charAt( 0 );
					break;
					
				default:
					// Tags from 5000 up become user fields; any other unlisted tag is not part of
					// this entry, so it is pushed back for the caller to read.
					if( enumeration.getTag() >= 5000 ){
						userFields = UserField.addUserFields( enumeration.getTag(),  enumeration.getValue(), userFields );
						break;
					}
					else {
						enumeration.pushBack();
						return;
					}
				}
				// Running out of tags ends the entry with no pushBack, since no extra tag was
				// read.
				if( enumeration.hasMoreElements() == false )
					return;
				enumeration.nextElement();
				if( firstTag == enumeration.getTag()){
					enumeration.pushBack();
					return;
				} 
			}
		} 
		catch( Exception excp ){ enumeration.addException( excp ); }
	}

	// Output fields
	protected static void appendFields( Allocation[] noAllocs, ObjectMessageBuilder msgBuilder, String version ){
		if( noAllocs != null ){
			// Writes the count first, then each entry starting with tag 79, which matches the
			// parser's use of an entry's first tag as the boundary between entries.
			msgBuilder.appendField( 78, noAllocs.length );
			for( int i = 0; i < noAllocs.length; i++ ){
				msgBuilder.appendField( 79, noAllocs[ i ].allocAccount );
				msgBuilder.appendField( 80, noAllocs[ i ].allocShares );
				msgBuilder.appendField( 81, noAllocs[ i ].processCode );
				msgBuilder.appendField( 76, noAllocs[ i ].execBroker );
				msgBuilder.appendField( 109, noAllocs[ i ].clientID );
				msgBuilder.appendField( 12, noAllocs[i].commission );
				msgBuilder.appendField( 13, noAllocs[i].commType );
				// Versions are compared with String.compareTo: delivery instructions go out only
				// for an exact FIX40 match, broker, settlement and fee fields for FIX41 and later,
				// and allocPrice plus encoded text (361 with length tag 360) for FIX42 and later.
				if( version.compareTo( FIXMessage.FIX40 ) == 0)
					DeliveryInstruction.appendFields( noAllocs[ i ].deliveries, msgBuilder );
				if( version.compareTo( FIXMessage.FIX41 ) >= 0){
					msgBuilder.appendField( 92, noAllocs[ i ].brokerOfCredit );
					msgBuilder.appendField( 208, noAllocs[ i ].notifyBrokerOfCredit );
					msgBuilder.appendField( 209, noAllocs[ i ].allocHandlInst );
					msgBuilder.appendField( 161, noAllocs[ i ].allocText );
					msgBuilder.appendField( 153, noAllocs[ i ].allocAvgPx );
					msgBuilder.appendField( 154, noAllocs[ i ].allocNetMoney );
					msgBuilder.appendField( 119, noAllocs[i].settlCurrAmount );
					msgBuilder.appendField( 120, noAllocs[i].settlCurrency);
					msgBuilder.appendField( 155, noAllocs[i].settlCurrFxRate );
					msgBuilder.appendField( 156, noAllocs[i].settlCurrFxRateCalc );
					msgBuilder.appendField( 159, noAllocs[i].accruedInterestAmt );
					msgBuilder.appendField( 160, noAllocs[i].settlInstMode );
					Fee.appendFields( noAllocs[i].miscFees, msgBuilder,version );
				}

				if( version.compareTo( FIXMessage.FIX42 ) >= 0 ){
					msgBuilder.appendField( 366, noAllocs[ i ].allocPrice );
					msgBuilder.appendLenField( 361, 360, noAllocs[i].encodedAllocText );
				}
				UserField.appendFields( noAllocs[ i ].userFields, msgBuilder );
			}
		}
	}
}
