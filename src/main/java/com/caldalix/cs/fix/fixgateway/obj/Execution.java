/*
 * Holds one fill of an executions group: shares, execution ID, price, capacity, the FIX 4.0-only
 * last market and user fields. The parsing constructor reads one entry from a ParseEnumeration
 * until it meets a foreign tag or the repeat of its first tag, and pushes that tag back.
 * appendFields writes count tag 124 and then each entry, choosing tag 30 or tag 29 by version.
 */
package com.caldalix.cs.fix.fixgateway.obj;

public class Execution
{
   /**
    * These fields have no initializers, so unset floats are 0 and strings are null, unlike the
    * sentinel defaults used in Broker.
    */
   public float lastShares;
   public String execID;
   public float lastPx;
   public float lastCapacity;
   public String lastMkt; // Sent only for FIX 4.0.
   public UserField[] userFields;

   // No-args constructor.
   public Execution()
   {
   }

   /**
    * lastMkt and userFields stay null with this constructor.
    */
   public Execution(float lastShares,
                    String execID,
                    float lastPx,
                    float lastCapacity)
   {
      this.lastShares = lastShares;
      this.execID = execID;
      this.lastPx = lastPx;
      this.lastCapacity = lastCapacity;
   }


   Execution(ParseEnumeration enumeration)
   {
      try
      {
         // Move to the first field of the group.
         enumeration.nextElement();

         // The first tag marks where an entry starts, and its next appearance ends this entry.
         int firstTag = enumeration.getTag();

         do
         {
            switch (enumeration.getTag())
            {
            // lastCapacity is parsed as a float, so a non-numeric value raises
            // NumberFormatException, which is recorded below.
            case 29:
               lastCapacity = Float.parseFloat(enumeration.getValue());
               break;
            case 17:
               execID = enumeration.getValue();
               break;

            case 31:
               lastPx = Float.parseFloat(enumeration.getValue());
               break;

            case 32:
               lastShares = Float.parseFloat(enumeration.getValue());
               break;
            case 30:
               // Tag 30 is read for any version, although it is written only for FIX40.
               lastMkt = enumeration.getValue();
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
                  enumeration.pushBack();
                  return;
               }
            }

            if (!enumeration.hasMoreElements())
               return;
            enumeration.nextElement();
         }
         while (firstTag != enumeration.getTag());

         // Push back the next tag.
         enumeration.pushBack();
      }
      catch (Exception excp)
      {
         enumeration.addException(excp);
      }
   }

   protected static void appendFields(Execution[] noExecs,
                                      ObjectMessageBuilder msgBuilder,
                                      String version)
   {
      if (noExecs != null)
      {
         msgBuilder.appendField(124,
                                noExecs.length);
         for (int i = 0; i < noExecs.length; i++)
         {
            msgBuilder.appendField(32,
                                   noExecs[i].lastShares);
            msgBuilder.appendField(17,
                                   noExecs[i].execID);
            msgBuilder.appendField(31,
                                   noExecs[i].lastPx);
            // Only sent for FIX 4.0.
            if (version.compareTo(FIXMessage.FIX40) == 0)
            {
               msgBuilder.appendField(30,
                                      noExecs[i].lastMkt);
            }
            // Do not send for version == FIX40;
            if (version.compareTo(FIXMessage.FIX41) >= 0)
            {
               msgBuilder.appendField(29,
                                      noExecs[i].lastCapacity);
            }
            UserField.appendFields(noExecs[i].userFields, msgBuilder);
         }
      }
   }
}
