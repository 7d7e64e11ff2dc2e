/*
 * Pairs a string with its bytes in the platform default charset; length counts characters when
 * built from a String but bytes when built from an array.
 */
package com.caldalix.cs.fix.fixgateway.api.capi;

public class CByteString
{
	String str = null;
	byte[] arr;
	int length = 0;

	CByteString(String str_)
	{
		str = str_;
		length = str.length();
		arr = str.getBytes();
	}

	public CByteString(byte[] arr_, int length_)
	{
		length = length_;
		arr = arr_;
		str = new String(arr, 0, length);
	}

	public int getLength()
	{
		return length;
	}

	public byte[] getArr()
	{
		return arr;
	}

	public String getStr()
	{
		return str;
	}

}
