/*
 * Sends print(String) and println(String) calls to a PrintWriter, putting a fixed tag in front of
 * each string so every line shows where it came from.
 */
package com.caldalix.cs.fix.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

class TaggedPrintStream extends PrintStream {

	private PrintWriter printWriter = null;
	private String tag = null;
	private static ByteArrayOutputStream dummy = new ByteArrayOutputStream( 1 );

	public TaggedPrintStream( PrintWriter printWriter,
			String tag ) {
		// PrintStream needs an output stream; output that bypasses the two overrides ends up in
		// dummy, one static buffer that every instance shares.
		super( dummy );
		this.printWriter = printWriter;
		this.tag = tag;
	}

	@Override
	public void println( String line ) {
		printWriter.println( tag + line );
	}

	@Override
	public void print( String line ) {
		printWriter.print( tag + line );
	}

}
