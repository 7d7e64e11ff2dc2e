package com.caldalix.cs.fix.util;

import java.lang.reflect.Field;

public class toString {
	public static String describe(Object object) {
		Class theClass = object.getClass();
		String description = theClass.getName() + " = "; // Print the class name
		// Now, output the string representation of all the fields.
		Field[] theFields = theClass.getFields();
		for (int i = 0; i < theFields.length; ++i) {
			try {
				// Fields that cannot be read are skipped silently, as are null values; a null
				// object throws before this loop.
				Object theField = theFields[i].get(object);
				if (theField != null) {
					description += theFields[i].getName() + "[" + theField + "] ";
				}
			}
			catch (Exception e) {
			}
		}
		return description;
	}
}
