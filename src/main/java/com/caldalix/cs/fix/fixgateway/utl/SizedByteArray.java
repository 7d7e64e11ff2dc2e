/*
 * Keeps a reusable byte buffer with a separate logical length, for filling, extending and joining
 * byte sequences. The array starts at 10000 bytes and only grows; growing swaps in an empty array,
 * so append keeps the old one and copies its bytes back first.
 */
package com.caldalix.cs.fix.fixgateway.utl;

import com.caldalix.cs.fix.constants.MintConstants;

public class SizedByteArray implements MintConstants {
    private byte[] buf;
    private int size;

    public SizedByteArray() {
        buf = new byte[10000];
        size = 0;
    }

    public void copyFrom(byte[] inBuf, int size) {
        setSize(size);
        System.arraycopy(inBuf, 0, buf, 0, size);
    }

    public void copyFrom(SizedByteArray original) {
        copyFrom(original.getBuffer(), original.getSize()) ;
    }

    public void append(byte[] append, int appSize) {
        // Example: size 9990 plus 20 bytes needs 10010, so a new 10010-byte array is made, the
        // 9990 old bytes are copied in, and the new bytes land at offset 9990.
        if (buf.length < size + appSize) {
            byte temp[] = buf;
            assureSize(size + appSize);
            copyFrom(temp, size);
        }
        
        setSize(size + appSize);
        System.arraycopy(append, 0, buf, size - appSize, appSize);
    }

    public void append(SizedByteArray sba) {
        append(sba.getBuffer(), sba.getSize());
    }

    public void concat(byte[] buf1, int size1, byte[] buf2, int size2) {
        assureSize(size1 + size2);
        copyFrom(buf1, size1);
        append(buf2, size2);
    }

    // Reallocates the buffer (without keeping its contents) if it is too small
    private void assureSize(int size) {
        if (buf.length < size){
            buf = new byte[size];
        }
    }
    
    public void setSize(int size) {
        assureSize(size);
        this.size = size;
    }
    
    public int getSize() { return size; }

    public byte[] getBuffer() { return buf; }

    public String toString() {
        try {
        	// Decodes as ISO-8859-1; any exception yields null.
        	return new String(buf, 0, size, "8859_1") ;
        } catch(Exception e) { return null; }
    }
}
