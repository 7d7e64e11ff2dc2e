/*
 * Declares creating range enumerations by mode and extracting an object's long key.
 */
package com.caldalix.cs.fix.fixgateway.utl;

import java.util.Enumeration;

public interface EnumerationFactory {

  public Enumeration createEnumeration(long begin, long end, int mode);
  
  public long getKey(Object o);
}
