/*
 * Test formatter that builds FIX 4.2 session and application messages through the parent
 * formatter, but lets test scenarios bend them through public static switches. Several builders
 * swap in a forced sender, target or encrypt method. A false create flag makes the heartbeat,
 * logon, logout and test-response builders return an empty message instead.
 * finalizeMessageTrailers can corrupt the CheckSum of one application message, and getFixVersion
 * can report a forced version. The switches are static, so they act on the single instance from
 * getInstance and on every message built after they are set.
 */
package com.caldalix.cs.fix.fixgateway.tst;

import com.caldalix.cs.fix.fixgateway.fmt.Fix42Formatter;
import com.caldalix.cs.fix.fixgateway.fmt.FixFieldFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.FixFormatter;
import com.caldalix.cs.fix.fixgateway.fmt.MessageBuilder;
import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.StaticMessageReader;

import java.util.HashSet;

public class TST42Formatter extends Fix42Formatter {

	/**
	 * These scenario switches are static, so every caller shares them, and each stays in force
	 * until a scenario changes it. A false create flag makes the matching method return an empty
	 * message instead of a real one.
	 */
	public static boolean createHB = true;
	public static boolean createTestResponse = true;
	public static boolean createLogin = true;
	public static boolean createLogout = true;
	public static boolean createRejectOptions = true;
	public static boolean createApplication = true;
	/**
	 * When set (non-null, or not -1 for encrypt), these replace the values the session passes in,
	 * and version replaces the FIX version string.
	 */
	public static String sender = null;
	public static String target = null;
	public static int encrypt = -1;
	public static String version = null;
	public static boolean InValidChecksum = false;

	/**
	 * Formatter instance
	 */
	private static FixFormatter instance = null;

	/**
	 * Return the instance
	 * 
	 * @return the object instance
	 */
	public static FixFormatter getInstance() {
		if (instance == null) {
			instance = new TST42Formatter();
		}

		return instance;
	}

	
	private TST42Formatter() {
		// do nothing
	}

	
	public MessageReader createHeartbeatMessage(int msgSeqNum, String senderCompID,
			String targetCompID) {
		String curSender = senderCompID;
		// Only the sender is overridden here; the target always comes from the caller.
		if (sender != null) curSender = sender;
		
		if (createHB)
			return super.createHeartbeatMessage(msgSeqNum, curSender, targetCompID);
		else {
			MessageBuilder msgBuilder = null;
			try {
				// If construction throws, the exception is dropped and null is returned.
				msgBuilder = new MessageBuilder("");
			} catch (Exception e){}
			return msgBuilder;
		}
	}

	
	public MessageReader createLogonMessage(int msgSeqNum, String senderCompID,
			String targetCompID, int encryptMethod, int heartbtInt,
			Object[] supportSending, Object[] supportReceiving,
			String userName, String password, String testIndicator) {
		String curSender = senderCompID;
		String curTarget = targetCompID;
		int curEncrypt = encryptMethod;
		if (sender != null) curSender = sender;
		if (target != null) curTarget = target;
		// For example, encrypt = 0 sends EncryptMethod 0 whatever the session asked for, while -1
		// keeps the session's value.
		if (encrypt != -1) curEncrypt = encrypt;
		
		if (createLogin)
			return super.createLogonMessage(msgSeqNum, curSender, curTarget,
					curEncrypt, heartbtInt, supportSending, supportReceiving, userName, 
					password, testIndicator);
		else {
			MessageReader msgReader = null;
			try {
				msgReader = new StaticMessageReader("");
			} catch (Exception e){}
			return msgReader;
		}
	}

	
	public MessageReader createLogoutMessage(int msgSeqNum, String senderCompID,
			String targetCompID, String text) {
		String curSender = senderCompID;
		String curTarget = targetCompID;
		if (sender != null) curSender = sender;
		if (target != null) curTarget = target;
		
		if (createLogout)
			return super.createLogoutMessage(msgSeqNum, curSender, curTarget, text);
		else {
			MessageReader msgReader = null;
			try {
				msgReader = new StaticMessageReader("");
			} catch (Exception e){}
			return msgReader;
		}
	}

	
	public MessageReader createTestResponseHeartbeatMessage(int msgSeqNum,
			String senderCompID, String targetCompID, String testReqID) {
		String curSender = senderCompID;
		String curTarget = targetCompID;
		if (sender != null) curSender = sender;
		if (target != null) curTarget = target;
		
		if (createTestResponse)
			return super.createTestResponseHeartbeatMessage(msgSeqNum, curSender, curTarget,
					testReqID);
		else {
			MessageReader msgReader = null;
			try {
				msgReader = new StaticMessageReader("");
			} catch (Exception e){}
			return msgReader;
		}
	}

	
	public MessageReader createTestRequestMessage(int msgSeqNum, String senderCompID,
			String targetCompID, String testReqID) {
		String curSender = senderCompID;
		String curTarget = targetCompID;
		if (sender != null) curSender = sender;
		if (target != null) curTarget = target;
		
		// No switch suppresses test requests; only the sender and target can be replaced.
		return super.createTestRequestMessage(msgSeqNum, curSender, curTarget, testReqID);
	}

	
	public MessageReader createRejectMessage(int msgSeqNum, String senderCompID,
			String targetCompID, String refSeqNum, int sessionRejectReason,
			String text, String refTagID, String refMsgType) {
		MessageBuilder msgBuilder = new MessageBuilder();
		
		if (createRejectOptions)
			return super.createRejectMessage(msgSeqNum, senderCompID, targetCompID, refSeqNum, sessionRejectReason, text, refTagID, refMsgType);
		else {
			// Without the reject options, the returned builder holds only the Text field (58), and
			// refSeqNum, sessionRejectReason, refTagID and refMsgType are dropped. The
			// sender/target overrides apply to rejects in neither branch.
			super.setHeader("3", senderCompID, targetCompID, msgSeqNum);
			msgBuilder.appendField("58", text);
		}
		
		return msgBuilder;
	}

	
	public MessageReader createApplicationMessage(String origMessage, int msgSeqNum,
			String senderCompID, String targetCompID, HashSet sendSet) throws Exception {
		// Sender and target overrides are not applied to application messages. A false
		// createApplication sends them with SenderCompID "send".
		if (createApplication)
			return super.createApplicationMessage(origMessage, msgSeqNum, senderCompID, targetCompID, sendSet);
		else
			return super.createApplicationMessage(origMessage, msgSeqNum, "send", targetCompID, sendSet);
	}

	
	public String finalizeMessageTrailers(String coreMessage) {
		// A set InValidChecksum gives the next application message a wrong CheckSum, then clears.
		if (InValidChecksum && isApplicationMessage(FixFieldFormatter.getMsgType(coreMessage))) {
			InValidChecksum = false;
			// The value is one above the correct sum, wrapped to 0..255: a correct 255 becomes
			// 000, and 17 becomes 018.
			int checkSum = (Integer.parseInt(FixFieldFormatter.checkSum(coreMessage)) + 1) % 256;
			return coreMessage + FixFieldFormatter.createField("10", String.format("%03d", checkSum));
		}
		return super.finalizeMessageTrailers(coreMessage);
	}

	
	public String getFixVersion() {
		if (version == null)
			return super.getFixVersion();
		else
			return version;
	}
}
