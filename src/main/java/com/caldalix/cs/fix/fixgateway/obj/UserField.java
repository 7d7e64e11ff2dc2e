/*
 * Holds one extra tag/value field, grows an array of such fields one at a time, and writes every
 * field of an array into an ObjectMessageBuilder in array order.
 */
package com.caldalix.cs.fix.fixgateway.obj;

public class UserField {
	
	public int tag = Integer.MIN_VALUE;
	public String value = null;
	
	public UserField (int tag, String value){
	 this.tag = tag;
	 this.value = value;
	}

	/**
	 * Returns a new array one longer than the input, with the new field last; a null input gives a
	 * one-element array, so callers must keep the returned reference.
	 */
	public static UserField[] addUserFields (int tag, String value,UserField[] userFields) {
		
		UserField uf = new UserField(tag, value);
		if(userFields == null){
			userFields = new UserField[1];
			userFields[0] = uf;
		}else{
			UserField[] temp = new UserField[userFields.length +1];
			System.arraycopy(userFields, 0, temp, 0, userFields.length);
			temp[userFields.length] = uf;
			userFields = temp;
		}
		return userFields;
	}
	
	protected static void appendFields (UserField[] userFields, ObjectMessageBuilder msgBuilder){
		
		if (userFields == null)
			return;

		for(int i =0; i<userFields.length; i++)
			msgBuilder.appendField(userFields[i].tag, userFields[i].value);
	}
}
