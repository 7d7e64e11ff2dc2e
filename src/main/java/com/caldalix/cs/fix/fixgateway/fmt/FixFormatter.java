/*
 * Builds outbound FIX session and application messages and validates inbound ones, with subclasses
 * supplying the FIX version string, sequence-number policy, timestamp formats and the list of
 * application message types. Outbound messages start in setHeader, which writes MsgType,
 * SenderCompID, TargetCompID, MsgSeqNum, SendingTime and an optional date field, and the create
 * methods add type-specific tags after it. The message is completed by finalizeMessageHeaders,
 * which prepends BeginString and BodyLength, and then by finalizeMessageTrailers, which appends
 * CheckSum. Inbound messages go through dataIntegrityValidation and validate, whose steps fill a
 * shared ParsedFields object in a fixed order so that later checks can read values stored by
 * earlier ones.
 */
package com.caldalix.cs.fix.fixgateway.fmt;

import com.lanlalix.fix.dynapass;
import com.caldalix.cs.fix.constants.FixConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * Abstract base implementing FixConstants, from which DELIMITER_S comes; a concrete subclass must
 * supply the version string, the sequence-increment rule, the time and date formatting and the
 * application message types.
 */
public abstract class FixFormatter implements FixConstants {
	//validation errors
	public final static int INVALID_TAG = 0;
	/**
	 * Session-level validation reasons passed to ValidationError and DataIntegrityError; mismatch
	 * failures pass -1 instead of one of these codes.
	 */
	public final static int REQUIRED_TAG_MISSING = 1;
	public final static int TAG_NOT_DEFINED_MSG_TYPE = 2;
	public final static int UNDEFINED_TAG = 3;
	public final static int TAG_WITHOUT_VALUE = 4;
	public final static int TAG_VALUE_INCORRECT = 5;
	public final static int VALUE_DATA_FORMAT_INCORRECT =  6;
	public final static int DECRYPTION_PROBLEM = 7;
	public final static int SIGNATURE_PROBLEM = 8;
	public final static int COMP_ID_PROBLEM = 9;
	public final static int SEND_TIME_ACCURACY_PROBLEM = 10;
	public final static int INVALID_MSG_TYPE = 11;
	
	//business reject reasons
	public final static int FACTOR_BUSINESS_REJECT = 100;
	/**
	 * Business-level reject reasons, numbered in a separate range starting at 100 so they never
	 * overlap the validation codes above.
	 */
	public final static int UNSUPPORTED_MSG_TYPE = 103;
	
	/**
	 * MsgType (tag 35) values for the FIX session messages and the business reject.
	 */
	public final static String LOGON_MSG = "A";
	public final static String HEARTBEAT_MSG = "0";
	public final static String TEST_REQUEST_MSG = "1";
	public final static String RESEND_REQUEST_MSG = "2";
	public final static String REJECT_MSG = "3";
	public final static String SEQUENCE_RESET_MSG = "4";
	public final static String LOGOUT_MSG = "5";
	public final static String BUSINESS_REJECT_MSG = "j";
	
	
	/**
	 * The seven session message types that appendSessionMsgTypes advertises; BUSINESS_REJECT_MSG
	 * is left out, and isApplicationMessage keeps its own copy of the same seven.
	 */
	protected final static String[] sessionMsgTypes = { LOGON_MSG, HEARTBEAT_MSG, TEST_REQUEST_MSG,
									RESEND_REQUEST_MSG, REJECT_MSG, SEQUENCE_RESET_MSG,
									LOGOUT_MSG};
		
	/**
	 * Protected so the class can only be created through a subclass.
	 */
	protected FixFormatter() {}
	
	/**
	 * Loads Application message types from the msgtypes file. Returns the loaded message types in retMsgTypes
	 * and returns true if successful, otherwise returns false. If there is a valid @msgtypefile name specified
	 * in the file it will be recursively loaded into the retMsgTypes.
	 */
	public boolean loadMsgTypeFile(String fileName, ArrayList<String> retMsgTypes) {
		boolean ret = true;
		File file = null;
		String path=null;  //OS Specific path(Windows or Unix)
		BufferedReader br = null;
		try {
			file = new File(fileName);
			if ((!file.exists()) || (file.isDirectory())) return false;
			// The directory of fileName is taken from the last backslash, or else the last slash,
			// and "./" is used when neither appears, so that included files resolve relative to
			// the file that includes them.
			int sep = fileName.lastIndexOf("\\");
			if (sep == -1)
				sep = fileName.lastIndexOf("/");
			if (sep == -1)
				path = "./";
			else
				path = fileName.substring(0,sep+1);
			br = new BufferedReader(new FileReader(file));
			String msgType = null;
			msgType = br.readLine();
			while (msgType != null) {			
				msgType = msgType.trim();
				// A line beginning with "@" names another file in the same directory, e.g.
				// "conf/types.txt" holding "@more.txt" loads "conf/more.txt" into the same list;
				// the nested call's return value is not checked.
				if (msgType.indexOf("@")==0 && msgType.length()>0) {
					String includeFile = path+msgType.substring(1);
					loadMsgTypeFile(includeFile, retMsgTypes);
				} else {
					// Every other trimmed line is appended in file order, and repeated types are
					// kept because the target is an ArrayList.
					retMsgTypes.add(msgType);
				}
				msgType = br.readLine();
	        }
			ret = true;			
		} catch (IOException ioe) {
			ioe.printStackTrace();
			ret = false;
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} 
		return ret;
	}
	
	
	/**
	 * Returns defaultMsgType when no file is configured or loading fails; otherwise the file's
	 * types replace the defaults entirely rather than being merged with them.
	 */
	String[] getSupportedMsgTypes(String msgFile, String[] defaultMsgType) {
		if (msgFile == null) return defaultMsgType;
		ArrayList<String> retMsgTypes = new ArrayList<String>();
		if (loadMsgTypeFile(msgFile, retMsgTypes)) {	
			String [] strArr=new String[retMsgTypes.size()];
			return  retMsgTypes.toArray(strArr);			
		}
		return defaultMsgType;
	}
	
	
	/**
	 * Generates the standard fields; BeginString and BodyLength and moves the MsgType
	 * field to the 3rd position of the FIX Message.
	 * @param coreMessage The part of the message to modify headers for. 
	 * 			This String should begin with MsgType field and end
	 * 			with a Delimiter(e.g. ^A for fix deliminator)
	 * @return The entire message with the MsgType, BeginString & Body Length fields.
	 */
	public String finalizeMessageHeaders(String coreMessage) {
		String msgType = "";
		
		String bodyLengthValue = "";
		int startPos = 0;
		int endPos = 0;
		StringBuffer messageBuffer = new StringBuffer(FixFieldFormatter.createField("8", getFixVersion()));
		// BodyLength is the length of coreMessage, taken before MsgType is moved; reordering
		// fields does not change the character count, so the value stays correct.
		bodyLengthValue = String.valueOf(coreMessage.length());
		messageBuffer.append(FixFieldFormatter.createField("9", bodyLengthValue));
		startPos = FixFieldFormatter.getMsgTypeStartPos(coreMessage);
		// When MsgType is already first, the core is appended as it is; otherwise the MsgType
		// field, from startPos through endPos inclusive, is cut out and placed directly after
		// BodyLength, ahead of the remaining fields.
		if (startPos == 0){
			messageBuffer.append(coreMessage);
		} else {
			endPos = FixFieldFormatter.getMsgTypeEndPos(coreMessage);
			msgType = coreMessage.substring(startPos, endPos+1);
			messageBuffer.append(msgType);
			messageBuffer.append(coreMessage.substring(0, startPos)).append(
								 coreMessage.substring(endPos+1));
		}
		return messageBuffer.toString();
	}
	
	/**
	 * Generates a CheckSum number and appends it to the FIX message. This method
	 * should be called after finalizeMessageHeaders to maintain the correct CheckSum.
	 * @param coreMessage The part of the message to modify trailers for.
	 * @return The entire message with a CheckSum field appended.
	 */
	public String finalizeMessageTrailers(String coreMessage) {
		// The checksum is computed over everything already in the message, including BeginString
		// and BodyLength, which is why finalizeMessageHeaders has to run first.
		String checkSumValue = FixFieldFormatter.checkSum(coreMessage);
		return new StringBuilder(String.valueOf(coreMessage)).append(
		FixFieldFormatter.createField("10", checkSumValue)).toString();
	}
	
	/**
	 * Calls the finalizeMessageTrailers and finalizeMessageHeaders methods.
	 * @param coreMessage The part of the message to modify headers and trailers.
	 * @return The entire message with BeginString, BodyLength, and CheckSum fields.
	 */
	public String finalizeMessageNoSignature(String coreMessage) {
		return finalizeMessageTrailers(finalizeMessageHeaders(coreMessage));
	}
	
	public MessageReader createLogonMessage(int msgSeqNum, 
									String senderCompID, 
									String targetCompID, 
									int encryptMethod, 
									int heartbtInt, 
									Object [] supportSending,
									Object [] supportReceiving, 
									String userName, 
									String password, 
									String testIndicator) {
		// After the header, only EncryptMethod (98) and HeartBtInt (108) are added, plus Username
		// (553) and Password (554) when both are non-null.
		MessageBuilder msgBuilder = setHeader(LOGON_MSG, senderCompID, targetCompID, msgSeqNum);
		msgBuilder.appendField("98", String.valueOf(encryptMethod));		
		msgBuilder.appendField("108", String.valueOf(heartbtInt));
		if (userName != null && password != null) {
			msgBuilder.appendField("553", userName);
			msgBuilder.appendField("554", password);			
		}
		return msgBuilder;
	}
	
	
	/**
	 * Each session type is written twice, as a 372/385 pair with direction S and then with R,
	 * giving 14 pairs in the same layout that validateLogonMsg reads back.
	 */
	protected void appendSessionMsgTypes(MessageBuilder msgBuilder) {
		for (int i=0; i<sessionMsgTypes.length; i++) {
			msgBuilder.appendField("372", sessionMsgTypes[i]);
			msgBuilder.appendField("385", "S");
			msgBuilder.appendField("372", sessionMsgTypes[i]);
			msgBuilder.appendField("385", "R");
		}
	}
	
	
	/**
	 * Configuration flag that subclasses can override; here it always returns true.
	 */
	public boolean supportAcceptorLogon() { return true; }
	
	public MessageReader createResetSeqLogonMessage(int msgSeqNum, 
			String senderCompID, 
			String targetCompID, 
			int encryptMethod, 
			int heartbtInt, 
			String userName, 
			String password, 
			String testIndicator) {
		MessageBuilder msgBuilder = setHeader(LOGON_MSG, senderCompID, targetCompID, msgSeqNum);
		msgBuilder.appendField("98", String.valueOf(encryptMethod));		
		msgBuilder.appendField("108", String.valueOf(heartbtInt));
		// The only difference from createLogonMessage is ResetSeqNumFlag=Y, and no credentials are
		// sent with it.
		msgBuilder.appendField("141", "Y"); //ResetSeqNumFlag
		return msgBuilder;	
	}
	
	public MessageReader createApplicationMessage(String origMessage, 
								int msgSeqNum, 
								String senderCompID, 
								String targetCompID,
								HashSet sendSet) throws Exception {
		// Header and trailer are removed first, so only the fields from MsgType onward remain, and
		// the send-direction check runs on them before any tag is changed.
		MessageBuilder origBuilder = new MessageBuilder(FixFormatter.stripAppMessage(origMessage));
		MessageBuilder msgBuilder = new MessageBuilder();
		
		validateSendApplicationMessage(origBuilder, sendSet);
		
		// Each header tag already present in the original body is overwritten where it stands; a
		// tag that is absent goes into msgBuilder, which is placed in front of the body.
		if (!origBuilder.replaceField("49", senderCompID))
			msgBuilder.appendField("49", senderCompID);
		if (!origBuilder.replaceField("56", targetCompID))			
			msgBuilder.appendField("56", targetCompID);

		String msgSeqNumStr = String.valueOf(msgSeqNum);
		if (!origBuilder.replaceField("34", msgSeqNumStr))			
			msgBuilder.appendField("34", msgSeqNumStr);
		
		String timeStr = getFormattedTimeNow();
		if (!origBuilder.replaceField("52", timeStr))	
			msgBuilder.appendField("52", timeStr);
		
		String dateStr = getFormattedDateNow();
		if (dateStr != null && !origBuilder.replaceField("51", dateStr))	
			msgBuilder.appendField("51", dateStr);
		
		// Result order: any newly added header fields, then the original body; BeginString,
		// BodyLength and CheckSum still have to be added by the finalize methods.
		msgBuilder.append(origBuilder);
		return msgBuilder;
	}
	
	protected void validateSendApplicationMessage(MessageReader msgReader, HashSet sendSet) throws ValidationError{
		validateApplicationMessage(msgReader, sendSet);
	}
	
	/**
	 * Uses the main method as an example: "8=FIX.4.2^9=51^35=0^...^52=...^10=119^" becomes
	 * "35=0^...^52=...^", which removes BeginString, BodyLength and the CheckSum field.
	 */
	private static String stripAppMessage(String origMessage) {
		int startPos = FixFieldFormatter.getHeaderEndPos(origMessage);
		int endPos = FixFieldFormatter.getTrailerStartPos(origMessage);	
		return origMessage.substring(startPos, endPos);
	}
	
	/**
	 * Returns the span that BodyLength counts, which starts after the delimiter ending the tag 9
	 * field and ends with the delimiter just before the last "10=" field; that delimiter is kept
	 * because endPos points at it.
	 */
	private static String stripMessage(String origMessage) {
		int startPos = FixFieldFormatter.getBodyLengthStartPos(origMessage);
		int endPos = origMessage.lastIndexOf(DELIMITER_S + "10" + "=");
		
		if (startPos == -1) {
			// With no BodyLength field, the span starts at the beginning of the message; with no
			// CheckSum field, it runs to the end.
			return endPos == -1 ? origMessage : origMessage.substring(0, endPos+1);
		}
	
		return endPos == -1 ? origMessage.substring(origMessage.indexOf(DELIMITER_S, startPos)+1) :
						      origMessage.substring(origMessage.indexOf(DELIMITER_S, startPos)+1, endPos+1);
	}
	
	public MessageReader createResendApplicationMessage(String origMessage) throws Exception{
		MessageBuilder origBuilder = new MessageBuilder(FixFormatter.stripAppMessage(origMessage));
		MessageBuilder msgBuilder = new MessageBuilder();

		// PossDupFlag (43) is forced to Y, either in place or by adding it as a new header field.
		if (!origBuilder.replaceField("43", "Y")) //possDupFLag
			msgBuilder.appendField("43", "Y");
		// OrigSendingTime (122) must be copied from the original SendingTime before the next step
		// overwrites tag 52 with the current time; reversing these steps would copy the new time.
		appendOrigSendingTime(msgBuilder, origBuilder);
		
		String timeStr = getFormattedTimeNow();
		if (!origBuilder.replaceField("52", timeStr))	
			msgBuilder.setField("52", timeStr);
		
		String dateStr = getFormattedDateNow();
		if (dateStr != null && !origBuilder.replaceField("51", dateStr))	
			msgBuilder.setField("51", dateStr);
		
		msgBuilder.append(origBuilder);
		
		return msgBuilder;
		
	}
	
	public MessageReader createHeartbeatMessage(int msgSeqNum, String senderCompID, String targetCompID) {
		return setHeader(HEARTBEAT_MSG, senderCompID, targetCompID, msgSeqNum);
	}
	
	public MessageReader createTestResponseHeartbeatMessage(int msgSeqNum, 
														String senderCompID, 
														String targetCompID, 
														String testReqID) {
		MessageBuilder msgBuilder = setHeader(HEARTBEAT_MSG, senderCompID, targetCompID, msgSeqNum);	
		msgBuilder.appendField("112", testReqID);
		return msgBuilder;
	}
	
	public MessageReader createTestRequestMessage(int msgSeqNum, String senderCompID, String targetCompID, String testReqID) {
		MessageBuilder msgBuilder = setHeader(TEST_REQUEST_MSG, senderCompID, targetCompID, msgSeqNum);
		msgBuilder.appendField("112", testReqID);
		return msgBuilder;
	}
	
	/**
	 * Reject carries RefSeqNum (45); RefTagID, RefMsgType and Text are added only when non-null,
	 * and a sessionRejectReason of -1 means SessionRejectReason (373) is left out.
	 */
	public MessageReader createRejectMessage(int msgSeqNum, 
											  String senderCompID, 
											  String targetCompID, 
										      String refSeqNum, 
										      int sessionRejectReason, 
										      String text, 
										      String refTagID, 
										      String refMsgType ) {
		MessageBuilder msgBuilder = setHeader(REJECT_MSG, senderCompID, targetCompID, msgSeqNum);
		msgBuilder.appendField("45", refSeqNum);
		if (refTagID != null)
			msgBuilder.appendField("371", refTagID);
		if (refMsgType != null)
			msgBuilder.appendField("372", refMsgType);
		if (sessionRejectReason != -1 )
			msgBuilder.appendField("373", String.valueOf(sessionRejectReason));
		if (text != null)
			msgBuilder.appendField("58", text);
		return msgBuilder;
	}
	
	/**
	 * A resent reject is handled exactly like a resent application message, being marked PossDup
	 * and getting OrigSendingTime and a fresh SendingTime.
	 */
	public MessageReader createResendRejectMessage(String origMessage) throws Exception {
		return createResendApplicationMessage(origMessage);	
	}
	
	public MessageReader createLogoutMessage(int msgSeqNum, String senderCompID, 
											 String targetCompID, String text) {
		MessageBuilder msgBuilder = setHeader(LOGOUT_MSG, senderCompID, targetCompID, msgSeqNum);
		msgBuilder.appendField("58", text);
		return msgBuilder;
	}
	
	public MessageReader createResendRequestMessage(int msgSeqNum, 
													String senderCompID, 
												    String targetCompID, 
												    int beginSeqNo, 
												    int endSeqNo) {
		MessageBuilder msgBuilder = setHeader(RESEND_REQUEST_MSG, senderCompID, targetCompID, msgSeqNum);
		msgBuilder.appendField("7", String.valueOf(beginSeqNo));
		msgBuilder.appendField("16", String.valueOf(endSeqNo));
		return msgBuilder;
	}
	
	public MessageReader createSeqReset_ResetMessage(int msgSeqNum, 
													  String senderCompID, 
													  String targetCompID, 
													  int newSeqNo, 
													  boolean possDup) {
		MessageBuilder msgBuilder = setHeader(SEQUENCE_RESET_MSG, senderCompID, targetCompID, msgSeqNum);
		if (possDup)
			msgBuilder.appendField("43", "Y");
		msgBuilder.appendField("36", String.valueOf(newSeqNo));
		return msgBuilder;
	}
	
	/**
	 * Same as createSeqReset_ResetMessage except that GapFillFlag (123) is set to Y.
	 */
	public MessageReader createSeqReset_GapFillMessage(int msgSeqNum, 
														String senderCompID, 
														String targetCompID, 
														int newSeqNo, 
														boolean possDup) {
		MessageBuilder msgBuilder = setHeader(SEQUENCE_RESET_MSG, senderCompID, targetCompID, msgSeqNum);
		if (possDup)
			msgBuilder.appendField("43", "Y");
		msgBuilder.appendField("36", String.valueOf(newSeqNo));
		msgBuilder.appendField("123", "Y");
		return msgBuilder;
	}
	
	
	
	public static String setPossDupFlag(String message) throws FormatError {
		return setFlag("43", message);
	}
	
	public static String setPossResendFlag(String message) throws FormatError {
		return setFlag("97", message);
	}
	
	/**
	 * Sets flagTag to Y on a full message string and leaves every other field where it was.
	 */
	private static String setFlag(String flagTag, String message) throws FormatError {
		MessageReader msgReader = new StaticMessageReader(message);
		String value = msgReader.getFieldValue(flagTag);
		if (value == null) {
			// When the flag is absent, "flagTag=Y" is inserted straight after the MsgType field,
			// e.g. "35=D^" is followed by "43=Y^".
			int insertPos = FixFieldFormatter.getMsgTypeEndPos(message) + 1;
			StringBuffer msg = new StringBuffer(message.substring(0,insertPos));
			msg.append(FixFieldFormatter.createField(flagTag,"Y")).append(message.substring(insertPos));
			return msg.toString();
		}
		// An existing N or empty value is rewritten through a builder; any other value, including
		// Y, returns the message unchanged.
		if ( value.equals("N") || value.equals("")) {
			MessageBuilder msgBuilder = new MessageBuilder(msgReader);
			msgBuilder.replaceField(flagTag, "Y");
			return msgBuilder.getString();
		}
		return message;
	}
	
	//Configuration Option
	public boolean supportOnlineEOD() {
		return true;
	}
	
    //**************************************************************************
    //Abstract methods
	//**************************************************************************
	public abstract String getFixVersion();	
	
	public abstract boolean incrementSeqNum(String sessionId);
	
	/**
	 * Sequence numbers are bounded to the range 1 through 999999 by this method and
	 * getMinSequenceNumber.
	 */
	public static int getMaxSequenceNumber() {
		return 999999;	
	}
	
	public static int getMinSequenceNumber() {
		return 1;	
	}
	
	public String toString() {
		return new StringBuilder("FixFormatter version: ").append(getFixVersion()).toString();	
	}
	
    //**************************************************************************
    //VALIDATION
	//**************************************************************************
	private long TransforGTDTime(String sTime)
	{
		// The SendingTime is parsed as GMT, first with milliseconds and then, if that fails,
		// without them; the result is seconds since the epoch.
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.setTimeZone( TimeZone.getTimeZone("GMT"));

		Date today;
		sdf.applyPattern("yyyyMMdd-HH:mm:ss.SSS");		
		try {
			today = (Date)sdf.parse(sTime);
		} catch (ParseException e) {
			sdf.applyPattern("yyyyMMdd-HH:mm:ss");			
			try {
				today = (Date)sdf.parse(sTime);
			} catch (ParseException e1) {
				// A value that matches neither pattern yields 0, and that 0 is passed on to the
				// password check as the client time.
				return 0;
			}
		}
		
		return today.getTime()/1000;
	}

	/**
	 * Reads Username and Password from the Logon message into parsedFields and depends on validate
	 * having already stored resetSeqNumFlag, senderCompID, targetCompID and sendingTime. A reset
	 * logon without a username skips every check; a null configured userName skips the name check,
	 * and a null configured password skips the password check.
	 */
	public void validateUser(String userName, String password, 
										MessageReader msgReader, 
										ParsedFields parsedFields) throws ValidationError {
		parsedFields.targetUsername = msgReader.getFieldValue("553"); //username
		parsedFields.targetPassword = msgReader.getFieldValue("554"); //password
		if (parsedFields.resetSeqNumFlag && parsedFields.targetUsername == null)  // user/pwd is not given in first login
			return;
		//compare user name
		if (userName != null && !userName.equals(parsedFields.targetUsername)) //invalid user name
			throw new ValidationError(msgReader, "554", TAG_VALUE_INCORRECT,"invalid user & password combination");
		//compare password
		if (password == null) //don't validate password
			return;
		// The configured password "DYNAPASS" switches from direct comparison to a check by the
		// dynapass library over the comp IDs, username and received password bytes.
		if (password.equals("DYNAPASS")){//use dynapass
			if (parsedFields.targetUsername == null || parsedFields.targetPassword == null)
				throw new ValidationError(msgReader, "554", TAG_VALUE_INCORRECT, "invalid user & password combination");
			dynapass DyP = new dynapass();
			byte[] InSender  = parsedFields.senderCompID.getBytes(); //发送方ID
			byte[] InTarget = parsedFields.targetCompID.getBytes(); //接收方ID
			byte[] InUsername = parsedFields.targetUsername.getBytes(); //用户名
			byte[] InDynaPass = parsedFields.targetPassword.getBytes(); //动态口令
			// With no client sending time, a result below 0 or above 3600 is rejected; otherwise
			// the check includes the parsed client time and only a negative result is rejected.
			if ( parsedFields.sendingTime == null ){  //客户系统时间不可用
				int nCheckDynaPassword = DyP.DPSvrCheckDynaPassword(InSender, InTarget, InUsername, InDynaPass);
				if ( nCheckDynaPassword < 0 || nCheckDynaPassword > 3600 ) { //动态口令验证失败
					throw new ValidationError(msgReader, "554", TAG_VALUE_INCORRECT, "invalid user & password combination");
				}
			}
			else{ //客户系统时间可用
				long clttime_t = TransforGTDTime(parsedFields.sendingTime);
				int nCheckDynaPassword = DyP.DPSvrCheckDynaPasswordX(InSender, InTarget, InUsername, InDynaPass, clttime_t);
				if ( nCheckDynaPassword < 0 ) { //动态口令验证失败
					throw new ValidationError(msgReader, "554", TAG_VALUE_INCORRECT, "invalid user & password combination");
				}
			}
			
		}
		else{
			if (!password.equals(parsedFields.targetPassword)) //invalid password
				throw new ValidationError(msgReader, "554", TAG_VALUE_INCORRECT, "invalid user & password combination");
		}	
	}
	
	
	
	/**
	 * Performs Fix protocol validation on each inbound FIX Message due to receipt from
	 * the client application session.
	 */
	public void validate(ValidValues validValues,
						 MessageReader msgReader, 
						 ParsedFields parsedFields) throws ValidationError {
		// Order matters: MsgType must be parsed before the type-specific checks and the logon
		// branch, and the comp IDs and SendingTime must be stored before validateUser reads them;
		// the first failure throws and ends the process.
		validateMsgType(msgReader, parsedFields);
		validateSeqNumber(msgReader, parsedFields);
		validateHeaderTags(msgReader, parsedFields);		
		validateRequiredMsgTypeTags(validValues.encryptMethod, validValues.recSet, msgReader, parsedFields);
		validateSenderCompID(validValues.targetCompId, msgReader, parsedFields);
		validateTargetCompID(validValues.senderCompId, msgReader, parsedFields);
		if (parsedFields.msgType.equals(LOGON_MSG)) {
			validateUser(validValues.targetUsername, validValues.targetPassword, msgReader, parsedFields);	
		}
	}
	
	/**
	 * A missing tag is reported as REQUIRED_TAG_MISSING and a present but empty tag as
	 * TAG_WITHOUT_VALUE, so callers only ever get a non-empty value.
	 */
	protected String getMandatoryField(MessageReader msgReader, String tag) throws ValidationError {
		String value = msgReader.getFieldValue(tag);
		if (value == null) 
			throw new ValidationError(msgReader, tag, REQUIRED_TAG_MISSING, new StringBuilder("Required tag '").append(tag).append("' is missing").toString());
		if (value.equals("")) 
			throw new ValidationError(msgReader, tag, TAG_WITHOUT_VALUE, new StringBuilder("Required tag '").append(tag).append("' has no value").toString());
		return value;
	}
	
	protected void validateMsgType(MessageReader msgReader, ParsedFields parsedFields) throws ValidationError {
		parsedFields.msgType = getMandatoryField(msgReader, "35");
	}
	
	
	/**
	 * A missing or empty MsgSeqNum is reported by getMandatoryField, and a non-numeric one, e.g.
	 * "12a", becomes VALUE_DATA_FORMAT_INCORRECT.
	 */
	protected void validateSeqNumber(MessageReader msgReader, ParsedFields parsedFields) throws ValidationError {
		try {
			parsedFields.msgSeqNum = Integer.parseInt(getMandatoryField(msgReader, "34"));
		} catch (NumberFormatException nfe) {
			throw new ValidationError(msgReader, "34", VALUE_DATA_FORMAT_INCORRECT, "msgSeqNum value is not the required integer data type");
		}
	}
	
	/**
	 * SendingTime is mandatory; possDupFlag is only ever set to true here, never reset, and only
	 * when tag 43 is exactly Y.
	 */
	protected void validateHeaderTags(MessageReader msgReader, ParsedFields parsedFields) throws ValidationError {
		parsedFields.sendingTime = getMandatoryField(msgReader, "52");
		
		String value = msgReader.getFieldValue("43");
		if (value != null && value.equals("Y"))
			parsedFields.possDupFlag = true;
	}
	
	/**
	 * Performs validation of values for CheckSum, BodyLength and BeginString data
	 * @param msgReader The FixMessageReader containing the inbound FIX Message.
	 * @throws DataIntegrityError if the CheckSum, BodyLength or BeginString tag value is not the correct one.
	 */
	public void dataIntegrityValidation(MessageReader msgReader) throws DataIntegrityError {
		// The checks run in the order checksum, body length, version, and the first mismatch is
		// thrown.
		validateCheckSum(msgReader);
		validateBodyLength(msgReader);
		validateMsgVersion(msgReader);
	}
	
	protected void validateBodyLength(MessageReader msgReader) throws DataIntegrityError {
		int bodyLength;
		try {
			bodyLength = Integer.parseInt(msgReader.getFieldValue("9"));
		} catch (NumberFormatException nfe) {
			throw new DataIntegrityError(msgReader, "9", VALUE_DATA_FORMAT_INCORRECT, "BodyLength value is not the required integer data type");		
		} catch (NullPointerException nfe) {
			throw new DataIntegrityError(msgReader, "9", REQUIRED_TAG_MISSING, "Required tag '9' is missing");	
		}
		// The declared BodyLength must equal the length of the span computed by stripMessage,
		// measured on the whole message string.
		int bodyLengthValue = FixFormatter.stripMessage(msgReader.getString()).length();
		if (bodyLengthValue != bodyLength) {
			throw new DataIntegrityError(msgReader, "9", -1, "Mismatch of BodyLength values");
		}	
	}
	
	protected void validateCheckSum(MessageReader msgReader) throws DataIntegrityError {
		String checkSum = msgReader.getFieldValue("10");
		if (checkSum == null)
			throw new DataIntegrityError(msgReader, "10", REQUIRED_TAG_MISSING, "Required tag '10' missing");
		// The expected checksum is computed over the text that msgReader gives before tag 10 and
		// compared as a string with the received value.
		String checkSumValue = FixFieldFormatter.checkSum(msgReader.getTextUntil("10"));
		if (!checkSumValue.equals(checkSum)) {
			throw new DataIntegrityError(msgReader, "10", -1, "Mismatch of CheckSum values");
		}
	}
	
	protected void validateMsgVersion(MessageReader msgReader) throws DataIntegrityError {
		String fixVersion = msgReader.getFieldValue("8");
		if (fixVersion == null)
			throw new DataIntegrityError(msgReader, "8", REQUIRED_TAG_MISSING, "Required tag '8' missing.");
		// The received BeginString must match getFixVersion exactly, character for character.
		if (!getFixVersion().equals(fixVersion)) {
			throw new DataIntegrityError(msgReader, "8", -1,
					new StringBuilder("Fix message version expected: '").append(getFixVersion()).append("', Fix message version received: '").append(fixVersion).append("'").toString());
		}	
	}
	
	/**
	 * Dispatches on the MsgType stored earlier; Logout and anything that is neither a known
	 * session type nor an application type gets no tag checks here.
	 */
	protected void validateRequiredMsgTypeTags(int encryptMethod, HashSet recSet, MessageReader msgReader, ParsedFields parsedFields ) throws ValidationError {
		if (LOGON_MSG.equals(parsedFields.msgType)) {
			validateLogonMsg(encryptMethod, msgReader, parsedFields);	
		} else if (RESEND_REQUEST_MSG.equals(parsedFields.msgType)) {
			validateResendRequestMsg(msgReader, parsedFields);
		} else if (SEQUENCE_RESET_MSG.equals(parsedFields.msgType)) {
			validateSequenceResetMsg(msgReader, parsedFields);
		} else if (TEST_REQUEST_MSG.equals(parsedFields.msgType)) {
			validateTestRequestMsg(msgReader, parsedFields);
		} else if (REJECT_MSG.equals(parsedFields.msgType)) {
			validateRejectMsg(msgReader, parsedFields);
		} else if (HEARTBEAT_MSG.equals(parsedFields.msgType)) {
			validateHeartbeatMsg(msgReader, parsedFields);
		} else if (isApplicationMessage(parsedFields.msgType)) {
			validateReceiveApplicationMessage(msgReader, recSet);	
		}
	}
	
	/**
	 * The peer's SenderCompID must equal the configured target comp ID, because the two roles are
	 * swapped between the two sides.
	 */
	protected void validateSenderCompID(String targetCompID, MessageReader msgReader, ParsedFields parsedFields) throws ValidationError {
		parsedFields.senderCompID = getMandatoryField(msgReader, "49");
		if (!targetCompID.equals(parsedFields.senderCompID)) {
			throw new ValidationError(msgReader, "49", COMP_ID_PROBLEM, "mismatch of SenderCompID");
		}
	}
	
	protected void validateTargetCompID(String senderCompID, MessageReader msgReader, ParsedFields parsedFields) throws ValidationError {
		parsedFields.targetCompID = getMandatoryField(msgReader, "56");
		if (!senderCompID.equals(parsedFields.targetCompID)) {
			throw new ValidationError(msgReader, "56", COMP_ID_PROBLEM, "mismatch of TargetCompID");
		}
	}
	/**
	 * The EncryptMethod must equal the configured value; HeartBtInt only has to be an integer, and
	 * ResetSeqNumFlag is set when tag 141 is Y.
	 */
	protected void validateLogonMsg(int encryptMethod, MessageReader msgReader, ParsedFields parsedFields) throws ValidationError {
		try {
			parsedFields.encryptMethod = Integer.parseInt(getMandatoryField(msgReader, "98"));
		} catch (NumberFormatException nfe) {
			throw new ValidationError(msgReader, "98", VALUE_DATA_FORMAT_INCORRECT, "encryptMethod value is not the required integer data type");
		}
		if (parsedFields.encryptMethod != encryptMethod ) {
			throw new ValidationError(msgReader, "98", -1, "Encryption method received is different.");
		}
		try {
			parsedFields.heartbtInt = Integer.parseInt(getMandatoryField(msgReader, "108"));
		} catch (NumberFormatException nfe) {
			throw new ValidationError(msgReader, "108", VALUE_DATA_FORMAT_INCORRECT, "heartBtInt value is not the required integer data type");
		}
	
		String value = msgReader.getFieldValue("141");
		if (value != null && value.equals("Y"))
			parsedFields.resetSeqNumFlag = true;
		
		
		//validate ROLE format:
		
		String msgTypesCount = msgReader.getFieldValue("384");
		// The ROLE block is optional; without NoMsgTypes (384), the supported-type arrays in
		// parsedFields stay as they were.
		if (msgTypesCount == null)
			return;
		
		int msgTypesCnt;
		try {
			msgTypesCnt = Integer.parseInt(msgTypesCount);
		} catch (NumberFormatException ne) {
			throw new ValidationError(msgReader, "384", VALUE_DATA_FORMAT_INCORRECT, "noMsgTypes value is not the required integer data type.");
		}
		
		HashSet sendPartnerSet = new HashSet();
		HashSet recPartnerSet = new HashSet();
		
		// The enumeration is advanced up to the 384 field so that the pairs are read from the
		// fields that follow it; if 384 is never reached, any positive count fails on the first
		// pair.
		FieldEnumerationInterface enumeration = msgReader.fields();
		while (enumeration.hasMoreElements()) {
			String tag = (String)enumeration.nextElement();
			if ("384".equals(tag))
				break;
		}
		
		// Expects exactly the declared number of 372/385 pairs, e.g. 384=2 then
		// 372=D,385=S,372=8,385=R gives send {D} and receive {8}; a count of 0 or a negative count
		// gives empty arrays.
		for (int i=0; i<msgTypesCnt; i++) {
			if (!enumeration.hasMoreElements())
				throw new ValidationError(msgReader, "35", REQUIRED_TAG_MISSING, "The next required msgType tag in the ROLE format is missing.");
			enumeration.nextElement();
			if (!enumeration.getTag().equals(String.valueOf("372")))
				throw new ValidationError(msgReader, "35", REQUIRED_TAG_MISSING, "The next required msgType tag in the ROLE format is missing.");
			String msgType = enumeration.getValue();
			
			if (!enumeration.hasMoreElements())
				throw new ValidationError(msgReader, "385", REQUIRED_TAG_MISSING, "The next required msgDirection tag in the ROLE format is missing.");
			enumeration.nextElement();
			if (!enumeration.getTag().equals(String.valueOf("385")))
				throw new ValidationError(msgReader, "385", REQUIRED_TAG_MISSING, "The next required msgDirection tag in the ROLE format is missing.");
			String direction = enumeration.getValue();
			// Direction S goes to the send set and R to the receive set, and any other value is
			// rejected; repeated types collapse because both are HashSets.
			if (direction.equals("S")) {
				sendPartnerSet.add(msgType);
			} else if (direction.equals("R")){
				recPartnerSet.add(msgType);
			} else {
				throw new ValidationError(msgReader, "385", TAG_VALUE_INCORRECT,
								new StringBuilder("The value ").append(direction).append(" is an incorrect value for tag '").append("385").append("'.").toString());
			 }
		}
		parsedFields.supportMsgTypesSend = sendPartnerSet.toArray();
		parsedFields.supportMsgTypesReceive = recPartnerSet.toArray();
	}
	
	/**
	 * BeginSeqNo and EndSeqNo must both be present integers; their range and order are not checked
	 * here.
	 */
	protected void validateResendRequestMsg(MessageReader msgReader, ParsedFields parsedFields) throws ValidationError {
		try {
			parsedFields.beginSeqNo = Integer.parseInt(getMandatoryField(msgReader, "7"));
		} catch (NumberFormatException nfe) {
			throw new ValidationError(msgReader, "7", VALUE_DATA_FORMAT_INCORRECT, "beginSeqNo value is not the required integer data type");
		}
		try {
			parsedFields.endSeqNo = Integer.parseInt(getMandatoryField(msgReader, "16"));
		} catch (NumberFormatException nfe) {
			throw new ValidationError(msgReader, "16", VALUE_DATA_FORMAT_INCORRECT, "endSeqNo value is not the required integer data type");
		}
	}
	
	/**
	 * NewSeqNo is required; gapFillFlag is set only when tag 123 is exactly Y.
	 */
	protected void validateSequenceResetMsg(MessageReader msgReader, ParsedFields parsedFields) throws ValidationError {
		try {
			parsedFields.newSeqNo = Integer.parseInt(getMandatoryField(msgReader, "36"));
		} catch (NumberFormatException nfe) {
			throw new ValidationError(msgReader, "36", VALUE_DATA_FORMAT_INCORRECT, "newSeqNo value is not the required integer data type");
		}
		
		String value = msgReader.getFieldValue("123");
		if (value != null && value.equals("Y"))
			parsedFields.gapFillFlag = true;
	}
	
	protected void validateTestRequestMsg(MessageReader msgReader, ParsedFields parsedFields) throws ValidationError {
		parsedFields.testReqID = getMandatoryField(msgReader, "112");
	}
	
	protected void validateRejectMsg(MessageReader msgReader, ParsedFields parsedFields) throws ValidationError {
		try {
			parsedFields.refSeqNum = Integer.parseInt(getMandatoryField(msgReader, "45"));
		} catch (NumberFormatException nfe) {
			throw new ValidationError(msgReader, "45", VALUE_DATA_FORMAT_INCORRECT, "refSeqNum value is not the required integer data type");
		}
		
		try {
			String value = msgReader.getFieldValue("373");
		    // SessionRejectReason is optional; a missing or empty value leaves the earlier
		    // sessionRejectReason in place, and only a non-numeric value is an error.
		    if (value != null && !value.equals("")) {
		    	parsedFields.sessionRejectReason = Integer.parseInt(value);
		    }
		} catch (NumberFormatException nfe) {
			throw new ValidationError(msgReader, "373", VALUE_DATA_FORMAT_INCORRECT, "session reject reason value is not the required integer data type");
		}
		
		parsedFields.refTagID = msgReader.getFieldValue("371");	
	}
	
	/**
	 * On a Heartbeat, TestReqID is optional, so a plain value read replaces getMandatoryField
	 * here.
	 */
	protected void validateHeartbeatMsg(MessageReader msgReader, ParsedFields parsedFields) throws ValidationError {
		parsedFields.testReqID = msgReader.getFieldValue("112");
	}
	
	protected void validateApplicationMessage(MessageReader msgReader, HashSet supportSet ) throws ValidationError {
		// A null or empty set means any message type is allowed in that direction.
		if (supportSet == null || supportSet.isEmpty()) 
			return;
		String msgType = getMandatoryField(msgReader, "35");
		if (!supportSet.contains(msgType))
			throw new ValidationError(msgReader, "35", INVALID_MSG_TYPE, "The message type value is not supported in the specified direction in the current working FIX version.");
	}
	
	/**
	 * On top of the direction check, inbound application messages must carry MsgType as their
	 * third field, after BeginString and BodyLength.
	 */
	protected void validateReceiveApplicationMessage(MessageReader msgReader, HashSet recSet) throws ValidationError {
		validateApplicationMessage(msgReader, recSet);
		FieldEnumerationInterface enumeration = msgReader.fields();
		int fieldCounter = 0;
		while (enumeration.hasMoreElements()) {
			String tag = (String)enumeration.nextElement();
			fieldCounter++;
			if (fieldCounter == 3) {
				if (!"35".equals(tag))
					throw new ValidationError(msgReader, "35", REQUIRED_TAG_MISSING, "The required message type field is not found in the required third position of a FIX compliant message.");
				break;
			}
		}
		// A message with fewer than three fields never reaches the check in the loop, so it is
		// rejected here with the same error.
		if (fieldCounter != 3) 
			throw new ValidationError(msgReader, "35", REQUIRED_TAG_MISSING, "The required message type field is not found in the required third position of a FIX compliant message.");
	}
	
	
    //**************************************************************************
    //UTILITY METHODS
	//**************************************************************************
	protected MessageBuilder setHeader(String msgType, String senderCompID, String targetCompID, int msgSeqNum) {
		// Header order is 35, 49, 56, 34, 52, and then tag 51 only when the subclass returns a
		// date; the finalize methods later put 8 and 9 in front of it.
		MessageBuilder msgBuilder = new MessageBuilder();
		msgBuilder.appendField("35", msgType);
		msgBuilder.appendField("49", senderCompID);
		msgBuilder.appendField("56", targetCompID);
		msgBuilder.appendField("34", String.valueOf(msgSeqNum));
		msgBuilder.appendField("52", getFormattedTimeNow());
		String dateStr = getFormattedDateNow();
		if (dateStr != null)
			msgBuilder.appendField("51", dateStr);
		
		return msgBuilder;	
	}
	
	protected abstract String getFormattedTimeNow();	
	
	protected abstract String getFormattedDateNow();
	
	protected void appendOrigSendingTime(MessageBuilder msgBuilder, MessageBuilder origMessage) {
		// Reads SendingTime from the original message and adds it as OrigSendingTime (122) to the
		// new header.
		String origSendingTime = origMessage.getFieldValue("52");
		msgBuilder.appendField("122", origSendingTime);
	}
	
	/**
	 * Any type outside the seven session types counts as an application message, including the
	 * business reject "j" and a null type.
	 */
	public boolean isApplicationMessage(String messageType) {
		return !("A".equals(messageType) ||
				 HEARTBEAT_MSG.equals(messageType) ||
				 TEST_REQUEST_MSG.equals(messageType) ||
				 RESEND_REQUEST_MSG.equals(messageType) ||
				 REJECT_MSG.equals(messageType) ||
				 SEQUENCE_RESET_MSG.equals(messageType) ||
				 LOGOUT_MSG.equals(messageType) );
	}

	public abstract String[] getApplicationMsgTypes();
	
	/**
	 * Self-check of stripAppMessage on a sample message that prints only when the result differs
	 * from the expected body.
	 */
	public static void main(String[] args) throws Exception {
		String result= FixFormatter.stripAppMessage("8=FIX.4.2\0019=51\00135=0\00149=SENDER\00156=TARGET\00134=1\00152=20240101-12:00:00\00110=119\001");
		String str = "35=0\00149=SENDER\00156=TARGET\00134=1\00152=20240101-12:00:00\001";
		if ((result.compareTo(str))!= 0 ) {
			System.out.println(new StringBuilder("Test Failed: ").append(result).toString());
		}
	}
}
