/*
 * Converts the partner list under config/cnv into a gateway setup file by running FilterFactory
 * with the CoppeliaFilter class, then loads the written file back as Properties. One test adds a
 * defaults file and reads the sessions back through MultiConfig. The other converts without
 * defaults and reads the raw indexed keys.
 */
package com.caldalix.cs.fix.fixgateway.cnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caldalix.cs.fix.fixgateway.utl.MultiConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * cnv.FilterFactory on the shipped partner list, read back the way the engine reads setup sets.
 */
public class FilterFactoryTest
{

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Properties convert(String... defaults) throws Exception
	{
		// The basedir system property, when set, locates the config tree; otherwise it is looked
		// for one directory up.
		File cnv = new File(System.getProperty("basedir", ".."), "config/cnv");
		File out = tmp.newFile("partners.setup");
		List<String> args = new ArrayList<String>(Arrays.asList("-Class", "CoppeliaFilter",
				"-InFile", new File(cnv, "partners.dat").getPath(), "-OutFile", out.getPath()));
		// Each defaults name adds its own -DefFile pair, so a call with no arguments passes none.
		for (String d : defaults)
			args.addAll(Arrays.asList("-DefFile", new File(cnv, d).getPath()));
		FilterFactory.setCommandLine(args.toArray(new String[0]));
		FilterFactory.init("CoppeliaFilter");
		FilterFactory.run();
		Properties setup = new Properties();
		FileInputStream in = new FileInputStream(out);
		setup.load(in);
		in.close();
		return setup;
	}

	@Test
	public void partnerListBecomesOneSetPerSession() throws Exception
	{
		Properties setup = convert("partners-defaults.cfg");
		assertEquals(2, MultiConfig.getConfigCount(setup));
		// Set indexes start at zero, so index 1 is the second session, the one for BUYER2.
		Properties second = MultiConfig.getConfigSet(1, setup);
		assertEquals("BUYER2", second.getProperty("TARGET_COMP_ID"));
		assertEquals("19602", second.getProperty("TCP_PORT"));
		assertEquals("127.0.0.1", second.getProperty("TCP_CLIENT_HOST"));
		assertEquals("FIX.4.2", second.getProperty("FIX_VERSION"));
		assertEquals("TCPServer", second.getProperty("PTP_CONNECTION"));
		assertEquals("N", second.getProperty("LOGON_INITIATOR"));
		assertEquals("45", second.getProperty("HEARTBT_INT"));
		assertEquals("19600", second.getProperty("RMI_PORT"));
	}

	@Test
	public void convertsWithoutDefaults() throws Exception
	{
		Properties setup = convert();
		// Read directly rather than through MultiConfig, each set's keys carry their index in
		// brackets.
		assertEquals("BUYER1", setup.getProperty("TARGET_COMP_ID[0]"));
		assertNull(setup.getProperty("RMI_PORT"));
	}
}
