package com.caldalix.cs.fix.fixgateway.obj;

	/**
	 * This class represents a miscellaneous fee
	 * and may optionally carry info on the type of fee and charge currency.
	 */
	public class Fee {

		/**
		 * The amount starts at FLOAT_EMPTY until tag 137 sets it.
		 */
		public float amt=FIXMessage.FLOAT_EMPTY;
		public String curr=null;
		public char type=FIXMessage.CHAR_EMPTY;	

		public UserField[] userFields=null;


		/**
		 * Creates an empty Fee.
		 */
	 	public Fee() {}

		/**
		 * This constructor allows for explicit setting of the value
		 * fields. 
		 *
		 * @param amt		Miscellaneous fee
		 * @param currCode	Currency for some charges
		 * @param feeType	Type of fee	
		 * 
		 */
	 	public Fee(float amt, String currCode, 
			char feeType, UserField[] userFieldArray) {
	 		
			this.amt = amt;
			this.curr = currCode;
			this.type = feeType;
				
			userFields = userFieldArray;
	 	}
	 	

		/**
		 * (Re)constructs object from a tag-value pair. The parseEnumeration object contains the FIX string
		 * The parseEnumeration is expected to be at the start of the group.
		 */
		Fee(ParseEnumeration enumeration) {
			try {
				// The enumeration is advanced first, so the first tag read belongs to this group;
				// that tag marks where the next group starts.
				enumeration.nextElement();
				int firstTag = enumeration.getTag();
				do {
					switch (enumeration.getTag()) {
		                case 137: // MiscFeeAmt
	    	                amt = Float.parseFloat(enumeration.getValue());
	        	            break;

		                case 138: // MiscFeeCurr
	        	            curr = enumeration.getValue();
	            	        break;
	
		                case 139: // MiscFeeType
	        	            type = enumeration.getValue().charAt(0); 
	            	        break;
	
	                	default:
	                		// user tags are collected; any other tag ends the group
	                		if (enumeration.getTag() >= 5000) {
	                			userFields = UserField.addUserFields(
	                				enumeration.getTag(),
	                				enumeration.getValue(),
	                				userFields);
		            		} else {
		            			// A tag below 5000 that is not a fee tag is pushed back for the
		            			// caller to read.
		            			enumeration.pushBack();
		            			return;
		            		}
						}
					// Bail out if no more or if the first tag repeats
					if (!enumeration.hasMoreElements()) return;
					enumeration.nextElement();
				} while (firstTag != enumeration.getTag());
				enumeration.pushBack();
			} catch (Exception excp) {
				// Errors are recorded on the enumeration and do not leave this constructor, so a
				// Fee may be only partly filled.
				enumeration.addException(excp);
			}
		}

		
	    /**
	     * Appends the fee group to an object message builder.
	     * A null array will not output anything.
	     * 
	     * @param msgBuilder	ObjectMessageBuilder to append to
	     */
	    protected static void appendFields(Fee[] fees, ObjectMessageBuilder msgBuilder, String version) {

	    	if (fees != null) {
	    		// NoMiscFees carries the array length and comes first, then the fields of each fee
	    		// in order.
	    		msgBuilder.appendField(136, fees.length);
		    	for (int i=0;i<fees.length;i++) {

		    		msgBuilder.appendField(137, fees[i].amt);
		    		msgBuilder.appendField(138, fees[i].curr);
		    		msgBuilder.appendField(139, fees[i].type);
					
					UserField.appendFields(fees[i].userFields, msgBuilder);
				}
	    	}
	    }
	}
