/*
 * Holds one entry of the repeating IOI qualifier group. The package-private constructor reads an
 * entry from a shared ParseEnumeration, and the static appendFields writes a whole array back out
 * as a count followed by the qualifier tags.
 */
package com.caldalix.cs.fix.fixgateway.obj;

public class IOIQualifier {
    public char ioiQualifier = '\0'; // 104
    public UserField[] userFields = null;

    public IOIQualifier() {
        super();
    }

    public IOIQualifier(char ioiQualifier, UserField[] userFields) {
        this.ioiQualifier = ioiQualifier;
        // The userFields argument must not be null, since its length is read before it is copied
        // into a new array.
        this.userFields = new UserField[userFields.length];
        System.arraycopy(userFields, 0, this.userFields, 0, userFields.length);
    }

    IOIQualifier(ParseEnumeration pe) { // NoIOIQualifiers to 5000
        try {
            pe.nextElement();
            // The first tag of an entry marks the start of every later entry, so seeing it again
            // means this instance is finished.
            int firstTag = pe.getTag();
            for (;;) {
                switch (pe.getTag()) {
                case 104:
                    this.ioiQualifier = pe.getValue().charAt(0);
                    break;
                default:
                    if (pe.getTag() >= 5000)
                        this.userFields = UserField.addUserFields(pe.getTag(), pe.getValue(), this.userFields);
                    else {
                        // A tag that is neither 104 nor a user field belongs to the enclosing
                        // message, so it is pushed back for the message to read.
                        pe.pushBack();
                        return;
                    }
                }
                
                if (pe.hasMoreElements()) {
                    pe.nextElement();

                    // For example, with 104=A followed by 104=B, this instance keeps A, pushes
                    // back 104=B and returns, and the next instance reads B.
                    if (firstTag == pe.getTag()) {
                        pe.pushBack();
                        return;
                    }
                } else
                    break;
            }
        } catch (Exception e) {
            // Errors are collected on the enumeration instead of being thrown, so parsing of the
            // rest of the message goes on.
            pe.addException(e);
        }
    }

    protected static void appendFields(IOIQualifier[] noIOIQualifiers, ObjectMessageBuilder msgBuilder) {
        if(noIOIQualifiers != null){
            msgBuilder.appendField(199, noIOIQualifiers.length); // NoIOIQualifiers
            for (int i = 0; i < noIOIQualifiers.length; i++) {
                msgBuilder.appendField(104, noIOIQualifiers[i].ioiQualifier);
            }
        }
    }
}
