/*
 * Properties holding global values under plain keys and per-session values under "key[n]" keys.
 */
package com.caldalix.cs.fix.fixgateway.cnv;

import java.util.Properties;

public class FilterMap extends Properties
{
   private static final long serialVersionUID = 1L;
   /**
    * Current set index used by setSub; after incrementSet it also counts the completed sets.
    */
   private int index = 0;

   public void set(String key, String value)
   {
   	  setProperty(key,value);
   }
   
   public String getSubSet(String key, int idx)
   {
   	  return getProperty(key+"["+idx+"]");
   }
   
   public void setSub(String key, String value)
   {
   	  setProperty(key+"["+index+"]",value);
   }
   
   public void incrementSet()
   {
   	  index++;
   }
   
   public int getSetSize()
   {
   	   return index;
   }
}
