/*
 * Checks that a LogFactory built for the key S+T writes into a single file under
 * LOG_FILE_DIRECTORY, named with a LOG_S+T_ prefix. With LOG_FILE_LEVEL at 1, a LEVEL_BASIC line
 * lands there, prefixed by the key, and a LEVEL_ALL line does not.
 */
package com.caldalix.cs.fix.fixgateway.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void linesPutGoToTheLogFileOfTheSetup() throws Exception {
		File dir = new File(tmp.getRoot(), "logs");
		Properties p = new Properties();
		p.setProperty("LOG_FILE_LEVEL", "1");
		p.setProperty("LOG_FILE_DIRECTORY", dir.getPath());
		LogFactory log = new LogFactory("S+T", p);
		log.put("session opened", LogDevice.LEVEL_BASIC);
		log.put("too detailed", LogDevice.LEVEL_ALL);
		// The file is read only after close, so both put calls have finished with the file before
		// the assertions run.
		log.close();

		File[] files = dir.listFiles();
		// The logs directory starts out absent inside a fresh temporary folder, so exactly one
		// file means the factory made one log file for this key.
		assertEquals(1, files.length);
		assertTrue(files[0].getName().startsWith("LOG_S+T_"));
		String text = new String(Files.readAllBytes(files[0].toPath()));
		assertTrue(text, text.contains("S+T> session opened"));
		assertTrue(text, !text.contains("too detailed"));
	}
}
