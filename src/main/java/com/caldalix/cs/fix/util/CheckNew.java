package com.caldalix.cs.fix.util;

/* This class is used to check if a field is new
   this would be handy if processing a ':' sep. file
*/
public class CheckNew
{
    private String strBuffer = null;
    /**
     * True for the first call after a reset, or when str differs from the previous call's value.
     */
    public boolean isNew(String str)
    {
        boolean retFlag = strBuffer == null || strBuffer.compareTo(str) != 0;

        strBuffer = str;
        return retFlag;
    }

    public void reset()
    {
        strBuffer = null;
    }
}
