package com.caldalix.cs.fix.fixgateway.utl;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <pre>
 *            CMDLineFlags
 * This class can be used to parse command line parameters.  
 * The constructor takes (String[] argv) e.g. the command
 * line parameters and parses them into a hashtable, allowing 
 * the calling program to ask for command line flags or 
 * check to see if they have been set.
 * </pre> 
 */
public class CMDLineFlags {

  /**
   * cmdArgs maps each flag seen on the command line to its value; cmdVars maps each declared flag
   * to its CMDVars; dataVars maps each variable name to its flag.
   */
  private Hashtable cmdArgs = new Hashtable();
  private Hashtable cmdVars = new Hashtable();
  private Hashtable dataVars = new Hashtable();
  
  /**
   * Opens a file that contains additional command line values and parses them
   * into a string array whose content is similar to what would be passed in 
   * on the command line.
   */
  private String[] parseArgFile(String fileName) {
    Vector    params  = new Vector();
    String[]  args    = null;
    String    line    = null;
    
    try {
      // Open the file.
      BufferedReader  inFile  = new BufferedReader(new FileReader(fileName));
      
      // Read the file.
      while ((line = inFile.readLine()) != null) {
        // Parse each line into a string array.
        StringTokenizer st = new StringTokenizer(line);
      
        while (st.hasMoreTokens()) {
          params.addElement(st.nextToken());
        }
      }
      inFile.close();
      //Copy the vector over into a string array.
      args = new String[params.size()];
      for (int i = 0; i < params.size(); i++) {
        args[i] = (String) params.elementAt(i);
      }                        
      
      return args;
    }
    catch (Exception e) {
      System.out.println("Error With File " + fileName + ":" + e);
    }
            
    return args;
  }
  
  /**
   * Every element is taken with the one after it as its value, unless that one is the next
   * flag. An empty argument makes charAt(0) throw.
   */
  public CMDLineFlags(String [] argv) {
    String current="",next="";

    for (int i=0; i<argv.length; i++) {
      current=argv[i];
      if ((i+1)<argv.length && !argv[i+1].startsWith("-")) next=argv[++i];
	  else next="";

	  if (current.charAt(0) == '-') {
        // Add the argument key & value to the hashtable.
	    cmdArgs.put(current,next);
      }
      else if (current.charAt(0) == '@') {
        //Get additional parameters from the parameter file.
          loadArgFile(parseArgFile(next));
      }
    }
  }
  
  /**
   * As in the constructor, a flag followed directly by another flag gets an empty value here, and
   * that next flag is still read. A null array, from a failed file read, throws here.
   */
  public void loadArgFile(String[] argv) {
    String current="",next="";

    for (int i=0; i<argv.length; i++) {
      current=argv[i];
      
      if ((i+1)<argv.length) { 
        //Determine if the next element is a command parameter key
        //or if it is a value.  If it is a value then assign it
        //to next and increment the counter i. 
        if (argv[i+1].charAt(0) == '-') { 
          next="";
        }
        else {
          next= argv[++i];
        }
      }
      else {
        next="";
      }

      if (current.charAt(0) == '-') {
        cmdArgs.put(current,next);
      }
    }
  }
  
  /**
   * Stores the CMDVars into two hashtables.  One keyed
   * by the flag, and one keyed by the string value.  This allows
   * the calling program to ask the CMDLineFlags object
   * by string the flag and get back a command line flag, or
   * to ask the CMDLineFlags object for a command line flag
   * and get back a value String.
   */
  public void set(String flag, String var, String descr, boolean req) {
    cmdVars.put(flag,new CMDVars(flag,var,descr,req));
    dataVars.put(var,flag );
  }
  
  /**
   * Returns the value of an argument for the String 'var'
   * Returns null if the argument was not passed in
   */
  public String get(String var) {
    // Looks up the flag for the name, then the value for the flag; gives null if the name was
    // never declared or the flag was not passed.
    Object flag = dataVars.get(var);
    return flag == null ? null : (String) cmdArgs.get(flag); 
  }
  
  public boolean isUsed(String argName) {
    if (get(argName) != null)
      return true;
    
    return false;
  }
  
  private void printCmdLine() {
    Enumeration e = cmdVars.elements();
    System.out.println("The following are the command variables: ");
    System.out.println("");
    while (e.hasMoreElements())
      System.out.println(e.nextElement());
  }
  
  public Vector checkRequired() {
    Vector       vec  = new Vector();
    CMDVars      temp = null;
    Enumeration  cmdKey = cmdVars.keys();
  
    while (cmdKey.hasMoreElements()) {
      temp = (CMDVars) cmdVars.get(cmdKey.nextElement());
      // A required flag counts as present even when its value is empty.
      if (temp.required)
        if (cmdArgs.containsKey(temp.flag) != true)
          vec.add(temp.flag);
    }
    
    return vec;
  }
  
  /**
   * With fatal set the process exits on any problem. Without it, an unknown flag or an empty
   * command line returns false, but missing required flags still return true.
   */
  public boolean checkCommandLine(boolean fatal) {
    Enumeration argKey = cmdArgs.keys();
    Vector vec = null;

    if (cmdArgs.size() == 0) {
	  System.out.println("Command Line Variables not specified");
      printCmdLine();
	  if (fatal)
		System.exit(1);
	  else
		return false;
    }
    
	while (argKey.hasMoreElements()) {
	  // Any flag not declared through set() counts as a failure.
	  if (cmdVars.containsKey(argKey.nextElement()) != true)  {
	    System.out.println("Command Line Variables not specified");
        printCmdLine();
     
		if (fatal)
		  System.exit(1);
		else
		  return false;
      }
	}// end while

	vec = checkRequired();
	if (vec.size()>0) {
      System.out.println("The following flags are required, but were not used: ");
      
      for (int i=0; i<vec.size(); i++)
        System.out.println((String)vec.get(i));
      
      System.out.println("");
      printCmdLine();
     
      if (fatal)
        System.exit(1);
	  return true;
    }
    return true;
  }
}
