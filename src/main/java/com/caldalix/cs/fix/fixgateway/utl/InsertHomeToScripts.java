/*
 * Rewrites shell or batch scripts so that the line assigning a named variable sets it to the
 * parent of the working directory. main reads the mode and the variable name from the first two
 * arguments. It passes each later argument, as a file path, to doInsert, which reads the whole
 * file and writes it back.
 */
package com.caldalix.cs.fix.fixgateway.utl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class InsertHomeToScripts {
    
    public static void main( String[]args ) throws Exception {
	try {
	    File current = new File( "." );
	    current = current.getCanonicalFile();
	    String HomeParmValue = current.getParentFile().toString();
	    // Only "nt", in any case, selects batch syntax; any other value gives the plain form.
	    boolean isNT = args[0].equalsIgnoreCase("nt");
	    String HomeParmName = args[1];
	    int i;
	    for( i=2; i < args.length; ++i ) {
		doInsert( args[i], HomeParmName, HomeParmValue, isNT );
	    }
	} catch( ArrayIndexOutOfBoundsException e ) {
	    System.out.println("The program should get at least 2 argument:\nHome parameter name\nHome parameter values\nList of files");
	}
    }// main
    
    public static void doInsert( String fileName, String HomeParmName, String HomeParmValue, boolean isNT ) throws Exception {
	String newLine = "\n";
	BufferedReader br = new BufferedReader( new FileReader( fileName ) );
	if( isNT ) {
	    HomeParmName = "SET "+HomeParmName;
	    newLine = "\r"+newLine;
	}
	String currentLine = br.readLine();
	String text="";
	while( currentLine != null ) {
	    // The match is a case-insensitive prefix test on the whole line. Example: with name HOME
	    // and value /opt, the line "home=old" becomes HOME="/opt", and in nt mode "set HOME=x"
	    // becomes SET HOME="/opt". Every line loses its original terminator and is rewritten with
	    // newLine.
	    if( currentLine.toUpperCase().startsWith( HomeParmName.toUpperCase() ) ) {
		text+=HomeParmName+"="+"\""+HomeParmValue+"\""+newLine;
	    } else {
		text+=(currentLine+newLine);
	    }
	    currentLine = br.readLine();
	}
	BufferedWriter bw = new BufferedWriter( new FileWriter( fileName ));
	bw.write( text );
	bw.close();
    }
}// InsertHomeToScripts
