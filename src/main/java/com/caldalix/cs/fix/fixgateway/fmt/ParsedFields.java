package com.caldalix.cs.fix.fixgateway.fmt;

/** 
 * This class is used to save administrative values in a session 
 * which are set by the message parser.
 */
public class ParsedFields {
	
	/** The MsgType. */
	public String msgType;
	
	/** The sender comp ID. */
	public String senderCompID;
	
	/** The target comp ID. */
	public String targetCompID;
	
	/** The msg seq num. */
	public int msgSeqNum;

	/** The sending time. */
	public String sendingTime;
	
	/** Indicates if this message is Possible Duplicate. */
	public boolean possDupFlag = false;

	/** The encrypt method. */
	public int encryptMethod;
	
	/** The heartbeat interval. */
	public int heartbtInt;

	/** The reset seq num flag. */
	public boolean resetSeqNumFlag = false;
	
	/** List of supported outgoing message. */
	public Object[] supportMsgTypesSend = null;
	
	/** List of supported inbound message. */
	public Object[] supportMsgTypesReceive = null;

	/** The target username. */
	public String targetUsername = null;
	
	/** The target password. */
	public String targetPassword = null;
	
	/** The Test indicator. */
	public String testIndicator = null;	

	/** The begin seq no. */
	public int beginSeqNo;
	
	/** The end seq no. */
	public int endSeqNo;
	
	/** The new seq no. */
	public int newSeqNo;
	
	/** Indicates if this message is for Gap Fill. */
	public boolean gapFillFlag = false;
	
	/** The test req ID. */
	public String testReqID;

	//these are set when a Reject is sent
	/** The ref seq num. */
	public int refSeqNum = (-1);					//sent with Session Reject
	
	/** The session reject reason. */
	public int sessionRejectReason = (-1);		//sent with Session Reject
	
	/** The ref tag ID. */
	public String refTagID = "-1";		//sent with Session Reject

}
