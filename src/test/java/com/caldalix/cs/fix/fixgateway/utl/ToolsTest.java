/*
 * Runs the command-line mains of small utility classes on files written into a JUnit temporary
 * folder, then checks the rewritten files, the captured standard output or the resulting object
 * state. The file helper writes fixture text as ISO-8859-1 bytes, and validate swaps System.out
 * for a buffer around SetupProperties.main. Files are read back through LoopbackPair.read.
 */
package com.caldalix.cs.fix.fixgateway.utl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldalix.cs.fix.fixgateway.api.LoopbackPair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The small tools' mains on input made for them.
 */
public class ToolsTest {

	/**
	 * Each test gets a fresh folder that is deleted afterwards, so fixture names such as env.bat
	 * can repeat across tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		// ISO-8859-1 writes one byte per character, so byte offsets in the FileManip test equal
		// character positions.
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	@Test
	public void insertHomeRewritesTheHomeLine() throws Exception {
		File bat = file("env.bat", "@echo off\nset fix_home=c:\\old\n");
		File sh = file("env.sh", "FIX_HOME=/old\nexport FIX_HOME\n");
		InsertHomeToScripts.main(new String[] {"nt", "FIX_HOME", bat.getPath()});
		InsertHomeToScripts.main(new String[] {"x", "FIX_HOME", sh.getPath()});
		// The expected home is the parent of the canonical working directory, e.g. /w/gw gives /w.
		String home = new File(".").getCanonicalFile().getParent();
		// The nt mode must match the lower-case fix_home line, upper-case the SET keyword, quote
		// the value and end every line with CRLF.
		assertEquals("@echo off\r\nSET FIX_HOME=\"" + home + "\"\r\n", LoopbackPair.read(bat));
		// The x mode keeps LF endings and replaces only the assignment line.
		assertEquals("FIX_HOME=\"" + home + "\"\nexport FIX_HOME\n", LoopbackPair.read(sh));
	}

	@Test
	public void fileManipCopiesFromByte26() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");
		// The 26 letters fill bytes 0 to 25, so copying from byte 26 leaves "0123".
		FileManip.main(new String[] {file("in.txt", "abcdefghijklmnopqrstuvwxyz0123").getPath(), out.getPath()});
		assertEquals("0123", LoopbackPair.read(out));
	}

	@Test
	public void setupPropertiesReportsBrokenRules() throws Exception {
		// The basedir property locates the project's rules file, falling back to the parent
		// directory.
		File rules = new File(System.getProperty("basedir", ".."), "config/cnv/partners-validation.cfg");
		// Sets 0 and 1 share port 19601, set 1 has FIX.9, PTP_CONNECTION is also given as a set
		// entry, and WORK_DIRECTORY is absent.
		File setup = file("bad.setup", "PTP_CONNECTION=TCPServer\nTCP_PORT[0]=19601\nTCP_PORT[1]=19601\n"
				+ "SENDER_COMP_ID[0]=GW\nSENDER_COMP_ID[1]=GW\nTARGET_COMP_ID[0]=A\nTARGET_COMP_ID[1]=B\n"
				+ "FIX_VERSION[0]=FIX.4.2\nFIX_VERSION[1]=FIX.9\nPTP_CONNECTION[1]=TCPClient\n");
		String report = validate(setup, rules);
		assertTrue(report, report.contains("REQUIRED PARAM : WORK_DIRECTORY"));
		assertTrue(report, report.contains("PARAM MUST BE UNIQUE : TCP_PORT"));
		assertTrue(report, report.contains("INVALID VALUE : FIX_VERSION In Set 1"));
		assertTrue(report, report.contains("PARAM NOT ALLOWED AS SUB : PTP_CONNECTION"));
		// VAR 4 shows ENC_FILE_NAME, which is absent here; the next test expects key.txt.
		assertTrue(report, report.contains("VAR 4 = none"));
	}

	@Test
	public void setupPropertiesTakesSetsWithGapsSpacedValidValuesAndKeysWithoutRule() throws Exception {
		// The second rule entry lists the valid values separated by a comma and a space.
		File rules = file("rules.cfg", "FIX_VERSION[0]=FIX version,STRING,Y,Y,N\nFIX_VERSION[1]=FIX.4.2, FIX.4.4\n");
		File setup = file("gaps.setup", "ENC_FILE_NAME=key.txt\nFIX_VERSION[0]=FIX.4.4\nFIX_VERSION[3]=FIX.4.2\n");
		String report = validate(setup, rules);
		// sets 1 and 2 hold the globals alone, as the engine makes them
		assertTrue(report, report.contains("REQUIRED PARAM : FIX_VERSION"));
		// Both FIX.4.4 and FIX.4.2 must match the spaced list.
		assertTrue(report, !report.contains("INVALID VALUE"));
		assertTrue(report, report.contains("VAR 4 = key.txt"));

		SetupProperties props = new SetupProperties();
		props.load(setup.getPath());
		// The value contains = and : and exceeds forty characters, and it must survive saveAs and
		// load unchanged.
		String text = "a value longer than forty characters, with = and :";
		props.setProperty("TEXT", text);
		String saved = new File(tmp.getRoot(), "copy.setup").getPath();
		props.saveAs(saved);
		SetupProperties copy = new SetupProperties();
		copy.load(saved);
		assertEquals(text, copy.getString("TEXT"));
	}

	/** What SetupProperties.main prints for the setup and the rules. */
	private static String validate(File setup, File rules) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf));
		try {
			SetupProperties.main(new String[] {setup.getPath(), rules.getPath()});
		} finally {
			// Restoring in finally keeps later tests printing to the console even if main throws.
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void circularArrayKeepsTheLastEntries() throws Exception {
		// With capacity 15, the 20 appends keep positions 5 to 19. getLastPos returns 20, the next
		// position, and position 4 has been overwritten.
		CircularArray ra = new CircularArray(15);
		for (long i = 0; i < 20; i++)
			ra.append("TEST" + i);
		assertEquals(5, ra.getFirstPos());
		assertEquals(20, ra.getLastPos());
		assertNull(ra.get(4));
		assertEquals("TEST5", ra.get(5));
		assertEquals("TEST19", ra.get(19));
	}
}
