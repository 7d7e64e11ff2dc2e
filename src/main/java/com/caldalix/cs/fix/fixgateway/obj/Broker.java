/*
 * Holds one entry of a repeating broker group: broker, trader, trade quantity, trade time and any
 * user fields with tags of 5000 and up. The package-private constructor reads one entry from a
 * ParseEnumeration. It stops at a tag that belongs elsewhere, or where the entry's first tag
 * repeats, and pushes that tag back for the caller. The static appendFields writes the group back
 * out as count tag 382 followed by four fields per entry.
 */
package com.caldalix.cs.fix.fixgateway.obj;

public class Broker
{
   public String broker = null;
   public String trader = null;
   /**
    * Float.MIN_VALUE is the value left when no quantity is given or parsed.
    */
   public float tradeQty = Float.MIN_VALUE;
   public java.util.Date tradeTime = null;
   UserField[] userFields = null;

   public Broker()
   {
   }

   public Broker(String broker,
                 String trader,
                 float tradeQty,
                 java.util.Date tradeTime,
                 UserField[] userFields)
   {
      this.broker = broker;
      this.trader = trader;
      this.tradeQty = tradeQty;
      this.tradeTime = tradeTime;
      this.userFields = userFields;
   }


   Broker(ParseEnumeration enumeration)
   {
      try
      {
         enumeration.nextElement();

         // The first tag seen marks where an entry starts, so meeting it again means the next
         // entry of the group has begun and this one is done.
         int firstTag = enumeration.getTag();

         do
         {
            switch (enumeration.getTag())
            {
            case 375:
               broker = enumeration.getValue();
               break;
            case 337:
               trader = enumeration.getValue();
               break;
            case 437:
               tradeQty = Float.parseFloat(enumeration.getValue());
               break;
            case 438:
               tradeTime = FIXMessage.getTime(enumeration.getValue());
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
                  // A tag below 5000 that isn't one of the four belongs to the enclosing message,
                  // so it is handed back and the entry ends.
                  enumeration.pushBack();
                  return;
               }
            }

            if (!enumeration.hasMoreElements())
               return;
            enumeration.nextElement();
         }
         while (firstTag != enumeration.getTag());

         enumeration.pushBack();
      }
      catch (Exception excp)
      {
         // Parse errors, such as a non-numeric tag 437, are recorded on the enumeration instead of
         // thrown, and the fields read so far stay set.
         enumeration.addException(excp);
      }
   }

   protected static void appendFields(Broker[] noBrokers,
                                      ObjectMessageBuilder msgBuilder,
                                      String version)
   {
      if (noBrokers != null)
      {
         msgBuilder.appendField(382,
                                noBrokers.length);
         for (int i = 0; i < noBrokers.length; i++)
         {
            msgBuilder.appendField(375,
                                   noBrokers[i].broker);
            msgBuilder.appendField(337,
                                   noBrokers[i].trader);
            msgBuilder.appendField(437,
                                   noBrokers[i].tradeQty);
            msgBuilder.appendTimeField(438,
                                       noBrokers[i].tradeTime);
         }
      }
   }
}
