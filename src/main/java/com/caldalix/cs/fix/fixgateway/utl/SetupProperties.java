/*
 * Reads a properties file in which a key with no bracket index is shared and a key such as HOST[2]
 * belongs to numbered set 2, and it checks those sets against rules from a second file. load()
 * fills this object, copies the unindexed keys into globalProps, then builds one SetupProperties
 * per index in subParamSet, each starting from the globals plus that index's keys with the
 * brackets removed. loadValidationFile() reads a rules file the same way: its set 0 gives one
 * ParamFormat per name into paramList, and its optional set 1 gives lists of allowed values.
 * validate() runs every check over the sets, and the one-argument getters take their defaults from
 * paramList. Call load() before any check on sets, because the checks read subParamSet.
 */
package com.caldalix.cs.fix.fixgateway.utl;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

	public class SetupProperties extends Properties
	{
		private static final long serialVersionUID = 1L;

		public static final int TYPE_STR = 0;
		public static final int TYPE_INT = 1;
		public static final int TYPE_LONG = 2;
		public static final int TYPE_BOOL = 3;

		private String fileName = null;
		/**
		 * Maps a parameter name to its ParamFormat rule. A second rule under the same name
		 * replaces the first.
		 */
		private Hashtable paramList = null;
		/**
		 * Holds the keys of the loaded file that have no bracket index. Every sub set starts as a
		 * copy of it.
		 */
		private Properties globalProps = null;
		/**
		 * Position n holds the SetupProperties for index n. The checks fetch sets with
		 * getSubSet(i) for i below getSubSetCount().
		 */
		private Vector subParamSet = null;
		/**
		 * Static, so the accepted true and false spellings are shared by every instance and by the
		 * static checks.
		 */
		private static Vector posBooleanValues = new Vector();
		private static Vector negBooleanValues = new Vector();

		/**
		 * ParamFormat
		 * Internal class use to decribe a property line precisely
		 * It has a name, a description, a field to indicatewether it is required or not
		 * It can be defined as a sub set field for multiple sets environment.
		 * It can be defined as a Unique field within the group of sub set field
		 * It has a type which can be string, int, long or bool
		 * It can be defined with a default value
		 * And ... It can be defined with a set of valid values
		 * 
		 */
		private class ParamFormat
		{
			public String paramName = null;
			public String paramDescr = null;
			public int paramType = TYPE_STR;
			public boolean required = false;
			public boolean canBeSub = false;
			public boolean paramUnique = false;
			public String defaultValue = null;
			/**
			 * Stays null until a value is added. validateValidValues skips any rule whose list is
			 * still null.
			 */
			public Vector validValues = null;
			
			/**
			 * Builds one HTML table row whose cells follow the column order of getHtmlHeaders.
			 * Text values are inserted as they are, with no HTML escaping.
			 */
			private String getHtmlRows()
			{
				String res = "";
				
				res+="<tr border=1>\n";
				res+="<td><b>" + this.paramName + "</b></td>\n";
				res+="<td>" + this.paramDescr + "</td>\n";
				res+="<td>" + convertParamType(this.paramType) + "</td>\n";
				
				if (this.required)
				{
					res+="<td><font color=darkred><b>Y</b></font></td>\n";
				}
				else 
				{
					res+="<td>N</td>\n";
				}
				
				if (this.canBeSub)
				{
					res+="<td>Y</td>\n";
				}	
				else
				{
					res+="<td>N</td>\n";
				}
				
				if (this.paramUnique)
				{
					res+="<td>Y</td>\n";
				}	
				else
				{
					res+="<td>N</td>\n";
				}
				
				if (this.defaultValue!=null)
				{
					res+="<td>" + this.defaultValue + "</td>\n"; 
				}
				else
				{
					res+="<td>&nbsp</td>\n"; 
				}
				
				
				res+="<td>&nbsp" + validValuesString(this.validValues) + "</td>\n";
				res+="</tr>\n";
					
				return res;
			}
			
			/**
			 * Builds one line of fixed-width columns through StringManip.getFixString. When there
			 * is no default, no default column is added, so the valid values follow the unique
			 * column directly.
			 */
			public String toString()
			{
				String res="";
				
				res+=StringManip.getFixString(this.paramName,25);
				res+=StringManip.getFixString(convertParamType(this.paramType),10);
				
				if (this.required)
				{
					res+=StringManip.getFixString("REQUIRED",10);
				}
				else
				{
					res+=StringManip.getFixString("OPTIONAL",10);
				}
				if (this.canBeSub)
				{
					res+=StringManip.getFixString("ALLOW SUB",12);
				}	
				else
				{
					res+=StringManip.getFixString("",12);
				}
				if (this.paramUnique)
				{
					res+=StringManip.getFixString("UNIQUE",10);
				}	
				else
				{
					res+=StringManip.getFixString("",10);
				}

				if (this.defaultValue!=null)
				{
					res+=StringManip.getFixString("[" + this.defaultValue + "]",20); 
				}
				
				
				res+=StringManip.getFixString(validValuesString(this.validValues),40);
				
				return res;
			}
			
			public ParamFormat(String pName, String descr, int pType, boolean req, boolean sub, boolean unique, String def)
			{
				this.paramName = pName;
				this.paramDescr = descr;
				this.paramType = pType;
				this.required = req;
				this.canBeSub = sub;
				this.paramUnique = unique;
				this.defaultValue = def;
			}
			
			/**
			 * Creates the list on the first call and appends each later value, so a value given
			 * twice is stored twice.
			 */
			public void addValidValues(String value)
			{
				if (this.validValues==null)
				{
					this.validValues = new Vector();
				}
				this.validValues.add(value);
			}
		}
		
		/**
		 * The column headings must stay in the same order as the cells that getHtmlRows writes.
		 */
		private String getHtmlHeaders()
		{
			String res="";
			
			res+="<tr bgcolor=#D9D9D9 align=center>\n";
			res+="<td background=Grey><b>Name</b></td>\n";
			res+="<td background=Grey><b>Description</b></td>\n";
			res+="<td background=Grey><b>Type</b></td>\n";
			res+="<td background=Grey><b>Required</b></td>\n";
			res+="<td background=Grey><b>Allow Sub</b></td>\n";
			res+="<td background=Grey><b>Unique</b></td>\n";
			res+="<td background=Grey><b>Default</b></td>\n";
			res+="<td background=Grey><b>Valid Values</b></td>\n</tr>\n";
			
			return res;
		}
		
		/**
		 * Wraps a heading row and one row per rule in a single HTML table. The rows follow the
		 * Hashtable's enumeration order, which has no set sequence.
		 */
		public String getHtmlDescription(String title)
		{
			ParamFormat row = null;
			Enumeration enumeration = paramList.elements();
			String res = "";
			
			res+="<html>\n";
			res+="<head>\n";
			res+="<title>" + title + "</title>\n";
			res+="</head>\n";
			res+="<body lang=EN-US>\n";
			res+="<table class=MsoTableGrid border=1 cellspacing=0 cellpadding=0>";
			res+=getHtmlHeaders();
			
			while (enumeration.hasMoreElements())
			{
				row = (ParamFormat) enumeration.nextElement();
				
				res+=row.getHtmlRows();
			}
			
			res+="</table>\n";
			res+="</body>\n";
			res+="</html>\n";
			
			return res;
		}
		
		/**
		 * This method will return a description of all property fields in this Properties object
		 * @return a formatted string with a description of all property fields
		 */
		public String getPropertiesDescription()
		{
			// Gives one toString() line per rule. An object with no rules gives an empty string.
			String res="";
			ParamFormat row;
			Enumeration enumeration = paramList.elements();
			
			while (enumeration.hasMoreElements())
			{
				row = (ParamFormat) enumeration.nextElement();
				
				res+=row + "\n";
			}
			
			return res;
		}
		
		
		
		/**
		 * The value is compared case-insensitively, so "yes" matches "YES". A null value matches
		 * nothing, because String.equalsIgnoreCase(null) is false.
		 */
		private static boolean containsIgnoreCase(Vector list, String value)
		{
			String listVal = null;
			
			for (int i=0; i<list.size(); i++)
			{
				listVal = (String) list.get(i);
				
				if (listVal.equalsIgnoreCase(value)) return true;
			}
			
			return false;
		}
		
		/**
		 * Every constructor call appends these spellings to the shared static lists again. Lookups
		 * only test whether a spelling is present, so repeated entries give the same answers.
		 */
		private void setBooleanLists()
		{
			posBooleanValues.add("Y");
			posBooleanValues.add("YES");
			posBooleanValues.add("T");
			posBooleanValues.add("TRUE");
			
			negBooleanValues.add("N");
			negBooleanValues.add("NO");
			negBooleanValues.add("F");
			negBooleanValues.add("FALSE");
			
		}
		
		private void init()
		{
			paramList = new Hashtable();
			subParamSet = new Vector();
			globalProps = new Properties();
		}
		
		/**
		 * Copies the entries of props into this object before init(). init() only resets the rule
		 * and set containers, so the copied entries stay. loadSubSetProperties uses this to seed
		 * each set with the globals.
		 */
		public SetupProperties(Properties props)
		{
			setBooleanLists();
			putAll(props);
			init();
		}
		
		public SetupProperties()
		{
			setBooleanLists();
			init();
		}
		
		public String getFileName()
		{
			return fileName;
		}
		
		/**
		 * Sets fileName only after the stream has loaded. The globals must be built before the sub
		 * sets, because each sub set is copied from globalProps.
		 */
		public void load(String fileName)
		throws IOException
		{
			load(new FileInputStream(fileName));

			this.fileName = fileName;
			loadGlobalProperties();
			loadSubSetProperties();
		}

		public void saveAs(String fileName)
		throws IOException
		{
			// store() writes each value in full and escaped, so the file reads back the same.
			try (PrintWriter out = new PrintWriter(new FileWriter(fileName)))
			{
				store(out, null);
			}
		}

		/**
		 * Registers a rule by hand and replaces any earlier rule of the same name.
		 */
		public void addParam(String pname, String descr, int ptype, boolean required, boolean allowAsSub, boolean unique, String def)
		{
			paramList.put(pname, new ParamFormat(pname, descr, ptype, required, allowAsSub, unique, def));
		}
		
		private void addParam(String pname, ParamFormat pf)
		{
			paramList.put(pname, pf);
		}
		
		/**
		 * The rule must already exist. For an unknown name the method prints a warning and adds
		 * nothing, which is why loadValidationFile loads the rules before the valid values.
		 */
		public void addValidValues(String name, String value)
		{
			ParamFormat paramFormat = null;
			
			paramFormat = (ParamFormat) paramList.get(name);
			
			if (paramFormat==null)
			{
				System.out.println("WARNNING : Variable " + name + " Not Definde!");
				return;
			}
			
			paramFormat.addValidValues(value);
		}
		
		/**
		 * A key counts as global when getSubSetIndex gives -1. A non-numeric index such as HOST[x]
		 * makes Integer.parseInt throw NumberFormatException here, and the exception leaves
		 * load().
		 */
		private void loadGlobalProperties()
		{
			String keyName = null;
			
			Enumeration keys = this.keys();

			while (keys.hasMoreElements())
			{
				keyName = (String) keys.nextElement();
				if (getSubSetIndex(keyName)==-1)
				{
					globalProps.put(keyName, this.get(keyName));
				}
			}
		}
		
		/**
		 * Returns the highest index plus one, scanning every key. With HOST[0] and HOST[3] the
		 * result is 4, even though sets 1 and 2 have no keys. With no indexed keys it returns 0,
		 * and every check over sets then has nothing to loop through.
		 */
		public int getSubSetCount()
		{
			String keyName = null;
			
			Enumeration keys = this.keys();
			
			int currentIndex = -1;
			int maxIndex = -1;

			while (keys.hasMoreElements())
			{
				keyName = (String) keys.nextElement();
				
				currentIndex=getSubSetIndex(keyName);
				maxIndex = (currentIndex>maxIndex) ? currentIndex : maxIndex;
				
			}
			return maxIndex +1;
		}
		
		
		/**
		 * Builds the sets in index order, so each one lands at the position that matches its
		 * number.
		 */
		private void loadSubSetProperties()
		{
			int maxIndex = getSubSetCount(); 
			
			for (int i=0; i<maxIndex; i++)
			{
				loadSubSetProperties(i);
			}
		}
		
		/**
		 * Scans every key and keeps those whose index is setIndex. The first match creates the set
		 * as a copy of the globals.
		 */
		private void loadSubSetProperties(int setIndex)
		{
			String keyName = null;
			
			Enumeration keys = this.keys();
			
			int currentIndex = -1;
			
			SetupProperties props = null;

			while (keys.hasMoreElements())
			{
				keyName = (String) keys.nextElement();
				
				currentIndex = getSubSetIndex(keyName);
				if (currentIndex!=-1 && currentIndex==setIndex)
				{
					if (props == null)
					{
						props = new SetupProperties(globalProps);
					}
//					Do not add global properties to the sub sets
					if (!globalProps.containsKey(getSubSetParamName(keyName)))
					{
						// This line is only reached when the name has no global entry, so a global
						// value wins over an indexed one. With PORT=1 and PORT[0]=2, set 0 keeps
						// PORT=1.
						props.put(getSubSetParamName(keyName), this.getProperty(keyName));
					}
					
				}
			}
			// An index with no keys gets a set of the globals alone, as MultiConfig gives the
			// engine one for it, so set n stays at position n of subParamSet.
			subParamSet.addElement(props != null ? props : new SetupProperties(globalProps));
		}
		
		/**
		 * Cuts the key at its last '[', so "HOST[1]" gives "HOST". Spaces before the bracket stay
		 * part of the name. A key with no '[' makes substring throw
		 * StringIndexOutOfBoundsException.
		 */
		public static String getSubSetParamName(String parameter)
		{
			return parameter.substring(0,parameter.lastIndexOf('['));
		}

		/**
		 * Takes the trimmed text that StringManip.getBetween returns for the brackets. Blank text
		 * means a global key, so the result is -1. Otherwise the text is parsed, so "HOST[ 2 ]"
		 * gives 2.
		 */
		private static int getSubSetIndex(String parameter) 
		{
				String res = StringManip.getBetween(parameter, '[',']').trim();

				if (res.equals(""))
					return -1;
				else 
					return Integer.parseInt(res);
		}

		/**
		 * Only valid after load(). An index at or above the number of sets built throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public SetupProperties getSubSet(int index)
		{
			return (SetupProperties) subParamSet.elementAt(index);
		}
		
		private boolean doesExistInParamFormats(String parameter)
		{
			return (paramList.containsKey(parameter));
		}
		
		/**
		 * Records each value already seen in a Hashtable, and returns false as soon as one value
		 * appears a second time. The first set without the parameter ends the check with true.
		 */
		public boolean isUniqueInSubSets(String parameter)
		{
			Properties prop = null;
			Hashtable map  = new Hashtable();
			String curValue = null;
			
			for (int i=0; i<getSubSetCount(); i++)
			{
				prop = (Properties) getSubSet(i);
				curValue = prop.getProperty(parameter);
				
				if (curValue == null) return true; 
				
				if (map.containsKey(curValue))
				{
					return false;
				}
				else
				{
					map.put(curValue,"");
				}
			}
			return true;
		}

		/**
		 * A global key is copied into every set, so a required parameter given once without an
		 * index passes here.
		 */
		public boolean doesExistInSubSets(String parameter)
		{
			Properties prop = null;
			
			for (int i=0; i<getSubSetCount(); i++)
			{
				prop = (Properties) getSubSet(i);
				if (!prop.containsKey(parameter)) return false;
			}
			return true;
		}

		
		/**
		 * Collects, once each, the keys of any set that have no rule in paramList. Because the
		 * sets contain the globals, unindexed keys are checked too.
		 */
		public Vector validateUnknown()
		{
			Properties prop = null;
			Enumeration enumeration = null;
			String key = null;
			Vector res = new Vector();
			
			for (int i=0; i<getSubSetCount(); i++)
			{
				prop = (Properties) getSubSet(i);
				
				enumeration = prop.keys();
				
				while (enumeration.hasMoreElements())
				{
					key = (String) enumeration.nextElement();
					if (!doesExistInParamFormats(key) && !res.contains(key)) res.add(key);
				}
			}
			
			return res;
		}
		
		/**
		 * Lists the names of rules marked unique whose values repeat across the sets.
		 */
		public Vector validateUnique()
		{
			Enumeration enumeration = paramList.elements();
			ParamFormat curParam = null;
			Vector result = new Vector();
			
			while(enumeration.hasMoreElements())
			{
				curParam = (ParamFormat) enumeration.nextElement();
				
				if (curParam.paramUnique && !isUniqueInSubSets(curParam.paramName))
				{
					result.add(curParam.paramName);
				}
			}
			return result;
		}

		
		/**
		 * Flags a rule that does not allow sub values but appears with an index anywhere.
		 */
		public Vector validateAllowAsSub()
		{
			Enumeration enumeration = paramList.elements();
			ParamFormat curParam = null;
			Vector result = new Vector();
			
			while(enumeration.hasMoreElements())
			{
				curParam = (ParamFormat) enumeration.nextElement();
				
				if (!curParam.canBeSub && !isParamOnlyGlobal(curParam.paramName))
				{
					result.add(curParam.paramName);
				}
			}
			return result;

		}
		
		/**
		 * Lists the names of required rules that are missing from at least one set.
		 */
		public Vector validateRequired()
		{
			Enumeration enumeration = paramList.elements();
			ParamFormat curParam = null;
			Vector result = new Vector();
			
			while(enumeration.hasMoreElements())
			{
				curParam = (ParamFormat) enumeration.nextElement();
				
				if (curParam.required && !doesExistInSubSets(curParam.paramName))
				{
					result.add(curParam.paramName);
				}
			}
			return result;
		}
		
		
		/**
		 * Any exception counts as invalid, so null gives false as well as non-numbers. The value
		 * is trimmed first, so " 42 " is valid. A value outside the int range fails.
		 */
		public static boolean isValidInt(String parameter)
		{
			try
			{
				Integer.parseInt(parameter.trim());
			}
			catch (Exception e)
			{
				return false;
			}
			return true;
		}
		
		public static boolean isValidLong(String parameter)
		{
			try
			{
				Long.parseLong(parameter.trim());
			}
			catch (Exception e)
			{
				return false;
			}
			return true;
		}
		
		/**
		 * Looks the value up in both spelling lists without trimming it. Only a value in one of
		 * the lists passes.
		 */
		public static boolean isValidBoolean(String parameter)
		{
			if (containsIgnoreCase(posBooleanValues, parameter) || containsIgnoreCase(negBooleanValues, parameter) )
				return true;
			else
				return false;
		}
		
		
		/**
		 * Joins the values with ", ", so A, B and C give "A, B, C". Null gives an empty string.
		 */
		private String validValuesString(Vector validVals)
		{
			if (validVals==null) return "";
			
			String res="";
			
			for (int i=0; i<validVals.size(); i++)
			{
				if (i==validVals.size()-1)
				{
					res+=(String) validVals.get(i);
				}
				else
				{
					res+=(String) validVals.get(i) + ", ";
				}
			}
			
			return res;
		}
		
		/**
		 * Compares each set's value with the allowed list using exact, case-sensitive equality.
		 * The default is checked only when some set has a value, and result.contains keeps that
		 * message to one entry.
		 */
		public Vector validateValidValues()
		{
			Enumeration enumeration = paramList.elements();
			ParamFormat curParam = null;
			Vector result = new Vector();
			String paramValue = null;
			Properties prop = null;
			String str = null;
			
			while(enumeration.hasMoreElements())
			{
				curParam = (ParamFormat) enumeration.nextElement();
				
				if (curParam.validValues==null) continue;
				
				for (int i=0; i<getSubSetCount(); i++)
				{
					prop = (Properties) getSubSet(i);
					paramValue = prop.getProperty(curParam.paramName);
					if (paramValue!=null)
					{
						if (!curParam.validValues.contains(paramValue))
						{
							str= curParam.paramName + " In Set " + i +" Value is not valid : " + validValuesString(curParam.validValues);
							result.add(str);
						}
						
						if (curParam.defaultValue!=null && !curParam.validValues.contains(curParam.defaultValue))
						{
							str = curParam.paramName + " default value is not valid : " + validValuesString(curParam.validValues);
							if (!result.contains(str)) result.add(str);
						}
					}
					
				}
			}
			
			return result;
		}

		/**
		 * Looks up only the exact spelling name[i] on this object, for i below getSubSetCount(),
		 * so HOST[0] is found but HOST[ 0 ] is not.
		 */
		public boolean isParamOnlyGlobal(String param)
		{
			String res = null;
			
			for (int i=0; i<getSubSetCount(); i++)
			{
				res = this.getProperty(param + "[" + i + "]");
				if (res != null) return false;
			}
			
			return true;
		}
		
		/**
		 * Checks each rule's value in every set against its declared type. STRING, and a type code
		 * with no case here such as -1, are never checked.
		 */
		public Vector validateTypes()
		{
			Enumeration enumeration = paramList.elements();
			ParamFormat curParam = null;
			Vector result = new Vector();
			String paramValue = null;
			Properties prop = null;
			
			while(enumeration.hasMoreElements())
			{
				curParam = (ParamFormat) enumeration.nextElement();
				
				for (int i=0; i<getSubSetCount(); i++)
				{
					prop = (Properties) getSubSet(i);
					paramValue = prop.getProperty(curParam.paramName);
					if (paramValue != null)
					{
						switch (curParam.paramType)
						{
							case TYPE_STR:
								break;
							case TYPE_INT:
								if (!isValidInt(paramValue)) 
									result.add(curParam.paramName + " in set " + i + " must be an INTEGER or LONG");
								break;
							case TYPE_LONG:
								if (!isValidLong(paramValue)) 
									result.add(curParam.paramName + " in set " + i + " must be a LONG");
								break;
							case TYPE_BOOL:
								if (!isValidBoolean(paramValue)) 
									result.add(curParam.paramName + " in set " + i + " must be a BOOLEAN");
								break;
						}
					}
				}
			}
			
			return result;
		}
		
		/**
		 * Reads this object's own keys, not a sub set's. When neither a value nor a default exists
		 * it returns null. Otherwise getProperty falls back to the rule's default.
		 */
		public String getString(String param)
		{
			String val = this.getProperty(param);
			ParamFormat temp = (ParamFormat) paramList.get(param);
			
			// A param with no rule in paramList has no default, here and in the other
			// single-argument getters.
			if (temp==null) return val;
			if (val==null && temp.defaultValue==null)
			{
				return null;
			}
			
			return getString(param,temp.defaultValue);
		}
		
		
		public String getString(String param, String def)
		{
			return getProperty(param,def);
		}
		
		/**
		 * The default is parsed even when the key has a value, so a non-numeric default throws
		 * NumberFormatException. A rule with no default, or no rule at all, falls back to 0.
		 */
		public int getInteger(String param)
		{
			String val = this.getProperty(param);
			ParamFormat temp = (ParamFormat) paramList.get(param);
			
			if (temp==null) return getInteger(param, 0);
			if (val==null && temp.defaultValue==null)
			{
				return 0;
			}
			
			return getInteger(param, temp.defaultValue==null ? 0 : Integer.parseInt(temp.defaultValue.trim()));
		}

		
		/**
		 * A present value is trimmed and parsed, so " 7" gives 7. Any other text throws
		 * NumberFormatException.
		 */
		public int getInteger(String param, int def)
		{
			String val = this.getProperty(param);
			
			if (val==null) return def;
			else
				return Integer.parseInt(val.trim());
		}
		
		
		
		/**
		 * Follows the same steps as getInteger(String), with long parsing and 0L as the fallback.
		 */
		public long getLong(String param)
		{
			String val = this.getProperty(param);
			ParamFormat temp = (ParamFormat) paramList.get(param);

			if (temp==null) return getLong(param, 0L);
			if (val==null && temp.defaultValue==null)
			{
					return (long) 0;
			}
					
			return getLong(param, temp.defaultValue==null ? 0L : Long.parseLong(temp.defaultValue.trim()));
		}

		public long getLong(String param, long def)
		{
			String val = this.getProperty(param);
			
			if (val==null) return def;
			else
				return Long.parseLong(val.trim());
		}
		
		/**
		 * Trims the value and returns true only for a spelling in the positive list. Any other
		 * text, such as "maybe", gives false. A null value throws NullPointerException from
		 * trim().
		 */
		public static boolean convertToBoolean(String val)
		{
			val = val.trim();
			
			if (containsIgnoreCase(posBooleanValues, val)) return true;
			else return false;
		}


		
		/**
		 * Falls back to false when there is no rule, no value and no default. Otherwise the
		 * default is converted with convertToBoolean.
		 */
		public boolean getBoolean(String param)
		{
			String val = this.getProperty(param);
			ParamFormat temp = (ParamFormat) paramList.get(param);

			if (temp==null) return getBoolean(param, false);
			if (val==null && temp.defaultValue==null)
			{
					return false;
			}
					
			return getBoolean(param, temp.defaultValue!=null && convertToBoolean(temp.defaultValue.trim()));
		}

		public boolean getBoolean(String param, boolean def)
		{
			String val = this.getProperty(param);
			
			if (val==null) return def;
			else
				return convertToBoolean(val);
		}
		
		
		
		/**
		 * Joins the results of every check into one list, one message per problem, each with a
		 * prefix that names its check. An empty list means no check found a problem.
		 */
		public Vector validate()
		{
			Vector mainVec = new Vector();
			
			Vector vec = validateRequired();
			
			for (int i=0; i<vec.size(); i++)
			{
				mainVec.add("REQUIRED PARAM : " +(String)vec.elementAt(i));
			}

			vec = validateUnknown();
			
			for (int i=0; i<vec.size(); i++)
			{
				mainVec.add("PARAM UNKNOWN : " +(String)vec.elementAt(i));
			}

			vec = validateUnique();
			
			for (int i=0; i<vec.size(); i++)
			{
				mainVec.add("PARAM MUST BE UNIQUE : " +(String)vec.elementAt(i));
			}

			vec = validateTypes();
			
			for (int i=0; i<vec.size(); i++)
			{
				mainVec.add("PARAM TYPE : " +(String)vec.elementAt(i));
			}

			vec = validateValidValues();
			
			for (int i=0; i<vec.size(); i++)
			{
				mainVec.add("INVALID VALUE : " +(String)vec.elementAt(i));
			}

			vec = validateAllowAsSub();
			
			for (int i=0; i<vec.size(); i++)
			{
				mainVec.add("PARAM NOT ALLOWED AS SUB : " +(String)vec.elementAt(i));
			}
			return mainVec;
		}
		
		private String convertParamType(int type)
		{
			switch (type)
			{
				case TYPE_STR:
					return "STRING";
				case TYPE_INT:
					return "INTEGER";
				case TYPE_LONG:
					return "LONG";
				case TYPE_BOOL:
					return "BOOLEAN";
				default:
					return "";
			}
		}

		/**
		 * Matches type names without regard to case. An unknown name gives -1, which validateTypes
		 * never checks.
		 */
		private int convertParamType(String type)
		{
			if (type.equalsIgnoreCase("STRING")) return TYPE_STR;
			if (type.equalsIgnoreCase("INTEGER")) return TYPE_INT;
			if (type.equalsIgnoreCase("LONG")) return TYPE_LONG;
			if (type.equalsIgnoreCase("BOOLEAN")) return TYPE_BOOL;
			return -1;
		}

		
		
		/**
		 * Each key of set 1 names a rule, and its value is a comma-separated list of allowed
		 * values. StringTokenizer drops empty tokens, so "A,,B" stores two values.
		 */
		private void loadValidValues(SetupProperties props)
		{
			String varName = null;
			String value = null;
			String validValue = null;
			
			Enumeration enumeration = props.keys();
			
			while (enumeration.hasMoreElements())
			{
				varName = (String) enumeration.nextElement();
				value = props.getString(varName,"");
				
				// Tokens are trimmed, so "A, B" stores "B".
				StringTokenizer st = new StringTokenizer(value,",");
				
				while (st.hasMoreElements())
				{
					validValue = st.nextToken().trim();
					addValidValues(varName, validValue);
				}
			}
		}
		
		/**
		 * Each value must split into five or six comma tokens: description, type, required,
		 * allow-sub, unique and an optional default. A description therefore cannot contain a
		 * comma. A flag spelled any other way than a positive spelling reads as false.
		 */
		private void loadValidationRules(SetupProperties props)
		throws Exception
		{
			String varName = null;
			String value = null;
			
			String varDescr = null;
			int varType = -1;
			boolean varReq = false;
			boolean varAllowAsSub = false;
			boolean varUnique = false;
			String defValue = null;
			
			ParamFormat temp = null;

			Enumeration enumeration = props.keys();
			
			while (enumeration.hasMoreElements())
			{
				varName = (String) enumeration.nextElement();
				value = props.getString(varName,"");
				
				StringTokenizer st = new StringTokenizer(value,",");
				
				if (st.countTokens() != 5 && st.countTokens() != 6)
					throw new Exception("Wrong number of tokens in Validation file: " + varName);
				
				varDescr = st.nextToken().trim();
				varType = convertParamType(st.nextToken().trim());
				varReq = convertToBoolean(st.nextToken().trim());
				varAllowAsSub = convertToBoolean(st.nextToken().trim());
				varUnique = convertToBoolean(st.nextToken().trim());
				
				if (st.hasMoreElements())
					defValue = st.nextToken().trim();
					
				temp = new ParamFormat(varName, varDescr, varType, varReq, varAllowAsSub, varUnique, defValue);
				
				addParam(varName, temp);
				
				// Clears the default so that a rule with only five tokens does not inherit the
				// previous rule's default.
				defValue = null;
			}
			
		}
		
		/**
		 * The rules file is read with load(), so its rules must be indexed, for example NAME[0],
		 * for set 0. The sets copy that file's globals, so any unindexed key there is read as a
		 * rule too.
		 */
		public void loadValidationFile(String fileName)
		throws Exception
		{
			SetupProperties props = null;
			SetupProperties valFile = new SetupProperties();
			
			valFile.load(fileName);

			if (valFile.getSubSetCount()==0)
				throw new Exception("Invalid Validation File");
			
			//Load validation rules
			
			props = valFile.getSubSet(0);
			loadValidationRules(props);
			
			//Load valid values
			if (valFile.getSubSetCount()==2)
			{
				props = valFile.getSubSet(1);
				loadValidValues(props);
			}
		}

		
		/**
		 * Expects the configuration file as the first argument and the rules file as the second.
		 * It prints each validation message, then one sample value.
		 */
		public static void main(String[] argv)
		throws Exception
		{
			SetupProperties test = new SetupProperties();
			test.load(argv[0]);
			test.loadValidationFile(argv[1]);
			Vector vec = test.validate();
			
			for (int i=0; i<vec.size(); i++)
			{
				System.out.println((String)vec.elementAt(i));
			}
			System.out.println("VAR 4 = " + test.getString("ENC_FILE_NAME"));
		}
	}
