/*
 * Contract the factory uses to drive any filter: load input and defaults, run, then translate with
 * a key map.
 */
package com.caldalix.cs.fix.fixgateway.cnv;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

public interface FIXConfigFilter
{
   public Properties translate(Hashtable mapping);
   public void loadDefault(String fileName) throws IOException;
   public void loadFile(String fileName) throws IOException;
   public String getDescr();
   public void run();
}
