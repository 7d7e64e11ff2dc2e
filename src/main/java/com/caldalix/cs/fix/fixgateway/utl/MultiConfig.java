/*
 * Reads and compares Properties that hold several numbered configuration sets. A key such as
 * "host[1]" belongs to set 1, and a key without brackets is shared by every set. getConfigCount
 * finds the number of sets from the highest index, getConfigSet extracts one set with the brackets
 * stripped, and the prefix helpers rename, filter or bulk-assign keys. The comparison methods work
 * on clones, so the caller's Properties are left unchanged.
 */
package com.caldalix.cs.fix.fixgateway.utl;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class MultiConfig {


    /**
     * Reports whether the two Properties differ once the listed keys are ignored on both sides; a
     * listed key that is absent from either side is simply skipped.
     */
    public static boolean isDifferentByToRemoveList(List toRemove, Properties oldProperties, Properties newProperties) {
	Hashtable oldP = (Hashtable)oldProperties.clone();
	Hashtable newP = (Hashtable)newProperties.clone();
	String key;
	Iterator iter = toRemove.iterator();
	while(iter.hasNext()) {
	    key = (String)iter.next();
	    oldP.remove(key);
	    newP.remove(key);
	}
	return !oldP.equals(newP);
    }

    /**
     * With isRemovePref true, keys starting with prefix are ignored; with false, only those keys
     * are compared. Keys are read from the originals and removed from the clones, so no loop
     * changes the map it iterates.
     */
    public static boolean isDifferentByPrefix(String prefix, boolean isRemovePref, Properties oldProperties, Properties newProperties) {
	Hashtable oldP = (Hashtable)oldProperties.clone();
	Hashtable newP = (Hashtable)newProperties.clone();
	String key;
	Iterator oldIter = oldProperties.keySet().iterator();
	while(oldIter.hasNext()) {
	    key = (String)oldIter.next();
	    if (isRemovePref) {
		if (key.startsWith(prefix)) {
		    oldP.remove(key);
		}
	    } else {
		if (!key.startsWith(prefix)) {
		    oldP.remove(key);
		}
	    }
	}
	Iterator newIter = newProperties.keySet().iterator();
	while(newIter.hasNext()) {
	    key = (String)newIter.next();
	    if (isRemovePref) {
		if (key.startsWith(prefix)) {
		    newP.remove(key);
		}
	    } else {
		if (!key.startsWith(prefix)) {
		    newP.remove(key);
		}
	    }
	}
	return !oldP.equals(newP);
    }

    /**
     * return the number of sets in the hashtable
     * for example if the hastable contains:
     * ("SINGLE_KEY", "attribute 1"),
     * ("key[0]", "boo"),
     * ("key[1]", "foo"),
     * then this function will return 2
     * if the hashtable contains:
     * ("key[10]", "foo")
     * then this function will return 11
     * if it contains no indexed key, this function returns 1 (one set)
     *
     * This method will not place Keys called "name[]name", this requires fixing
     *
     * @return an <code>int</code> value
     */
    public static int getConfigCount(Properties props) {
        if (props == null) {
            return 0;
        }

        String key = null;
        String strIndex = null;
        // 0 when no indexed key is found, so a plain file counts as one set.
        int maxIndex = 0;
        Enumeration keys = props.keys();

        while (keys.hasMoreElements()) {
            key = (String)keys.nextElement();
            strIndex = getIndex(key);
            // An empty index marks a shared key, and a non-numeric index throws
            // NumberFormatException. Example: keys "a", "b[2]" and "c[0]" give maxIndex 2 and a
            // count of 3.
            if ( !strIndex.equals("") ) {
                maxIndex =
                    (Integer.parseInt(strIndex) > maxIndex)
                    ? Integer.parseInt(strIndex)
                    : maxIndex;
            }
        }
        return maxIndex+1;
    }


    public static Properties getConfigSet(int configId, Properties props) {
        String key = null;
        String tempKey = null;
        String strIndex = null;

        Properties returnProps = new Properties();
        Enumeration keys = props.keys();

        while (keys.hasMoreElements()) {
            key = (String)keys.nextElement();
            strIndex = getIndex(key);
            if (strIndex.equals("")) {
                // A plain key is put only if absent, but the indexed key is always put. So with
                // both "host" and "host[0]" present, set 0 gets the indexed value whatever order
                // the keys arrive in.
                if (returnProps.get(key) == null) {
                    returnProps.put(key, props.get(key));
                }
            } else {
                if (Integer.parseInt(strIndex) == configId) {
                    tempKey = getName(key);
                    returnProps.put(tempKey, props.get(key));
                }
            }
        }
        return returnProps;
    }

    private static String getIndex(String key) {
        return StringManip.getBetween(key, '[', ']').trim();
    }

    /**
     * Drops the bracketed index: "port[1]" becomes "port", and "a[2].b" becomes "a.b".
     */
    private static String getName(String key) {
        return key.substring(0, key.indexOf('[')) + key.substring(key.indexOf(']') + 1);
    }

    public static Properties removePrefix(Properties prop, String fieldPrefix) {
        return replacePrefix(prop, fieldPrefix, "");
    }

    public static Properties replacePrefix(Properties prop, String fieldPrefix, String replacement) {
        Properties newProp = new Properties();

        Enumeration FULL_LIST = prop.propertyNames();
        int LENGTH = 0;

        while ( FULL_LIST.hasMoreElements() ) {
            String prefixedProperty = (String)FULL_LIST.nextElement();

            // Prefixed keys are renamed and always overwrite, while unprefixed keys are copied
            // only if not already present, so a renamed key beats a plain key of the same name.
            // Example: prefix "X_", replacement "", and keys "X_port"=1 and "port"=2 yield port=1.
            // propertyNames also lists keys from the defaults.
            if (prefixedProperty.startsWith(fieldPrefix)) {
                LENGTH = fieldPrefix.length();
                String propertyName = replacement
                    + prefixedProperty.substring(LENGTH,
                                                 prefixedProperty.length());
                newProp.setProperty(propertyName, prop.getProperty(prefixedProperty));
            }
            else if (!newProp.containsKey(prefixedProperty)) {
                newProp.setProperty(prefixedProperty, prop.getProperty(prefixedProperty));
            }
        }
        return newProp;
    }


    public static void setAll(Properties prop, String propPrefix, String propValue) {
	Enumeration i = prop.propertyNames();
	String next;
	while (i.hasMoreElements()) {
	    next = (String)i.nextElement();
	    // Changes prop in place; keys that do not start with propPrefix keep their values.
	    if (next.startsWith(propPrefix)) {
		prop.setProperty(next, propValue);
	    }
	}
    }

    //-------------For Debugging --------------------------

    /**
     * main
     */
    public static void main(String args[]) {
        // Takes a properties file path, then prints the set count and lists set 0.
        if (args.length < 1) {
            System.out.println(
                "Usage:> java com.caldalix.cs.fix.fixgateway.utl.MultiConfig <propertiesFile> ");
            System.exit(0);
        }

        try {
            Properties props = new Properties();
            props.load(new FileInputStream(args[0]));
            System.out.println(getConfigCount(props));
            props = getConfigSet(0, props);
            props.list(System.out);
        } catch (IOException e) {
            System.out.println("File not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

} // MultiConfig
