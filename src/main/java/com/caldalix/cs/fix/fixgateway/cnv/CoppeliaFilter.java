/*
 * Turns a Coppelia gateway setup file, held in the inherited fileLines, into values in the shared
 * sourceValues map for FIXFilter.translate. parseHeaderLines stores global settings from lines of
 * exactly two space-separated tokens, rewriting some values into engine terms, and
 * parseDetailLines turns each semicolon-separated line into one indexed session set. run calls the
 * header pass first because the detail pass reads the CONNECT value that the header pass stores.
 */
package com.caldalix.cs.fix.fixgateway.cnv;

import com.caldalix.cs.fix.fixgateway.utl.SetupFile;

import java.util.StringTokenizer;

public class CoppeliaFilter extends FIXFilter implements FIXConfigFilter
{

	/**
	 * Parse Header Lines
	 */
	public void parseHeaderLines()
	{
		StringTokenizer st = null;
		String line = null;
		String firstToken = null;
		String secToken = null;
		System.out.println("Parsing Header Lines.....");
		
		for (int i=0; i < fileLines.size(); i++)
		{
			line = (String) fileLines.elementAt(i);
			if (!line.startsWith("#") && !line.trim().equals(""))
			{
				st = new StringTokenizer(line," ");
				firstToken = st.nextToken();
				// The description is everything after the first space, so "DESCRIPTION Buy side
				// links" gives "Buy side links".
				if (firstToken.equals("DESCRIPTION"))
					configDescr = line.substring(line.indexOf(" ")).trim();
				else
				{
					st = new StringTokenizer(line, " ");
					// LOG_HEARTBEAT ON (case-sensitive) becomes level "3" and anything else
					// becomes "2"; CHECK_REMOTE ON in any case becomes REAL_TIME; other keys are
					// copied unchanged.
					if (st.countTokens() == 2) {
						firstToken = st.nextToken();
						secToken = st.nextToken();
						if (firstToken.equals("LOG_HEARTBEAT"))
							if (secToken.equals("ON"))
								sourceValues.set(firstToken,"3");
							else
								sourceValues.set(firstToken,"2");
						else if (firstToken.equals("CHECK_REMOTE"))
							if (secToken.equalsIgnoreCase("ON"))
								sourceValues.set(firstToken, "REAL_TIME");
							else
							    sourceValues.set(firstToken, "STORE_AND_FORWARD");
						else if (firstToken.equals("CONNECT"))
						{
							// SERVER in any case makes this end a TCP server that does not
							// initiate logon; any other value makes it a client that does.
							if (secToken.equalsIgnoreCase("SERVER"))
							{
								secToken = "TCPServer";
								sourceValues.set(firstToken, secToken);
								sourceValues.set("LOGON_INITIATOR", "N");
							}
							else
							{
								secToken = "TCPClient";
								sourceValues.set(firstToken, secToken);
								sourceValues.set("LOGON_INITIATOR", "Y");								
							}
						}
						else
							sourceValues.set(firstToken, secToken);
					}
				}
			}
		}
	}
	
	public String parseVersion(String version)
	{
		String result = "";
		
		// Uses the first two characters as major and minor, so "42" gives "FIX.4.2"; the input
		// needs at least two characters.
		result = "FIX." + version.charAt(0) + "." + version.charAt(1);	
		return result;
	}
	
	public void parseDetailLines()
	{
		StringTokenizer st = null;
		String line = null;
		String token = null;
		int counter = 1;
		
		for (int i=0; i < fileLines.size(); i++)
		{
			line = (String) fileLines.elementAt(i);
			if (!line.startsWith("#") && !line.trim().equals(""))
			{
				st = new StringTokenizer(line, ";");
				// A first field of TRADER_IDS is skipped. Other records supply eleven fields in a
				// fixed order, stored under the current set index until incrementSet advances it.
				if (st.countTokens() >= 2)
				{
					token = st.nextToken();
					if (!token.equals("TRADER_IDS"))
					{
						sourceValues.setSub("ID", token.trim());
						sourceValues.setSub("TargetCompID", st.nextToken().trim());
						sourceValues.setSub("SenderCompID", st.nextToken().trim());
						sourceValues.setSub("SenderSubID", st.nextToken().trim());
						
						// The host field is keyed Host_SERVER or Host_CLIENT according to the
						// CONNECT mode stored by the header pass.
						if (sourceValues.get("CONNECT").equals("TCPServer"))
							sourceValues.setSub("Host_SERVER", st.nextToken().trim());
						else
							sourceValues.setSub("Host_CLIENT", st.nextToken().trim());
						
						sourceValues.setSub("Port", st.nextToken().trim());
						sourceValues.setSub("Description", st.nextToken().trim());
						sourceValues.setSub("Contact", st.nextToken().trim());
						sourceValues.setSub("Heart Beat", st.nextToken().trim());
						sourceValues.setSub("Encrption Type", st.nextToken().trim());
						sourceValues.setSub("Version", parseVersion(st.nextToken().trim()));
						
						sourceValues.incrementSet();

						System.out.println("Generating Config Set " + counter++);
					}
				}
			}
		}
	}
	
	public void run()
	{
		parseHeaderLines();
		parseDetailLines();
	}
	
	public static void main(String argv[])
	{
		CoppeliaFilter cf = new CoppeliaFilter();
		SetupFile sf = new SetupFile();
		
		try
		{
			sf.load("t:\\CoppeliaMapping.cfg");		
			cf.loadDefault("t:\\CoppeliaDefaults.cfg");
			cf.loadFile("t:\\buy.dat");
			cf.run();
			FilterUtils.saveSortedProperties("t:\\test.txt",cf.translate(sf), cf.getDescr());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
	}
}
