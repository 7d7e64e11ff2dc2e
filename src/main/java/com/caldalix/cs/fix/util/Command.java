/*
 * Pairs a command type with its command line value.
 */
package com.caldalix.cs.fix.util;

public class Command
{
  public Object CommandType = null;
  public Object CommandLine = null;

  public Command(Object Type, Object Line)
  {
    CommandType = Type;
    CommandLine = Line;
  }
}
