/*
 * Holds one entry of the delivery-instruction group: a broker-of-credit char (tag 92), a
 * delivery-instruction char (tag 86) and any user fields. The parsing constructor reads one entry
 * from a ParseEnumeration. It ends at a foreign tag or where the entry's first tag repeats, and
 * pushes that tag back. appendFields writes count tag 85 and then each entry, including its user
 * fields.
 */
package com.caldalix.cs.fix.fixgateway.obj;

public class DeliveryInstruction
{
   public char brokerOfCredit = '\0';
   public char dlvyInst = '\0';
   public UserField[] userFields = null;

   public DeliveryInstruction()
   {
   }

   public DeliveryInstruction(char brokerOfCredit,
                              char dlvyInst,
                              UserField[] userFields)
   {
      this.brokerOfCredit = brokerOfCredit;
      this.dlvyInst = dlvyInst;
      this.userFields = userFields;
   }


   DeliveryInstruction(ParseEnumeration enumeration)
   {
      try
      {
         // Move to the first field of the group.
         enumeration.nextElement();

         // Seeing this tag again means the next entry has started.
         int firstTag = enumeration.getTag();

         do
         {
            switch (enumeration.getTag())
            {
            case 92:
               // Only the first character of the value is kept, and an empty value throws an
               // exception that is recorded below.
               brokerOfCredit = enumeration.getValue().charAt(0);
               break;
            case 86:
               dlvyInst = enumeration.getValue().charAt(0);
               break;

            default:
               if (enumeration.getTag() >= 5000)
               {
                  userFields = UserField.addUserFields(enumeration.getTag(),
                                                       enumeration.getValue(),
                                                       userFields);
               }
               else
               {
                  // A tag below 5000 that is outside the group belongs to the parent message, so
                  // the entry stops there.
                  enumeration.pushBack();
                  return;
               }
            }

            if (!enumeration.hasMoreElements())
               return;

            enumeration.nextElement();
         }
         while (firstTag != enumeration.getTag());

         // Push back the tag.
         enumeration.pushBack();
      }
      catch (Exception excp)
      {
         enumeration.addException(excp);
      }
   }

   protected static void appendFields(DeliveryInstruction[] noDlvyInst,
                                      ObjectMessageBuilder msgBuilder)
   {
      if (noDlvyInst != null)
      {
         msgBuilder.appendField(85,
                                noDlvyInst.length);
         for (int i = 0; i < noDlvyInst.length; i++)
         {
            msgBuilder.appendField(92,
                                   noDlvyInst[i].brokerOfCredit);
            msgBuilder.appendField(86,
                                   noDlvyInst[i].dlvyInst);
            UserField.appendFields(noDlvyInst[i].userFields, msgBuilder);
         }
      }
   }
}
