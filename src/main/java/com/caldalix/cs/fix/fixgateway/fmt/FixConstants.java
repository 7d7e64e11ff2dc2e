package com.caldalix.cs.fix.fixgateway.fmt;

/* These are constant strings for MsgType & Tags for FIX Messages */

public interface FixConstants {

	public static final char DELIMITER = 1;
	public static final String DELIMITER_S =
		(new Character(DELIMITER)).toString();

	/* Standard Tag Values */

	/* Tag 35: Message Type (1st tag in the message) */
	public static final String MSG_TYPE_TAG = "35";

	/* tag 49 - Alphabetic data, usually from vendor */
	public static final String SENDER_COMP_ID_TAG = "49";

	/* Tag 50: Sender SubID */
	public static final String SENDER_SUB_ID_TAG = "50";

	/* tag 56 : Targetr Comp ID */
	public static final String TARGET_COMP_ID_TAG = "56";

	/* Tag 34: Seq. Number */
	public static final String MSG_SEQ_NUM_TAG = "34";

	/* Tag 43: PossDup */
	public static final String POSS_DUP_FLAG_TAG = "43";

	/* Tag 97: PossResend */
	public static final String POSS_RESEND_FLAG_TAG = "97";

	/* Tag 52: Date & Time */
	public static final String SENDING_TIME_TAG = "52";

	/* Tag 51: Send Date */
	public static final String SENDING_DATE_TAG = "51";

	/* Tag 122: OrigSendingTime */
	public static final String ORIG_SENDING_TIME_TAG = "122";

	/* Tag 98: EncryptMethod */
	public static final String ENCRYPT_METHOD_TAG = "98";

	/* Tag 108: Connection interval */
	public static final String HEART_BT_INT_TAG = "108";

	/* Tag 141: ResetSeqNumFlag */
	public static final String RESET_SEQ_NUM_FLAG_TAG = "141";

	/* Tag 112: TestRequest id */
	public static final String TEST_REQ_ID_TAG = "112";

	/* Tag 7: BeginSeqNo */
	public static final String BEGIN_SEQ_NO_TAG = "7";

	/* Tag 16: EndSeqNo */
	public static final String END_SEQ_NO_TAG = "16";

	/* Tag 45: Ref. SeqNo */
	public static final String REF_SEQ_NUM_TAG = "45";

	/* Tag 371: RefTagID */
	public static final String REF_TAG_ID_TAG = "371";

	/* Tag 372: RefMsgType */
	public static final String REF_MSG_TYPE_TAG = "372";

	/* Tag 373: SessionRejectReason */
	public static final String SESSION_REJECT_REASON_TAG = "373";

	/* Tag 58: Text */
	public static final String TEXT_TAG = "58";

	/* Tag 36: New seq no*/
	public static final String NEW_SEQ_NO_TAG = "36";

	/* Tag 123: GapFillFlag*/
	public static final String GAP_FILL_FLAG_TAG = "123";

	public static final String BEGIN_STRING_TAG = "8"; /* 1st tag in the
														  message */
	public static final String BODY_LENGTH_TAG = "9"; /* 2nd tag in the
														  message */
	public static final String CHECK_SUM_TAG = "10"; /* last tag in the
														  message */

	public static final String SECURE_DATA_LEN_TAG = "90"; /* Secure data
														      length */

	public static final String SECURE_DATA_TAG = "91"; /* Secure Data */

	public static final String SIGNATURE_LENGTH_TAG = "93"; /* Signature
														  Length */
	public static final String SIGNATURE_TAG = "89"; /* Signatyre Tag */

	/*  Tag 384: No. of msg types */
	public static final String NO_MSG_TYPES_TAG = "384";

	/*  Tag 385: Msg direction */
	public static final String MSG_DIRECTION_TAG = "385";

	/*  Tag 96: Raw Data */
	public static final String RAW_DATA_TAG = "96";

	/*  Tag 95: Raw Data Length*/
	public static final String RAW_DATA_LEN_TAG = "95";

	/*  Tag 212: XML Data Length*/
	public static final String XML_DATA_LEN_TAG = "212";

	/*  Tag 213: XML Data */
	public static final String XML_DATA_TAG = "213";

	/*encoded fields */
	public static final String ENCODED_ISSUER_LEN_TAG = "348";
	public static final String ENCODED_SECURITY_DESC_LEN_TAG = "350";
	public static final String ENCODED_TEXT_LEN_TAG = "354";
	public static final String ENCODED_LIST_EXEC_INST_LEN_TAG = "352";
	public static final String ENCODED_SUBJECT_LEN_TAG = "356";
	public static final String ENCODED_HEADLINE_LEN_TAG = "358";
	public static final String ENCODED_ALLOC_TEXT_LEN_TAG = "360";
	public static final String ENCODED_UNDERLYING_ISSUER_LEN_TAG = "362";
	public static final String ENCODED_UNDERLYING_SECURITY_DESC_LEN_TAG = "364";

	// 380, BusinessRejectReason
	public static final String BUSINESS_REJECT_REASON_TAG = "380";

    public static final String USERNAME_TAG = "553"; /* Tag 553: Username */
    public static final String PASSWORD_TAG = "554"; /* Tag 554: Password */
	public static final String TESTINDICATOR_TAG = "464"; /* Tag 464: TestMessageIndicator */
}
