package com.caldalix.cs.fix.util;

/* Helper class to hold the data of one command line flag */
class CMDVars
{
  public String flag, value, descr;

  CMDVars(String flg, String val, String desc) {
    flag = flg;
    value = val;
    descr = desc;
  } // Constructor

  /**
   * Produces one usage line: the flag and its description.
   */
  public String toString()
  {
    return new String(flag + "\t\t" + descr);
  }
}
