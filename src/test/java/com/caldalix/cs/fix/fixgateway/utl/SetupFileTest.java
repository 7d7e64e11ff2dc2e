/*
 * Writes int, long, boolean and long text values to a SetupFile and saves a copy and the file
 * itself. It then loads them with a new instance and reads each back with its typed getter.
 */
package com.caldalix.cs.fix.fixgateway.utl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SetupFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void typedValuesSurviveSaveAndLoad() throws Exception {
		String name = new File(tmp.getRoot(), "seq").getPath();
		SetupFile out = new SetupFile(name);
		out.put("S+T_IN", 42);
		out.setPropertyL("S+T_LAST_EOD_PERFORMED", 1234567890123L);
		out.setPropertyBool("S+T_IN_EOD", true);
		out.setProperty("S+T_TEXT", "a value longer than forty characters, with = and :");
		// saveAs writes the copy under another name without changing the instance's own file name,
		// as the check after save shows.
		out.saveAs(name + "_bak");
		out.save();
		assertEquals(name, out.getFileName());

		SetupFile in = new SetupFile(name);
		in.load();
		assertEquals(42, in.getPropertyI("S+T_IN"));
		assertEquals(1234567890123L, in.getPropertyL("S+T_LAST_EOD_PERFORMED", 0));
		assertTrue(in.getPropertyBool("S+T_IN_EOD"));
		assertEquals("a value longer than forty characters, with = and :", in.getProperty("S+T_TEXT"));
		// An absent key reads as false, while the two-argument form returns the default it is
		// given.
		assertTrue(!in.getPropertyBool("MISSING") && in.getPropertyBool("MISSING", true));
		assertTrue(new File(name + "_bak").exists());
	}
}
