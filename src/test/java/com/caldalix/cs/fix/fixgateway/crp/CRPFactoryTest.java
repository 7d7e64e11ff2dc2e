package com.caldalix.cs.fix.fixgateway.crp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caldalix.cs.fix.fixgateway.api.APIListener;
import com.caldalix.cs.fix.fixgateway.api.LoopbackPair;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.api.MessageHandle;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatFactory;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.MessageBuilder;
import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.StaticMessageReader;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each ENCRYPT_METHOD through CRPFactory as two sessions use it (0, none, is what every other
 * session test runs): the initiator's logon hands its key over in RawData, the acceptor answers
 * with it, then messages go both ways.
 * gpg, pgp (pgpgpg) and ripem (stubs/ripem) run with the GNUPGHOME and RIPEM_HOME_DIR the build
 * gives the tests; the keys are made here.
 */
public class CRPFactoryTest {

	private static final String USER = "fixtest";
	private static final String PASSWORD = "secret";

	@BeforeClass
	public static void makeKeys() throws Exception {
		File gnupg = new File(System.getenv("GNUPGHOME"));
		if (!new File(gnupg, "pubring.kbx").exists()) {
			gnupg.mkdirs();
			run("chmod", "700", gnupg.getPath());
			// pgpgpg hands the -z passphrase to gpg 2 only through the loopback pinentry
			FileWriter conf = new FileWriter(new File(gnupg, "gpg.conf"));
			conf.write("pinentry-mode loopback\n");
			conf.close();
			run("gpg", "--batch", "--passphrase", PASSWORD, "--quick-gen-key", USER, "future-default", "default", "never");
		}
		if (!new File(System.getenv("RIPEM_HOME_DIR"), USER + ".key").exists())
			run("ripem", "-g", "-u", USER, "-k", PASSWORD);
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		run("gpgconf", "--kill", "gpg-agent");
	}

	private static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		assertEquals(String.join(" ", cmd), 0, p.waitFor());
	}

	private static Properties setup(String method, String useGPG) {
		Properties p = new Properties();
		p.setProperty("ENCRYPT_METHOD", method);
		p.setProperty("USE_GPG", useGPG);
		p.setProperty("DES_MASTER_KEY", "8bytekey");
		p.setProperty("PGP_USER_ID", USER);
		p.setProperty("PGP_PASSWORD", PASSWORD);
		p.setProperty("PEM_USER_ID", USER);
		p.setProperty("PEM_PASSWORD", PASSWORD);
		return p;
	}

	private static MessageReader send(FixEncryption from, FixEncryption to, MessageReader msg) throws Exception {
		return to.decrypt(new StaticMessageReader(from.encrypt(msg)));
	}

	private static void roundTrip(String method, String useGPG) throws Exception {
		FixFormatter fmt = FixFormatFactory.getFixFormatter("FIX.4.2");
		Properties ini = setup(method, useGPG), acc = setup(method, useGPG);
		ini.setProperty("ENC_FILE_NAME", "crp-ini.txt");
		acc.setProperty("ENC_FILE_NAME", "crp-acc.txt");
		FixEncryption initiator = CRPFactory.getEncryptor(fmt, ini);
		FixEncryption acceptor = CRPFactory.getEncryptor(fmt, acc);
		int m = initiator.getEncryptionMethod();
		assertEquals(method, Integer.parseInt(method), m);

		MessageReader logon = send(initiator, acceptor,
			fmt.createLogonMessage(1, "INI", "ACC", m, 30, null, null, null, null, null));
		assertEquals("30", logon.getFieldValue("108"));
		acceptor.setRawData(logon.getFieldValue("96"));
		MessageReader answer = send(acceptor, initiator,
			fmt.createLogonMessage(1, "ACC", "INI", m, 30, null, null, null, null, null));
		assertTrue(method, initiator.checkRawData(answer.getFieldValue("96")));

		for (int i = 2; i < 4; i++) {
			MessageReader order = send(initiator, acceptor,
				new MessageBuilder("35=D\u000149=INI\u000156=ACC\u000134=" + i + "\u000111=ORD" + i + "\u0001"));
			assertEquals("ORD" + i, order.getFieldValue("11"));
			MessageReader report = send(acceptor, initiator,
				new MessageBuilder("35=8\u000149=ACC\u000156=INI\u000134=" + i + "\u000137=EX" + i + "\u0001"));
			assertEquals("EX" + i, report.getFieldValue("37"));
		}
	}

	@Test
	public void desEcb() throws Exception {
		roundTrip("2", "N");
	}

	@Test
	public void pgpDesAndPgpDesMd5() throws Exception {
		roundTrip("4", "N");
		roundTrip("5", "N");
	}

	@Test
	public void gpgDesAndGpgDesMd5() throws Exception {
		roundTrip("4", "Y");
		roundTrip("5", "Y");
	}

	@Test
	public void pemDesMd5() throws Exception {
		roundTrip("6", "N");
	}

	@Test
	public void wrongMasterKeyIsRefusedAtLogon() throws Exception {
		LoopbackPair pair = new LoopbackPair("CRP", 19220, "FIX.4.2");
		pair.accSetup.putAll(setup("2", "N"));
		pair.iniSetup.putAll(setup("2", "N"));
		pair.iniSetup.setProperty("DES_MASTER_KEY", "otherkey");
		final List<Integer> states = new Vector<Integer>();
		try {
			pair.create();
			pair.initiator.attach(new APIListener() {
				public void handleStateChanged(String id, int newState, int oldState, int code, String text) {
					states.add(newState);
				}
				public void handleMessageReceived(MessageHandle msg) {
				}
				public void handleAsyncError(String id, int code, String text, Exception e) {
				}
			});
			pair.acceptor.open();
			pair.initiator.open();
			for (int i = 0; i < 300 && !states.contains(ManagedAPI.CLOSED); i++)
				Thread.sleep(50);
			assertTrue(states + " " + pair.initiator.getStatus(pair.iniID), states.contains(ManagedAPI.CLOSED));
			assertFalse(states.toString(), states.contains(ManagedAPI.OPEN));
		} finally {
			pair.close();
		}
	}
}
