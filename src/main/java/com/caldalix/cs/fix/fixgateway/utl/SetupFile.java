package com.caldalix.cs.fix.fixgateway.utl;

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

	/**
	 * Constructs SetupFile object holding a copy of the given properties.
	 * @param props the properties to copy
	 */
	public SetupFile(Properties props) {
		putAll(props);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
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
            // store() writes each value in full and escaped, so load() reads back the same values.
            this.store(out, null);
            out.close();
            this.fileName = fileName;
        }
        
        /**
         * Saves a copy under another name; the remembered file name stays as it was.
         */
        public void saveAs( String fileName ) throws IOException{
            String name = this.fileName;
            this.save( fileName );
            this.fileName = name;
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

	public long getPropertyL(String key, long defaultValue){
		String value = getProperty(key);
		if (value==null)
			return defaultValue;
		else
			return Long.parseLong(value);
	}

	public void setPropertyL(String key, long value){
		setProperty(key, String.valueOf(value));
	}

	/**
	 * Y, YES, T and TRUE (in any case) are true; any other value is false.
	 * @param key The property key.
	 * @param defaultValue Default value in case <code>key</code> is not found.
	 */
	public boolean getPropertyBool(String key, boolean defaultValue){
		String value = getProperty(key);
		if (value==null)
			return defaultValue;
		value = value.trim();
		return value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("YES")
			|| value.equalsIgnoreCase("T") || value.equalsIgnoreCase("TRUE");
	}

	public boolean getPropertyBool(String key){
		return getPropertyBool(key, false);
	}

	public void setPropertyBool(String key, boolean value){
		setProperty(key, value ? "Y" : "N");
	}

}
