package com.caldalix.cs.fix.util;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * The class is extension of {@link Properties} and it will make possible to save
 * set of properties into files.
 */
public class SetupFile extends Properties {
	private static final long serialVersionUID = 1L;
	private String fileName = null;
	
	/**
	 * Constructs new SetupFile object. Use <code>load(fileName)</code> or <code>save(fileName)</code> to set the file name.
	 */
	public SetupFile() {
	}
	
	/**
	 * Constructs SetupFile object with specific file name.
	 * @param fileName the name of the file to operate on
	 */
	public SetupFile(String fileName) {
            this();
            this.fileName = fileName;
	}

        public void load( String fileName ) throws IOException{
            // try-with-resources closes the stream even when parsing throws, and the file name is
            // only remembered after a successful load.
            try (FileInputStream in = new FileInputStream( fileName )) {
                this.load( in );
            }
            this.fileName = fileName;
        }
        public void load() throws IOException{
            this.load( fileName );
        }
        
        public void save( String fileName ) throws IOException{
            // An existing file is truncated before anything is written, so a failure part way
            // through leaves it incomplete.
            PrintWriter out = new PrintWriter(new FileWriter(fileName));
            // list() starts with a header line, and the leading # turns that header into a comment
            // that load() skips.
            out.print("#");
            // list() shortens values longer than 40 characters, so saving long values does not
            // survive a reload intact.
            this.list(out);
            out.close();
            this.fileName = fileName;
        }
        
        public void save() throws IOException{
            // With the no-argument constructor and no earlier load or save, fileName is null and
            // the FileWriter cannot open it.
            this.save( fileName );
        }
        
        /**
         * This method will get the integer value of a property.
         * @param key the property key
         * @return the integer value of <code>key</code>
         */
	 public int getPropertyI(String key){
		// A missing key gives null, and a null or non-numeric value throws NumberFormatException.
		return (Integer.valueOf(getProperty(key))).intValue();
	}
	
	/**
	 * Based on a key and a default value, returns the integer value of the property.
	 * @param key The property key.
 	 * @param defaultValue Default value in case <code>key</code> is not found.
	 * @return the integer value of <code>key</code>, or <code>defaultValue</code>
	 */
	
	public int getPropertyI(String key, int defaultValue){
		String value = getProperty(key);
		if (value==null)
			return defaultValue;
		else
			return Integer.valueOf(value).intValue();
	}
	
	/**
	 * Sets the property indicated by the key parameter to an integer value,
	 * stored as its string form.
	 * @param key The property key.
	 * @param value New integer value of <code>key</code>.
	 * @return Previous value of <code>key</code>.
	 */
	public Object put( String key, int value ){
		return put(key, String.valueOf(value));
	}

}
