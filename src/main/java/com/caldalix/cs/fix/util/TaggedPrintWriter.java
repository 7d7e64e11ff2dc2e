/*
 * Wraps a Writer so that each println(String) line gets the tag in front; print calls go out
 * without the tag.
 */
package com.caldalix.cs.fix.util;

import java.io.PrintWriter;
import java.io.Writer;

public class TaggedPrintWriter extends PrintWriter {

	private String tag = null;

	public TaggedPrintWriter( String tag,
			Writer writer ) {
		super( writer );
		this.tag = tag;
	}

	public TaggedPrintWriter( String tag,
			Writer writer,
			boolean autoFlush ) {
		super( writer, autoFlush );
		this.tag = tag;
	}

	@Override
	public void println( String line ) {
		// A null tag is printed as the text null before the line.
		super.println( tag + line );
	}
}
