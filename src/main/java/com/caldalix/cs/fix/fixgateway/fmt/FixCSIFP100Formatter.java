/*
 * Supplies the CSIFP.1.0.0 formatter as one lazily created shared instance and decides which
 * message types count as application messages. The types are read line by line from
 * csifpmsgtype.cfg in the working directory. A line starting with '@' pulls in the types listed in
 * the named file. If the config file cannot be opened, the built-in table is used instead.
 */
package com.caldalix.cs.fix.fixgateway.fmt;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Vector;

public class FixCSIFP100Formatter extends Fix42Formatter {

	/**
	 * Fallback list, returned as is when the config file cannot be opened.
	 */
	private static final String[] applicationMsgTypesCSifp100 = {
			"6",
			"7",
			"8",
			"9",
			"B",
			"C",
			"D",
			"E",
			"F",
			"G",
			"H",
			"J",
			"K",
			"L",
			"M",
			"N",
			"P",
			"Q",
			"R",
			"S",
			"T",
			"V",
			"W",
			"X",
			"Y",
			"Z",
			"a",
			"b",
			"c",
			"d",
			"e",
			"f",
			"g",
			"h",
			"i",
			"j",
			"k",
			"l",
			"m",
			"U001",
			"U002",
			"U003",
			"U004",
			"U005",
			"U006",
			"U007",
			"U008",
			"U009",
			"U010",
			"U011",
			"U012",
			"U013",
			"U014",
			"U015",
			"U016",
			"U017",
			"U018",
			"U019",
			"U020",
			"U021",
			"U022",
			"U023",
			"U024",
			"U025",
			"U026"
	};

	private static FixFormatter instance = null;

	public static FixFormatter getInstance() {
		if (instance == null)
			instance = new FixCSIFP100Formatter();
		return instance;
	}

	/**
	 * Avoid direct instantiation; use getInstance().
	 */
	protected FixCSIFP100Formatter() {
	}

	public String getFixVersion() {
		return "CSIFP.1.0.0";
	}

	public String[] getApplicationMsgTypes() {
		try {
			Vector retval = new Vector();

			String msgType;
			RandomAccessFile fin=new RandomAccessFile("csifpmsgtype.cfg","r");

			try
			{
				fin.seek(0);
				// The loop has no exit test: it ends when readLine returns null at end of file or
				// an empty line makes charAt(0) throw, and the catch below swallows that, keeping
				// the types read so far.
				while (true) {
					msgType = fin.readLine().trim();
					// Character code 64 is '@', which marks an include line.
					if (msgType.charAt(0)==64) {
						RecursiveReadfile(msgType.substring(1), retval);
					}
					else {
						retval.insertElementAt(msgType, retval.size());
					}
				}
			}
			catch (Exception e)
			{}
			finally
			{
				try
				{
					fin.close();
				}
				catch (Exception e)
				{}
			}

			String[] retArray = new String[retval.size()];
			for (int i = 0; i < retval.size(); i++) {
				retArray[i] = (String)retval.get(i);
			}
			return retArray;
		}
		catch (FileNotFoundException e)
		{
			return applicationMsgTypesCSifp100;
		}
	}

	/**
	 * Adds the message types of an included file to retval, read by loadMsgTypeFile; a missing
	 * file adds nothing.
	 */
	private void RecursiveReadfile(String fileName, Vector retval) {
		ArrayList<String> msgTypes = new ArrayList<String>();
		loadMsgTypeFile(fileName, msgTypes);
		retval.addAll(msgTypes);
	}
}
