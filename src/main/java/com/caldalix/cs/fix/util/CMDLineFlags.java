/*
 * Collects flag/value pairs from the command line and from argument files, then maps registered
 * variable names to flag values. Tokens are consumed in pairs: a token starting with '-' stores
 * the following token as its value, one starting with '@' takes the following token as a file name
 * whose '-' pairs are loaded, and any other token is skipped together with its follower. set must
 * register flags before get or checkCommandLine can see them.
 */
package com.caldalix.cs.fix.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CMDLineFlags
{
  /**
   * Flag to value as given; a repeated flag keeps its last value.
   */
  private Hashtable cmdArgs = new Hashtable();
  private Hashtable cmdVars = new Hashtable();
  private Hashtable dataVars = new Hashtable();

  /**
   * Returns null after printing the error if the file cannot be read.
   */
  private String[] parseArgFile(String fileName)
  {
    Vector params = new Vector();
    String[] args = null;
    String line = null;

    try
    {
      BufferedReader inFile =
        new BufferedReader(new FileReader(fileName));

      while((line = inFile.readLine()) != null)
      {
        StringTokenizer st = new StringTokenizer(line);
        while(st.hasMoreTokens())
        {
          params.addElement(st.nextToken());
        }
      }

      args = new String[params.size()];

      for(int i = 0; i < params.size(); i++)
        args[i] = (String)params.elementAt(i);

      return args;

    }
    catch(Exception e)
    {
      System.out.println("Error With File " + fileName + ":" + e);
    }
    return args;
  }

  public CMDLineFlags(String[] argv)
  {
    String current = "", next = "";

    for (int i=0; i < argv.length; i++)
    {
      current = argv[i];
      // Example: {"-port","9000","@","opts.txt"} stores -port=9000 and then loads opts.txt; a
      // trailing flag gets an empty value.
      if ( i+1 < argv.length)
        next = argv[++i];
      else
        next = "";

      if (current.charAt(0) == '-')
      {
        cmdArgs.put(current, next);
      }
      else if (current.charAt(0) == '@')
      {
        String[] fileArgs = parseArgFile(next);
        if (fileArgs != null)
          loadArgFile(fileArgs);
      }
    }
  } // Constructor

  public void loadArgFile(String[] argv)
  {
    String current= "", next = "";

    for (int i=0; i < argv.length; i++)
    {
      current = argv[i];

      if ( i+1 < argv.length)
        next = argv[++i];
      else
        next = "";

      if (current.charAt(0) == '-')
      {
        cmdArgs.put(current, next);
      }
    }
  } // loadArgFile

  public void set(String flag, String var, String descr)
  {
    cmdVars.put(flag, new CMDVars(flag, var, descr));
    dataVars.put(var, flag);
  }

  public String get(String var)
  {
    Object flag = dataVars.get(var);
    return flag == null ? null : (String)cmdArgs.get(flag);
  }

  private void printCmdLine()
  {
    Enumeration e = cmdVars.elements();

    System.out.println("The following are the command variables: ");
    System.out.println("");

    while (e.hasMoreElements())
      System.out.println(e.nextElement());
  }

  /**
   * Fails when no flags were given or any given flag was never registered with set; fatal exits
   * with status 1.
   */
  public boolean checkCommandLine (boolean fatal)
  {
    Enumeration argKey = cmdArgs.keys();

    if (cmdArgs.size() == 0)
    {
      System.out.println("Command Line Variables not specified");
      printCmdLine();
      if (fatal)
        System.exit(1);
      else
        return false;
    }

    while (argKey.hasMoreElements())
      if (!cmdVars.containsKey(argKey.nextElement()))
      {
        System.out.println("Command Line Variables not specified");
        printCmdLine();
        if (fatal)
          System.exit(1);
        else
          return false;
      }

    return true;
  } // checkCommandLine
}
