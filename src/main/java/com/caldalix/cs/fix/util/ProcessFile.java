/*
 * Names a file by a prefix plus a chosen suffix, inside a matching directory, and moves it between
 * those names on disk. The index current picks suffix[current] and path[current], or path[0] when
 * only one path is given; renameTo changes it only after a successful rename.
 */
package com.caldalix.cs.fix.util;

import java.io.File;

public class ProcessFile extends File
{
  private static final long serialVersionUID = 1L;
private String filePrefix = null;
  private String[] path = null;
  private String[] suffix = null;
  private int current = 0;

  public static final int original = 0;
  public static final int in_process=1;
  public static final int finished=2;
  public static final int error=3;

  public ProcessFile(String filePrefix, String[] path, String[]suffix)
  {
    super(path[0],filePrefix + (suffix)[0]);
    this.filePrefix = filePrefix;
    this.path = path;
    this.suffix = suffix;
  }

  /*******************    Routines for renaming the file    **********************/

  public void renameTo(int index) throws Exception
  {
    // Example: prefix "orders", suffix {".new",".wrk"}, path {"in","work"}: renameTo(1) moves
    // in/orders.new to work/orders.wrk.
    File oldName = new File(getParent(),getName());
    File newName = new File(getParent(index),getName(index));
    if(!oldName.renameTo(newName)) throw new Exception("Could not rename file " + oldName + " to " + newName );
    current = index;
  }

  /*******************    Routines to get the current path/name    ***************/
  public String getName()
  {
    return getName(current);
  }

  private String getName(int index)
  {
    return filePrefix+(suffix[index]);
  }

  public String getParent()
  {
    return getParent(current);
  }

  private String getParent(int index)
  {
    return (path.length > 1? path[index]:path[0]);
  }

  public String getPath()
  {
    return getParent()+separator+getName();
  }

  public File getFile()
  {
    return new File(getParent(),getName());
  }
}
