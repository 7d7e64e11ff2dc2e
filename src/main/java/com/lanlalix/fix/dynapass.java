/*
 * Exposes three native calls from the DynaPass library; each takes four byte buffers and returns
 * an int, and one also takes a long.
 */
package com.lanlalix.fix;

public class dynapass {
    public native int DPCltGetDynaPassword( byte inputargs[], byte outputargs[], byte logicInfo[], byte errorMsg[]);

    public native int DPSvrCheckDynaPassword(  byte inputargs[], byte outputargs[], byte logicInfo[], byte errorMsg[]);

    public native int DPSvrCheckDynaPasswordX(  byte inputargs[],  byte outputargs[], byte logicInfo[], byte errorMsg[] , long errorSize);

    //载入库文件
    static
    {
        // Runs once at class initialization, so no native method runs before the library is
        // linked; a missing library throws UnsatisfiedLinkError.
        System.loadLibrary("DynaPass");
    }
}
