package com.caldalix.cs.fix.fixgateway.gnrl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.StringTokenizer;

/** 
 * This class is used to transfer version information for the FIX Engine. 
 */
public final class Info {
	static int date = 20050930;
	static int uptime = 60000;		//how many hours the licence will work, for demo says 720
	static int limit = 2000;		//max connections number
	static int revision = 76576;
	static String status = "";
	static String key = "<LICENSE_KEY>";

	/** Displays the command line options */
	public static String usage = "Usage: FIXEngine <config-file>";

	/** Displays the contact details */
	public static String [] contact = {
			"For further information, please contact Acme Gateway Solutions:",
			"WEB            : http://www.acmegateway.example"};

	/** Displays the credits */
	public static String [] credits = {
		"===========================",
		"FIX Engine development team",
		"===========================",
		"Developer One",
		"Developer Two",
		"Developer Three",
		"Developer Four",
		"Developer Five",
		"Developer Six",
		"Developer Seven",
		"Developer Eight",
		"Developer Nine",
		"Developer Ten",
		"Developer Eleven",
		"Developer Twelve",
		"Developer Thirteen",
		"Developer Fourteen"
	};
	
	static {
		try{
			// Searches each classpath entry in order for the file; the first directory that
			// contains it is used.
			StringTokenizer pathToken = 
				new StringTokenizer(System.getProperty("java.class.path"), 
				System.getProperty("path.separator"));
		
			String lsFile = "FIX_License.key";
			BufferedReader reader = null;

			while(pathToken.hasMoreElements()){
				String path = pathToken.nextToken();

				String filePath = new StringBuilder(path).
							append(System.getProperty("file.separator")).
							append(lsFile).toString();
	
				File fl = new File(filePath);
	
				if(!fl.exists()) continue;

				reader =
					new BufferedReader(new FileReader(fl));
				break;
			}
			if(reader == null) throw new FileNotFoundException(new StringBuilder(lsFile).append(" file not found.").toString());

			String line = reader.readLine();
			// Expects a single line of '-'-separated parts in the order type, connection limit,
			// date, key. A missing part makes nextToken throw.
			StringTokenizer st = new StringTokenizer(line, "-");
			String type = st.nextToken();
			limit = Integer.parseInt(st.nextToken());
			date = Integer.parseInt(st.nextToken());
			key = st.nextToken();
			
			// The type letter alone decides the uptime, case-insensitively; any letter other than
			// P or D is rejected.
			if (type.equalsIgnoreCase("P")) {
				uptime = 60000;
			}
			else if (type.equalsIgnoreCase("D")) {
				uptime = 720;//30 days in hours
			}
			else{ 
				throw new Exception("License type is invalid. ");
			}
		}
		catch (SecurityException se) {
			status = se.getMessage();
		}
		catch (FileNotFoundException fne) {
			status = fne.getMessage();
		}
		catch (Exception e) {
			status = e.getMessage();
		}
	}

	/** 
	 * Returns the version date of the FIX Gateway. 
	 */

	public static int getDt() {
		return date;
	}
	
	/** 
	 * Returns the uptime (in hours) of the FIX Gateway. 
	 */
	
	public static int getUp() {
		return uptime;
	}
	
	/** 
	 * Returns the maximum number of connections. 
	 */
	
	public static int getFx() {
		return limit;
	}

	/** 
	 * Returns the revision number of the FIX Gateway. 
	 */

	public static int getRn() {
		return revision;
	}
	
	/** 
	 * Returns the startup status of the FIX Gateway. 
	 */
	
	public static String getSt() {
		return status;
	}

	/** returns key */
	public static String getKy() {
		return key;
	}
}
