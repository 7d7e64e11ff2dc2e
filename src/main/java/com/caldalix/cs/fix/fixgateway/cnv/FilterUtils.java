/*
 * Writes a Properties result to a text file grouped by session: global keys come first, then each
 * "[n]" index in ascending order, each group under its own heading.
 */
package com.caldalix.cs.fix.fixgateway.cnv;

import com.caldalix.cs.fix.fixgateway.utl.GetDate;
import com.caldalix.cs.fix.fixgateway.utl.StringManip;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Utilities for cnv
 */
public class FilterUtils
{
	public static class SortRecord implements Comparable
	{
	  public int index = -1;
	  public String name = null;
	  public String value = null;
	    	  
	  SortRecord(int index, String name, String value)
	  {
	  	this.index = index;
	  	this.name = name;
	  	this.value = value;
	  }
	    
	  /**
	   * Orders by index only; Collections.sort is stable, so records with equal index keep the
	   * order propertyNames gave them.
	   */
	  public int compareTo(Object obj)
	  {
        SortRecord cmp = (SortRecord) obj;
        if (this.index > cmp.index)
          return 1;
        else if (this.index == cmp.index)
          return 0;
        else
          return -1;
	  }
	}
	
	public static Vector saveSortedProperties(String fileName, Properties props, String descr) throws IOException
	{
		Vector list = new Vector();
		Enumeration enumeration = props.propertyNames();
		String varName = null;
		String varValue = null;
		String temp = null;
		int index = -1;
		int compIndex = -100;
		SortRecord sortItem = null;
		
		while (enumeration.hasMoreElements())
		{
			varName = (String) enumeration.nextElement();
			varValue = props.getProperty(varName);
			
		    // No brackets gives -1, which places globals before session 0; bracket text that is
		    // not an integer makes parseInt throw NumberFormatException.
		    temp = StringManip.getBetween(varName,'[',']');
		    if (temp.equals(""))
		    	index = -1;
		    else
		    	index = Integer.parseInt(temp);

		    sortItem = new SortRecord(index,varName,varValue);
		    list.add(sortItem);
		    Collections.sort(list);
		}
				
		// A null file name returns the sorted list without writing anything.
		if (fileName == null) return list;
		
		PrintWriter out = new PrintWriter(new FileWriter(fileName));
		out.println("#### Converted Caldalix Fix Engine Setup File ####");
		out.println("#### File Converted On: "+GetDate.getTimestamp("MMMMM dd yyyy HH:mm:ss:SSS") + " ####");
		out.println("#### "+descr+" ####");
		out.println("");
		
		for (int i=0; i< list.size(); i++)
		{
			sortItem = (SortRecord) list.get(i);
			
			// compIndex starts at -100, which differs from -1 and from every set index, so the
			// first record always opens a section; for example LOG_LEVEL, TCP_PORT[0] and
			// TCP_PORT[1] give a global section, then sessions 0 and 1.
			if (sortItem.index != compIndex)
			{
				compIndex = sortItem.index;
				out.println("");
				if (compIndex == -1)
				   out.println("####### GLOBAL PARAMETERS #######");
				else
				   out.println("####### FIX Session Number "+compIndex+" #######");
				out.println("");
			}
			out.println(sortItem.name+"="+sortItem.value);
		}
	    
		out.close();
		return list;
	}
}
