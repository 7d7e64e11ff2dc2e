/*
 * Base for the config filters: it loads raw input lines and an optional defaults file, lets a
 * subclass fill sourceValues, and then translate renames those values through a source-to-target
 * key map into one Properties result. Global values keep plain keys, and per-session values carry
 * a "[n]" suffix for set index n. loadFile, loadDefault and the subclass parsing must all come
 * before translate, which reads the defaults and every set built so far.
 */
package com.caldalix.cs.fix.fixgateway.cnv;

import com.caldalix.cs.fix.fixgateway.utl.StringManip;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class FIXFilter
{
    public Properties defaultProps = null;
    public Properties defaultSubProps = null;
    public Vector fileLines = null;
    public Properties fixConfig = null;
    public FilterMap sourceValues = new FilterMap();  
    public String configDescr = "";

    public String getDescr()
    {
    	return configDescr;
    }
    
    /**
     * Loads the default properties, if any, to be mixed with the converted 
     * data 
     */
    public void loadDefault(String fileName) throws IOException
    {      		
    	Properties prop = new Properties();
    	String name = null;
    	String value = null;
    	String index = null;
    	
    	// An empty name leaves both default maps null, so translate starts empty and adds no
    	// session defaults.
    	if (fileName.equals("")) return;    	
    	
    	defaultProps = new Properties();
    	defaultSubProps = new Properties();
    	
    	FileInputStream fis = new FileInputStream(fileName);
    	try
    	{
    		prop.load(fis);
    	}
    	finally
    	{
    		fis.close();
    	}
    	
    	Enumeration enumeration = prop.keys();
    	
    	while (enumeration.hasMoreElements())
    	{
    		name = (String) enumeration.nextElement();
    		value = prop.getProperty(name);    
    		
    		// Keys with text between '[' and ']', such as "TCP_PORT[*]", are per-session
    		// templates; the rest are global.
    		index = StringManip.getBetween(name,'[',']');
    		if (index.equals(""))
    			defaultProps.setProperty(name, value);
    		else
    			defaultSubProps.setProperty(name, value);    	   		
    	}    	
    }
    
    /**
     * Loads the data to be converted.
     */
    public void loadFile(String fileName) throws IOException
    {
        FileReader fr = new FileReader(fileName);
    	BufferedReader br = new BufferedReader(fr);   
        String record = null;

        // Each call replaces the lines from any earlier call.
        fileLines = new Vector();
        fixConfig = new Properties();
        
        while ((record = br.readLine()) != null) 
        {
          fileLines.addElement(record); 
        }
        fr.close();
    }
    
    private void addDefaultSubs(Properties prop, int index)
    {
    	String name = null;
    	String value = null;
    	String idx = null;
    	
    	if (defaultSubProps == null) return;
    	
    	idx = String.valueOf(index);
    	Enumeration enumeration = defaultSubProps.keys();
    	
    	while (enumeration.hasMoreElements())
    	{
    		name = (String) enumeration.nextElement();
    		value = defaultSubProps.getProperty(name);    		
    		// With index 2, "TCP_PORT[*]" becomes "TCP_PORT[2]".
    		name = StringManip.replaceString("*",idx,name);    		
    		prop.setProperty(name,value);
    	}    	
    }
    
    public Properties translate(Hashtable mapping)
    {
         Properties result = null;
         Enumeration mapKeys = mapping.keys();
         String sourceKey = null;
         String targetKey = null;
         String targetRes = null;
         String subTargetKey = null;
         
         // Global defaults become the Properties fallback rather than entries, so getProperty and
         // propertyNames still see them, and a mapped value with the same key takes precedence.
         if (defaultProps != null)
         	result = new Properties(defaultProps);
         else
         	result = new Properties();
         
         // Session defaults are written first so that mapped values set below overwrite any
         // default with the same key.
         for (int i=0; i < sourceValues.getSetSize(); i++)
         	addDefaultSubs(result, i);
         
         while (mapKeys.hasMoreElements()) 
         {  
           sourceKey = (String) mapKeys.nextElement();
           targetKey = (String) mapping.get(sourceKey);
           targetRes = (String) sourceValues.get(sourceKey);
           //check if is sub-set
           if (targetRes == null)
           {
           	for (int i=0; i < sourceValues.getSetSize(); i++)
           	{
           		targetRes = sourceValues.getSubSet(sourceKey,i);
           		if (targetRes != null)
           		{
           		   subTargetKey = targetKey + "["+i+"]";
           		   result.setProperty(subTargetKey, targetRes);
           		}           		
           	}
           }
           else
           	result.setProperty(targetKey, targetRes);
        }      
        return result;
    }
}
