/*
 * Watches for a file to appear: the constructor starts a thread that checks exists() every
 * interval seconds and sets found once it does; an interrupt ends the thread with found still
 * false.
 */
package com.caldalix.cs.fix.util;

public class CheckForFile extends ProcessFile implements Runnable
{
  private static final long serialVersionUID = 1L;
private int interval = 30;
  private boolean found = false;

  public CheckForFile(String filePrefix, String[] path, String[] suffix, int interval)
  {
    super(filePrefix, path, suffix);
    this.interval = interval;
    new Thread(this).start();
  }

  public void run()
  {
    while (!exists())
    {
      try
      {
        Thread.sleep(interval*1000);
      } 
      catch (InterruptedException ex)
      {
         return;
      }
    }
    found = true;
  }

  public boolean found()
  {
      return found;
  }
}
