package com.caldalix.cs.fix.fixgateway.utl;

/**
 * <pre>
 *               CMDVars
 * This class is used for storing the fields used to store
 * the list of command line vars, their values, their descriptions,
 * and whether or not they are required
 * </pre>
 */
class CMDVars { 
  public String  flag="";
  public String  value="";
  public String  descr="";
  public boolean required=false;

  CMDVars(String flg, String val, String desc, boolean req) {
    flag = flg;
    value = val;
    descr = desc;
    required = req;
  }
  
  public String toString() {
    String reqStr="";
    if (required)
      reqStr="REQUIRED";
    // Pads to fixed widths of 10, 80 and 10 columns so the help lines line up.
    return new String(StringManip.getFixString(flag,10)+
                      StringManip.getFixString(descr,80)+
                      StringManip.getFixString(reqStr,10));
  }
}
