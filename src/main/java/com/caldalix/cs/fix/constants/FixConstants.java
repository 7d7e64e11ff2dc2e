/*
 * Holds the FIX field separator and the numeric tags of the header, trailer and session-level
 * fields. Tags are kept as Strings so they can be joined straight into tag=value text.
 */
package com.caldalix.cs.fix.constants;

/**
 * Fix constants
 */
public interface FixConstants {
    /**
     * SOH, the control character that the FIX standard places after every tag=value field.
     */
    final static char DELIMITER = '\001';

    /**
     * The same separator as a one-character String, for joining and splitting message text.
     */
    final static String DELIMITER_S = new Character(DELIMITER).toString();

    /**
     * *** Tag definitions ***
     */
    final static String MSG_TYPE_TAG = "35";
    /**
     * Standard header fields that identify the sender, target, sequence number and resend status
     * of each message.
     */
    final static String SENDER_COMP_ID_TAG = "49";
    final static String SENDER_SUB_ID_TAG = "50";
    final static String TARGET_COMP_ID_TAG = "56";
    final static String MSG_SEQ_NUM_TAG = "34";
    final static String POSS_DUP_FLAG_TAG = "43";
    final static String POSS_RESEND_FLAG_TAG = "97";
    final static String SENDING_TIME_TAG = "52";
    final static String SENDING_DATE_TAG = "51";
    final static String ORIG_SENDING_TIME_TAG = "122";

    /**
     * Logon, heartbeat, test request and resend request fields used in session-level exchanges.
     */
    final static String ENCRYPT_METHOD_TAG = "98";
    final static String HEART_BT_INT_TAG = "108";
    final static String RESET_SEQ_NUM_FLAG_TAG = "141";
    final static String TEST_REQ_ID_TAG = "112";
    final static String BEGIN_SEQ_NO_TAG = "7";
    final static String END_SEQ_NO_TAG = "16";

    /**
     * Fields that reject, text and sequence reset messages use to refer to another message or jump
     * the sequence.
     */
    final static String REF_SEQ_NUM_TAG = "45";
    final static String REF_TAG_ID_TAG = "371";
    final static String REF_MSG_TYPE_TAG = "372";
    final static String SESSION_REJECT_REASON_TAG = "373";
    final static String TEXT_TAG = "58";
    final static String NEW_SEQ_NO_TAG = "36";
    final static String GAP_FILL_FLAG_TAG = "123";

    /**
     * BeginString and BodyLength must be the first two fields and CheckSum the last, so these
     * three are placed apart from the body tags.
     */
    final static String BEGIN_STRING_TAG = "8";
    final static String BODY_LENGTH_TAG = "9";
    final static String CHECK_SUM_TAG = "10";

    /**
     * Length and data pairs: the length field comes first so the data that follows can be read by
     * byte count, since such data may itself contain the separator.
     */
    final static String SECURE_DATA_LEN_TAG = "90";
    final static String SECURE_DATA_TAG = "91";

    final static String SIGNATURE_LENGTH_TAG = "93";
    final static String SIGNATURE_TAG = "89";

    final static String NO_MSG_TYPES_TAG = "384";
    final static String MSG_DIRECTION_TAG = "385";

    final static String RAW_DATA_TAG = "96";
    final static String RAW_DATA_LEN_TAG = "95";
    final static String XML_DATA_LEN_TAG = "212";
    final static String XML_DATA_TAG = "213";

    /**
     * Length tags for encoded text fields; each gives the byte count of the encoded field that
     * follows it.
     */
    final static String ENCODED_ISSUER_LEN_TAG = "348";
    final static String ENCODED_SECURITY_DESC_LEN_TAG = "350";
    final static String ENCODED_TEXT_LEN_TAG = "354";
    final static String ENCODED_LIST_EXEC_INST_LEN_TAG = "352";
    final static String ENCODED_SUBJECT_LEN_TAG = "356";
    final static String ENCODED_HEADLINE_LEN_TAG = "358";
    final static String ENCODED_ALLOC_TEXT_LEN_TAG = "360";
    final static String ENCODED_UNDERLYING_ISSUER_LEN_TAG = "362";
    final static String ENCODED_UNDERLYING_SECURITY_DESC_LEN_TAG = "364";

    final static String BUSINESS_REJECT_REASON_TAG = "380";

    final static String USERNAME_TAG = "553";
    final static String PASSWORD_TAG = "554";
    
    final static String TESTINDICATOR_TAG = "464";
}
