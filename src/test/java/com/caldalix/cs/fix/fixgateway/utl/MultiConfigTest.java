/*
 * Checks how MultiConfig splits properties: keys with a bracketed index form numbered sets, each
 * set also taking the unindexed keys, and properties with no indexed key make one set, number 0.
 */
package com.caldalix.cs.fix.fixgateway.utl;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

public class MultiConfigTest {

	@Test
	public void indexedKeysSplitIntoSetsSharingPlainKeysAndAPlainFileIsOneSet() {
		Properties p = new Properties();
		p.setProperty("WORK_DIRECTORY", "work");
		p.setProperty("SENDER_COMP_ID[0]", "A");
		p.setProperty("SENDER_COMP_ID[1]", "B");
		p.setProperty("TCP_PORT[1]", "19001");
		assertEquals(2, MultiConfig.getConfigCount(p));
		Properties set1 = MultiConfig.getConfigSet(1, p);
		assertEquals("B", set1.getProperty("SENDER_COMP_ID"));
		assertEquals("19001", set1.getProperty("TCP_PORT"));
		assertEquals("work", set1.getProperty("WORK_DIRECTORY"));
		// TCP_PORT carries only index 1, so set 0 gets no port instead of borrowing the one from
		// set 1.
		assertEquals(null, MultiConfig.getConfigSet(0, p).getProperty("TCP_PORT"));

		// a file without indexed keys is one set
		Properties plain = new Properties();
		plain.setProperty("SENDER_COMP_ID", "A");
		assertEquals(1, MultiConfig.getConfigCount(plain));
		assertEquals("A", MultiConfig.getConfigSet(0, plain).getProperty("SENDER_COMP_ID"));
	}
}
