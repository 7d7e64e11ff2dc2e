/*
 * Holds a reduced allocation entry with only account, shares and user fields. The package-private
 * constructor reads one entry from a ParseEnumeration with the same boundaries as Allocation: it
 * stops before a repeat of its first tag or before any unlisted tag below 5000, pushing that tag
 * back. appendFields writes the count under tag 78, then tags 79 and 80 and the user fields for
 * each entry.
 */
package com.caldalix.cs.fix.fixgateway.obj;

public class AllocationRec {
	public AllocationRec(){
	
	}
	public AllocationRec(String allocAccount, float allocShares, UserField[] userFields ){ 
	
		this.allocAccount = allocAccount;
		this.allocShares = allocShares;
		if( userFields != null ){
			this.userFields = new UserField[userFields.length];
			System.arraycopy(userFields, 0, this.userFields, 0, userFields.length);
		}
	}
	

	// Fields
	public String allocAccount = null;
	public float allocShares = Float.MIN_VALUE;
	public UserField[] userFields = null;


	AllocationRec( ParseEnumeration enumeration ){
		// Parse errors are recorded on the enumeration instead of being thrown, so the entry keeps
		// whatever was read before the failure.
		try{
			enumeration.nextElement();
			int firstTag = enumeration.getTag();
			for(;;){
				switch( enumeration.getTag()){
				case 79:
					allocAccount = enumeration.getValue();
					break;
				case 80:
					allocShares = Float.parseFloat( enumeration.getValue() );
					break;
				default:
					if( enumeration.getTag() >= 5000 ){
						userFields = UserField.addUserFields( enumeration.getTag(),  enumeration.getValue(), userFields );
						break;
					}
					else {
						enumeration.pushBack();
						return;
					}
				}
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
	protected static void appendFields( AllocationRec[] noAllocationRec, ObjectMessageBuilder msgBuilder ){
		if( noAllocationRec != null ){
			msgBuilder.appendField( 78, noAllocationRec.length );
			for( int i = 0; i < noAllocationRec.length; i++ ){
				msgBuilder.appendField( 79, noAllocationRec[ i ].allocAccount );
				msgBuilder.appendField( 80, noAllocationRec[ i ].allocShares );
				UserField.appendFields( noAllocationRec[ i ].userFields, msgBuilder );
			}
		}
	}
}
