/*
 * Checks the FIX formatters that FixFormatFactory returns for each version key. Each one builds
 * session and application messages, finalizes them, and runs data-integrity checks and validation
 * into ParsedFields, which must give back the expected type and fields. The file also checks that
 * a corrupted CheckSum or BodyLength is reported, which factory keys work, CSIFP message-type
 * include files, and the self-test mains.
 */
package com.caldalix.cs.fix.fixgateway.fmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class FixFormatterTest {

	/**
	 * FIX.3.0 is the version whose checks below differ, in its SendingTime format and its
	 * GapFillFlag.
	 */
	private static final String[] VERSIONS = { "FIX.3.0", "FIX.4.0", "FIX.4.1", "FIX.4.2", "FIX.4.3", "FIX.4.4" };

	/** Session and application messages of each version are finalized, checked and parsed back. */
	@Test
	public void sessionAndApplicationMessagesRoundTrip() throws Exception {
		// validate checks the comp IDs against these, the same pair every case below is built
		// with.
		ValidValues vv = new ValidValues();
		vv.senderCompId = "GW";
		vv.targetCompId = "CLIENT";
		for (String version : VERSIONS) {
			FixFormatter f = FixFormatFactory.getFixFormatter(version);
			assertEquals(version, f.getFixVersion());
			boolean fix42 = f instanceof Fix42Formatter;
			// Each row pairs the MsgType expected after parsing with the built message; rows are
			// found again below by position, so keep index 3 the resend request and index 7 the
			// gap fill.
			Object[][] cases = {
				{ "A", f.createLogonMessage(1, "CLIENT", "GW", 0, 30, new Object[] { "D" }, new Object[] { "8" }, null, null, null) },
				{ "0", f.createHeartbeatMessage(2, "CLIENT", "GW") },
				{ "1", f.createTestRequestMessage(3, "CLIENT", "GW", "TR1") },
				{ "2", f.createResendRequestMessage(4, "CLIENT", "GW", 1, 0) },
				{ "3", f.createRejectMessage(5, "CLIENT", "GW", "2", 5, "bad tag", "44", "D") },
				{ fix42 ? "j" : "3", f.createRejectMessage(6, "CLIENT", "GW", "2", 103, "unsupported", null, "Z") },
				{ "4", f.createSeqReset_ResetMessage(7, "CLIENT", "GW", 20, false) },
				{ "4", f.createSeqReset_GapFillMessage(8, "CLIENT", "GW", 20, true) },
				{ "5", f.createLogoutMessage(9, "CLIENT", "GW", "bye") },
				{ "D", f.createApplicationMessage("35=D\00111=ORD1\00155=XYZ\00154=1\001", 10, "CLIENT", "GW", null) },
			};
			for (Object[] c : cases) {
				// Created messages are not yet finalized; finalizing puts the 8= and 9= header in
				// front, which dataIntegrityValidation then checks before validate fills the
				// ParsedFields.
				String msg = f.finalizeMessageNoSignature(((MessageReader) c[1]).getString());
				assertTrue(msg, msg.startsWith("8=" + version + "\0019="));
				MessageReader reader = new StaticMessageReader(msg);
				f.dataIntegrityValidation(reader);
				ParsedFields pf = new ParsedFields();
				f.validate(vv, reader, pf);
				assertEquals(version + " " + msg, c[0], pf.msgType);
				if ("A".equals(c[0]) && fix42) {
					assertTrue(Arrays.asList(pf.supportMsgTypesSend).contains("D"));
					assertTrue(Arrays.asList(pf.supportMsgTypesReceive).contains("8"));
				}
				// The reference comparison picks out the resend request built with end 0:
				// Fix41Formatter instances must report 999999, all others 0.
				if (c == cases[3])
					assertEquals(version, f instanceof Fix41Formatter ? 999999 : 0, pf.endSeqNo);
				if (c == cases[7]) {
					assertTrue(version, pf.possDupFlag);
					assertEquals(version, !"FIX.3.0".equals(version), pf.gapFillFlag);
				}
				// FIX.3.0 carries only the time, such as 12:30:05; later versions put eight date
				// digits and a dash before it.
				assertTrue(pf.sendingTime, pf.sendingTime.matches("FIX.3.0".equals(version) ? "\\d\\d:\\d\\d:\\d\\d" : "\\d{8}-\\d\\d:\\d\\d:\\d\\d"));
			}
		}
	}

	/** A wrong CheckSum or BodyLength is reported as a DataIntegrityError on its tag. */
	@Test
	public void badCheckSumAndBodyLengthAreRejected() throws Exception {
		FixFormatter f = FixFormatFactory.getFixFormatter("FIX.4.2");
		String headers = f.finalizeMessageHeaders(f.createHeartbeatMessage(1, "CLIENT", "GW").getString());
		String good = f.finalizeMessageTrailers(headers);
		// Replacing the three CheckSum digits with 001, or with 000 when they already are 000,
		// always gives a wrong value; length - 4 drops those digits and the closing SOH.
		String badCheckSum = good.substring(0, good.length() - 4) + (good.endsWith("000\001") ? "001" : "000") + "\001";
		// Appending a 0 to the BodyLength digits multiplies the length by ten (9=55 becomes
		// 9=550); trailers are computed afterwards, so the CheckSum fits and only tag 9 is wrong.
		String badLength = f.finalizeMessageTrailers(headers.replaceFirst("\0019=(\\d+)\001", "\0019=$1" + "0\001"));
		String[][] cases = { { badCheckSum, "10" }, { badLength, "9" } };
		for (String[] c : cases) {
			try {
				f.dataIntegrityValidation(new StaticMessageReader(c[0]));
				fail(c[0]);
			} catch (DataIntegrityError e) {
				assertEquals(c[1], e.refTagID);
			}
		}
	}

	/** The CSIFP and test formatters are found by their keys, an unknown version is refused. */
	@Test
	public void factoryKeys() throws Exception {
		assertEquals("CSIFP.1.0.0", FixFormatFactory.getFixFormatter("CSIFP.1.0.0").getFixVersion());
		assertEquals("com.caldalix.cs.fix.fixgateway.tst.TST42Formatter",
				FixFormatFactory.getFixFormatter("TST.4.2").getClass().getName());
		try {
			FixFormatFactory.getFixFormatter("FIX.9.9");
			fail();
		} catch (FMTException e) {
		}
	}

	/** csifpmsgtype.cfg takes its types in order, '@' lines include another file. */
	@Test
	public void csifpMessageTypeFileIncludes() throws Exception {
		// Both files sit in the working directory and are deleted in finally even if the assertion
		// fails; the included lines take the place of the @ line, giving D, U001, U002, F.
		File top = new File("csifpmsgtype.cfg");
		File inc = new File("csifp-include-test.cfg");
		try {
			write(top, "D\n@" + inc.getPath() + "\nF\n");
			write(inc, "U001\nU002\n");
			assertEquals(Arrays.asList("D", "U001", "U002", "F"),
					Arrays.asList(FixFormatFactory.getFixFormatter("CSIFP.1.0.0").getApplicationMsgTypes()));
		} finally {
			top.delete();
			inc.delete();
		}
	}

	/** The self-tests fmt.Main and FixFormatter.main pass. */
	@Test
	public void selfTestsRun() throws Exception {
		// System.out is swapped for a buffer and restored in finally; together, both mains must
		// print exactly the two lines LOGON and done.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			Main.main(new String[0]);
			FixFormatter.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("LOGON" + System.lineSeparator() + "done" + System.lineSeparator(), buf.toString());
	}

	private static void write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}
}
