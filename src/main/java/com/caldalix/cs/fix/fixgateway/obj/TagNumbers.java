/*
 * Gives a name to each FIX tag number that code in this package reads or writes, as int constants
 * declared public static final with literal values. These are compile-time constants, so callers
 * such as TradingSession's parser can use them as switch case labels. javac copies each value into
 * every class that refers to it, so a changed number only reaches a caller once that caller is
 * recompiled. Values rise strictly from 1 to 442, so no two names share a number, and every one
 * stays below 5000, where TradingSession's parser starts treating tags as user fields.
 */
package com.caldalix.cs.fix.fixgateway.obj;

/**
 * Package-private, so only classes in this package can see these names; every member is static, so
 * callers write TagNumbers.NAME and never need an instance.
 */
final class TagNumbers {

    /**
     * Each value is the number written before '=' in a FIX tag=value field, so renaming a constant
     * is harmless but changing its value changes which field every sender writes and every parser
     * matches.
     */
    public static final int ACCOUNT = 1;
    public static final int ADV_ID = 2;
    public static final int ADV_REF_ID = 3;
    public static final int ADV_SIDE = 4;
    public static final int ADV_TRANS_TYPE = 5;
    public static final int AVG_PX = 6;
    /**
     * Tags 7 and 16 give the first and last sequence numbers of the range that a resend request
     * asks the other side to send again, so both refer to values of tag 34.
     */
    public static final int BEGIN_SEQ_NO = 7;
    /**
     * Tag 8 opens every FIX message; the standard requires 8 first, 9 second and 10 last, so an
     * encoder must place these three fields in that order, whatever order it holds the other
     * fields in.
     */
    public static final int BEGIN_int = 8;
    /**
     * Tag 9 holds the byte count from just after the delimiter that ends the 9 field up to and
     * including the delimiter before tag 10; e.g. a body made only of 35=0 and 34=2, each ending
     * in one delimiter byte, has length 5 + 5 = 10.
     */
    public static final int BODY_LENGTH = 9;
    /**
     * Tag 10 holds the sum of every byte before it modulo 256, written as three digits; e.g. a
     * byte sum of 1000 gives 1000 - 3 * 256 = 232, sent as 232, and a sum of 512 is sent as 000.
     */
    public static final int CHECK_SUM = 10;
    public static final int CLORD_ID = 11;
    public static final int COMMISSION = 12;
    public static final int COMM_TYPE = 13;
    public static final int CUM_QTY = 14;
    public static final int CURRENCY = 15;
    public static final int END_SEQ_NO = 16;
    public static final int EXEC_ID = 17;
    public static final int EXEC_INST = 18;
    public static final int EXEC_REF_ID = 19;
    public static final int EXEC_TRANS_TYPE = 20;
    public static final int HANDL_INST = 21;
    public static final int ID_SOURCE = 22;
    public static final int IOI_ID = 23;
    public static final int IOI_OTH_SVC = 24;
    public static final int IOI_QLTY_IND = 25;
    public static final int IOI_REF_ID = 26;
    public static final int IOI_SHARES = 27;
    public static final int IOI_TRANS_TYPE = 28;
    public static final int LAST_CAPACITY = 29;
    public static final int LAST_MARKET = 30;
    public static final int LAST_PX = 31;
    public static final int LAST_SHARES = 32;
    public static final int LINES_OF_TEXT = 33;
    /**
     * Tag 34 numbers each message of a session in turn; a gap between the expected and received
     * value is what leads to a resend request bounded by 7 and 16.
     */
    public static final int MSG_SEQ_NUM = 34;
    /**
     * Tag 35 names the message kind and in the standard header comes straight after 9, so a parser
     * can pick the message layout before reading the rest.
     */
    public static final int MSG_TYPE = 35;
    /**
     * Tag 36 belongs to a sequence reset: it sets the number the receiver should expect next in
     * tag 34.
     */
    public static final int NEW_SEQ_NO = 36;
    public static final int ORDER_ID = 37;
    public static final int ORDER_QTY = 38;
    public static final int ORDER_STATUS = 39;
    public static final int ORD_TYPE = 40;
    public static final int ORIG_CL_ORD_ID = 41;
    public static final int ORG_TIME = 42;
    /**
     * Tag 43 marks a message sent again under its old 34; such a message also carries its first
     * sending time in 122, while 52 holds the time of the resend.
     */
    public static final int POSS_DUP_FLAG = 43;
    public static final int PRICE = 44;
    public static final int REF_SEQ_NUM = 45;
    public static final int RELATD_SYM = 46;
    public static final int RULE_80A = 47;
    public static final int SECURITY_ID = 48;
    /**
     * Tags 49 and 56 name the two ends of a session, and a reply swaps them, so the 49 of an
     * inbound message equals the 56 of its answer.
     */
    public static final int SENDER_COMP_ID = 49;
    public static final int SENDER_SUB_ID = 50;
    public static final int SENDING_DATE = 51;
    public static final int SENDING_TIME = 52;
    public static final int SHARES = 53;
    public static final int SIDE = 54;
    public static final int SYMBOL = 55;
    public static final int TARGET_COMP_ID = 56;
    public static final int TARGET_SUB_ID = 57;
    public static final int TEXT = 58;
    public static final int TIME_IN_FORCE = 59;
    public static final int TRANSACT_TIME = 60;
    public static final int URGENCY = 61;
    public static final int VALID_UNTIL_TIME = 62;
    public static final int SETTLMNT_TYP = 63;
    public static final int FUT_SETT_DATE = 64;
    public static final int SYMBOL_SFX = 65;
    public static final int LIST_ID = 66;
    public static final int LIST_SEQ_NO = 67;
    public static final int TOT_NO_ORDERS = 68;
    public static final int LIST_EXEC_INST = 69;
    public static final int ALLOC_ID = 70;
    public static final int ALLOC_TRANS_TYPE = 71;
    public static final int REF_ALLOC_ID = 72;
    public static final int NO_ORDERS = 73;
    public static final int AVG_PRX_PRECISION = 74;
    public static final int TRADE_DATE = 75;
    public static final int EXEC_BROKER = 76;
    public static final int OPEN_CLOSE = 77;
    public static final int NO_ALLOCS = 78;
    public static final int ALLOC_ACCOUNT = 79;
    public static final int ALLOC_SHARES = 80;
    public static final int PROCESS_CODE = 81;
    public static final int NO_RPTS = 82;
    public static final int RPT_SEQ = 83;
    public static final int CXL_QTY = 84;
    public static final int NO_DLVY_INST = 85;
    public static final int DLVY_INST = 86;
    public static final int ALLOC_STATUS = 87;
    public static final int ALLOC_REJ_CODE = 88;
    /**
     * Data fields 89, 91 and 96 may hold the delimiter byte itself, so each is sent right after
     * its length field (93, 90 and 95), and a parser must take exactly that many bytes rather than
     * scan for the next delimiter.
     */
    public static final int SIGNATURE = 89;
    public static final int SECURE_DATA_LEN = 90;
    public static final int SECURE_DATA = 91;
    public static final int BROKER_OF_CREDIT = 92;
    public static final int SIGNATURE_LENGTH = 93;
    public static final int EMAIL_TYPE = 94;
    public static final int RAW_DATA_LENGTH = 95;
    public static final int RAW_DATA = 96;
    public static final int POSS_RESEND = 97;
    public static final int ENCRYPT_METHOD = 98;
    public static final int STOP_PX = 99;
    public static final int EX_DESTINATION = 100;
    public static final int CXL_REJ_REASON = 102;
    public static final int ORDER_REJ_REASON = 103;
    public static final int IOI_QUALIFIER = 104;
    public static final int WAVE_NO = 105;
    public static final int ISSUER = 106;
    public static final int SECURITY_DESC = 107;
    /**
     * In a logon, tag 108 gives the heartbeat interval in seconds; when a test request carries
     * 112, the heartbeat sent in reply must repeat the same value.
     */
    public static final int HEART_BEAT = 108;
    public static final int CLIENT_ID = 109;
    public static final int MIN_QTY = 110;
    public static final int MAX_FLOOR = 111;
    public static final int TEST_REQ_ID = 112;
    public static final int REPORT_TO_EXCH = 113;
    public static final int LOCATE_REQD = 114;
    /**
     * Tags 115 and 128 name a further party beyond 49 and 56 when a message passes through an
     * intermediary; 116, 129, 144 and 145 refine them the same way that 50, 57, 142 and 143 refine
     * the direct ends.
     */
    public static final int ONBEHALF_OF_COMP_ID = 115;
    public static final int ONBEHALF_OF_SUB_ID = 116;
    public static final int QUOTE_ID = 117;
    public static final int NET_MONEY = 118;
    public static final int SETTL_CURR_AMT = 119;
    public static final int SETTL_CURRENCY = 120;
    public static final int FOREX_REQ = 121;
    public static final int ORIG_SENDING_TIME = 122;
    /**
     * Tag 123 set to Y marks a sequence reset sent in place of resent messages, telling the
     * receiver to skip ahead to the number in 36.
     */
    public static final int GAP_FILL_FLAG = 123;
    public static final int NO_EXECS = 124;
    public static final int CXL_TYPE = 125;
    public static final int EXPIRE_TIME = 126;
    public static final int DK_REASON = 127;
    public static final int DELIVER_TO_COMP_ID = 128;
    public static final int DELIVER_TO_SUB_ID = 129;
    public static final int IOI_NATURAL_FLAG = 130;
    public static final int QUOTE_REQ_ID = 131;
    public static final int BIG_PX = 132;
    public static final int OFFER_PX = 133;
    public static final int BID_SIZE = 134;
    public static final int OFFER_SIZE = 135;
    /**
     * Tags named NO_ carry the count of repeating-group entries that follow, e.g. 136=2 is
     * followed by two fee entries, each starting with 137; TradingSession reads its own group the
     * same way, taking a return of the entry's first tag as the start of the next entry.
     */
    public static final int NO_MISC_FEES = 136;
    public static final int MISC_FEE_AMT = 137;
    public static final int MISC_FEE_CURR = 138;
    public static final int MISC_FEE_TYPE = 139;
    public static final int PREV_CLOSE_PX = 140;
    /**
     * Sent on logon, 141=Y asks both sides to start counting tag 34 again from 1.
     */
    public static final int RESET_SEQ_NUM_FLAG = 141;
    public static final int SENDER_LOCATION_ID = 142;
    public static final int TARGET_LOCATION_ID = 143;
    public static final int ONBEHALF_OF_LOCATION_ID = 144;
    public static final int DELIVER_TO_LOCATION_ID = 145;
    public static final int NO_RELATED_SYM = 146;
    public static final int SUBJECT = 147;
    public static final int HEAD_LINE = 148;
    public static final int URL_LINK = 149;
    public static final int EXEC_TYPE = 150;
    public static final int LEAVES_QTY = 151;
    public static final int CASH_ORDER_QTY = 152;
    public static final int ALLOC_AVG_PX = 153;
    public static final int ALLOC_NET_MONEY = 154;
    public static final int SETTL_CURR_FX_RATE = 155;
    public static final int SETTL_CURR_FX_RATE_CALC = 156;
    public static final int NUM_DAYS_INTEREST = 157;
    public static final int ACCRUED_INTEREST_RATE = 158;
    public static final int ACCRUED_INTEREST_AMT = 159;
    public static final int SETTL_INST_MODE = 160;
    public static final int ALLOC_TEXT = 161;
    public static final int SETTL_INST_ID = 162;
    public static final int SETTL_INST_TRANS_TYPE = 163;
    public static final int EMAIL_THREAD_ID = 164;
    public static final int SETTL_INST_SOURCE = 165;
    public static final int SETTL_LOCATION = 166;
    public static final int SECURITY_TYPE = 167;
    public static final int EFFECTIVE_TIME = 168;
    public static final int STAND_INST_DB_TYPE = 169;
    public static final int STAND_INST_DB_NAME = 170;
    public static final int STAND_INST_DB_ID = 171;
    public static final int SETTL_DELIVERY_TYPE = 172;
    public static final int SETTL_DEPOSITORY_CODE = 173;
    public static final int SETTL_BRKR_CODE = 174;
    public static final int SETTL_INST_CODE = 175;
    public static final int SECURITY_SETTL_AGENT_NAME = 176;
    public static final int SECURITY_SETTL_AGENT_CODE = 177;
    public static final int SECURITY_SETTL_AGENT_ACCT_NUM = 178;
    public static final int SECURITY_SETTL_AGENT_ACCT_NAME = 179;
    public static final int SECURITY_SETTL_AGENT_CONTACT_NAME = 180;
    public static final int SECURITY_SETTL_AGENT_CONTACT_PHONE = 181;
    public static final int CASH_SETTL_AGENT_NAME = 182;
    public static final int CASH_SETTL_AGENT_CODE = 183;
    public static final int CASH_SETTL_AGENT_ACCT_NUM = 184;
    public static final int CASH_SETTL_AGENT_ACCT_NAME = 185;
    public static final int CASH_SETTL_AGENT_CONTACT_NAME = 186;
    public static final int CASH_SETTL_AGENT_CONTACT_PHONE = 187;
    public static final int BID_SPOT_RATE = 188;
    public static final int BID_FORWARD_POINTS = 189;
    public static final int OFFER_SPOT_RATE = 190;
    public static final int OFFER_FORWARD_POINTS = 191;
    public static final int ORDER_QTY2 = 192;
    public static final int FUT_SETT_DATE2 = 193;
    public static final int LAST_SPOT_RATE = 194;
    public static final int LAST_FORWARD_POINTS = 195;
    public static final int ALLOC_LINK_ID = 196;
    public static final int ALLOC_LINK_TYPE = 197;
    public static final int SECONDARY_ORDER_ID = 198;
    public static final int NO_IOI_QUALIFIERS = 199;
    public static final int MATURITY_MONTH_YEAR = 200;
    public static final int PUT_OR_CALL = 201;
    public static final int STRIKE_PRICE = 202;
    public static final int COVERED_OR_UNCOVERED = 203;
    public static final int CUSTOMER_OR_FIRM = 204;
    public static final int MATURITY_DAY = 205;
    public static final int OPT_ATTRIBUTE = 206;
    public static final int SECURITY_EXCHANGE = 207;
    public static final int NOTIFY_BROKER_OF_CREDIT = 208;
    public static final int ALLOC_HANDL_INST = 209;
    public static final int MAX_SHOW = 210;
    public static final int PEG_DIFFERENCE = 211;
    /**
     * Tag 212 is the length field for the data in 213 and follows the same rule as 93 before 89
     * above.
     */
    public static final int XML_DATA_LEN = 212;
    public static final int XML_DATA = 213;
    public static final int SETTL_INST_REF_ID = 214;
    public static final int NO_ROUTING_IDS = 215;
    public static final int ROUTING_TYPE = 216;
    public static final int ROUTING_ID = 217;
    public static final int SPREAD_TO_BENCH_MARK = 218;
    public static final int BENCH_MARK = 219;
    public static final int COUPON_RATE = 223;
    public static final int CONTRACT_MULTIPLIER = 231;
    public static final int MD_REQ_ID = 262;
    public static final int SUBSCRIPTION_REQUEST_TYPE = 263;
    public static final int MARKET_DEPTH = 264;
    public static final int MD_UPDATE_TYPE = 265;
    public static final int AGGREGATED_BOOK = 266;
    public static final int NO_MD_ENTRY_TYPES = 267;
    /**
     * Tag 268 counts market data entries; each entry starts with 269, the tag whose reappearance
     * marks the next entry when parsed the way TradingSession parses its group.
     */
    public static final int NO_MD_ENTRIES = 268;
    public static final int MD_ENTRY_TYPE = 269;
    public static final int MD_ENTRY_PX = 270;
    public static final int MD_ENTRY_SIZE = 271;
    public static final int MD_ENTRY_DATE = 272;
    public static final int MD_ENTRY_TIME = 273;
    public static final int TICK_DIRECTION = 274;
    public static final int MD_MKT = 275;
    public static final int QUOTE_CONDITION = 276;
    public static final int TRADE_CONDITION = 277;
    public static final int MD_ENTRY_ID = 278;
    public static final int MD_UPDATE_ACTION = 279;
    public static final int MD_ENTRY_REF_ID = 280;
    public static final int MD_REQ_REJ_REASON = 281;
    public static final int MD_ENTRY_ORIGINATOR = 282;
    public static final int LOCATION_ID = 283;
    public static final int DESK_ID = 284;
    public static final int DELETE_REASON = 285;
    public static final int OPEN_CLOSE_SETTL_FLAG = 286;
    public static final int SELLER_DAYS = 287;
    public static final int MD_ENTRY_BUYER = 288;
    public static final int MD_ENTRY_SELLER = 289;
    public static final int MD_ENTRY_POSITION_NO = 290;
    public static final int FINANCIAL_STATUS = 291;
    public static final int CORPORATE_ACTION = 292;
    public static final int DEF_BID_SIZE = 293;
    public static final int DEF_OFFER_SIZE = 294;
    public static final int NO_QUOTE_ENTRIES = 295;
    public static final int NO_QUOTE_SETS = 296;
    public static final int QUOTE_ACK_STATUS = 297;
    public static final int QUOTE_CANCEL_TYPE = 298;
    public static final int QUOTE_ENTRY_ID = 299;
    public static final int QUOTE_REJECT_REASON = 300;
    public static final int QUOTE_RESPONSE_LEVEL = 301;
    public static final int QUOTE_SET_ID = 302;
    public static final int QUOTE_REQUEST_TYPE = 303;
    public static final int TOT_QUOTE_ENTRIES = 304;
    public static final int UNDERLYING_ID_SOURCE = 305;
    public static final int UNDERLYING_ISSUER = 306;
    public static final int UNDERLYING_SECURITY_DESC = 307;
    public static final int UNDERLYING_SECURITY_EXCHANGE = 308;
    public static final int UNDERLYING_SECURITY_ID = 309;
    public static final int UNDERLYING_SECURITY_TYPE = 310;
    public static final int UNDERLYING_SYMBOL = 311;
    public static final int UNDERLYING_SYMBOL_SFX = 312;
    public static final int UNDERLYING_MATURITY_MONT_YEAR = 313;
    public static final int UNDERLYING_MATURITY_DAY = 314;
    public static final int UNDERLYING_PUT_OR_CALL = 315;
    public static final int UNDERLYING_STRIKE_PRICE = 316;
    public static final int UNDERLYING_OPT_ATTRIBUTE = 317;
    public static final int UNDERLYING_CURRENCY = 318;
    public static final int RATION_QTY = 319;
    public static final int SECURITY_REQ_ID = 320;
    public static final int SECURITY_REQUEST_TYPE = 321;
    public static final int SECURITY_RESPONSE_ID = 322;
    public static final int SECURITY_RESPONSE_TYPE = 323;
    public static final int SECURITY_STATUS_REQ_ID = 324;
    public static final int UN_SOLICITED_INDICATOR = 325;
    public static final int SECURITY_TRADING_STATUS = 326;
    public static final int HALT_REASON = 327;
    public static final int INVIEW_OF_COMMON = 328;
    public static final int DUE_TO_RELATED = 329;
    public static final int BUY_VOLUME = 330;
    public static final int SELL_VOLUME = 331;
    public static final int HIGH_PX = 332;
    public static final int LOW_PX = 333;
    public static final int ADJUSTMENT = 334;
    public static final int TRAD_SES_REQ_ID = 335;
    public static final int TRADING_SESSION_ID = 336;
    public static final int CONTRA_TRADER = 337;
    public static final int TRAD_SES_METHOD = 338;
    public static final int TRAD_SES_MODE = 339;
    public static final int TRAD_SES_STATUS = 340;
    public static final int TRAD_SES_START_TIME = 341;
    public static final int TRAD_SES_OPEN_TIME = 342;
    public static final int TRAD_SES_PRE_CLOSE_TIME = 343;
    public static final int TRAD_SES_CLOSE_TIME = 344;
    public static final int TRAD_SES_END_TIME = 345;
    public static final int NUMBER_OF_ORDERS = 346;
    /**
     * Tag 347 names the character set of the ENCODED_ data fields; each ENCODED_..._LEN tag here
     * is one below its data tag, e.g. 354 gives the byte length of 355.
     */
    public static final int MESSAGE_ENCODING = 347;
    public static final int ENCODED_ISSUER_LEN = 348;
    public static final int ENCODED_ISSUER = 349;
    public static final int ENCODED_SECURITY_DESC_LEN = 350;
    public static final int ENCODED_SECURITY_DESC = 351;
    public static final int ENCODED_LIST_EXEC_INST_LEN = 352;
    public static final int ENCODED_LIST_EXEC_INST = 353;
    public static final int ENCODED_TEXT_LEN = 354;
    public static final int ENCODED_TEXT = 355;
    public static final int ENCODED_SUBJECT_LEN = 356;
    public static final int ENCODED_SUBJECT = 357;
    public static final int ENCODED_HEADLINE_LEN = 358;
    public static final int ENCODED_HEADLINE = 359;
    public static final int ENCODED_ALLOC_TEXT_LEN = 360;
    public static final int ENCODED_ALLOC_TEXT = 361;
    public static final int ENCODED_UNDERLYING_ISSUER_LEN = 362;
    public static final int ENCODED_UNDERLYING_ISSUER = 363;
    public static final int ENCODED_UNDERLYING_SECURITY_DESC_LEN = 364;
    public static final int ENCODED_UNDERLYING_SECURITY_DESC = 365;
    public static final int ALLOC_PRICE = 366;
    public static final int QUOTE_VALID_UNTIL_TIME = 367;
    public static final int QUOTE_ENTRY_REJECT_REASON = 368;
    public static final int LAST_MSG_SEQ_NUM_PROCESSED = 369;
    public static final int ONBEHALF_OF_SENDING_TIME = 370;
    /**
     * Tags 371 and 372 point a session-level reject at the tag and message kind it refuses, and
     * 373 gives the reason; the value of 371 is itself a tag number such as those in this class.
     */
    public static final int REF_TAG_ID = 371;
    public static final int REF_MSG_TYPE = 372;
    public static final int SESSION_REJECT_REASON = 373;
    public static final int BID_REQUEST_TRANS_TYPE = 374;
    public static final int CONTRA_BROKER = 375;
    public static final int COMPLIANCE_ID = 376;
    public static final int SOLICITED_FLAG = 377;
    public static final int EXEC_RESTATEMENT_REASON = 378;
    public static final int BUSINESS_REJECT_REF_ID = 379;
    public static final int BUSINESS_REJECT_REASON = 380;
    public static final int GROSS_TRADE_AMT = 381;
    public static final int NO_CONTRA_BROKERS = 382;
    /**
     * Sent on logon, 383 caps the byte size of the messages the other side may send.
     */
    public static final int MAX_MESSAGE_SIZE = 383;
    public static final int NO_MSG_TYPES = 384;
    public static final int MSG_DIRECTION = 385;
    /**
     * Tag 386 is the count that TradingSession.appendFields writes before its entries, e.g. 386=2
     * followed by two runs, each opening with 336.
     */
    public static final int NO_TRADING_SESSIONS = 386;
    public static final int TOTAL_VOLUME_TRADER = 387;
    public static final int DISCRETION_INST = 388;
    public static final int DISCRETION_OFFSET = 389;
    public static final int BID_ID = 390;
    public static final int CLIENT_BID_ID = 391;
    public static final int LIST_NAME = 392;
    public static final int TOTAL_NUM_SECURITIES = 393;
    public static final int BID_TYPE = 394;
    public static final int NUM_TICKETS = 395;
    public static final int SIDE_VALUE1 = 396;
    public static final int SIZE_VALUE2 = 397;
    public static final int NO_BID_DESCRIPTORS = 398;
    public static final int BID_DESCRIPTOR_TYPE = 399;
    public static final int BID_DESCRIPTOR = 400;
    public static final int SIDE_VALUE_IND = 401;
    public static final int LIQUIDITY_PCT_LOW = 402;
    public static final int LIQUIDITY_PCT_HIGH = 403;
    public static final int LIQUIDITY_VALUE = 404;
    public static final int EEPT_TRACKING_ERROR = 405;
    public static final int FAIR_VALUE = 406;
    public static final int OUTSIDE_INDEX_PCT = 407;
    public static final int VALUE_OF_FUTURES = 408;
    public static final int LIQUIDITY_IND_TYPE = 409;
    public static final int WT_AVERAGE_LIQUIDITY = 410;
    public static final int EXCHANGE_FOR_PHYSICAL = 411;
    public static final int OUT_MAIN_CNTRY_U_INDEX = 412;
    public static final int CROSS_PERCENT = 413;
    public static final int PROP_RPT_REQS = 414;
    public static final int PROG_PERIOD_INTERVAL = 415;
    public static final int INC_TAX_IND = 416;
    public static final int NUM_BIDDERS = 417;
    public static final int TRADE_TYPE = 418;
    public static final int BASIS_PX_TYPE = 419;
    public static final int NO_BID_COMPONENTS = 420;
    public static final int COUNTRY = 421;
    public static final int TOT_NO_STRIKES = 422;
    public static final int PRICE_TYPE = 423;
    public static final int DAY_ORDER_QTY = 424;
    public static final int DAY_CUM_QTY = 425;
    public static final int DAY_AVG_PX = 426;
    public static final int GT_BOOKING_INST = 427;
    public static final int NO_STRIKES = 428;
    public static final int LIST_STATUS_TYPE = 429;
    public static final int NET_GROSS_IND = 430;
    public static final int LIST_ORDER_STATUS = 431;
    public static final int EXPIRE_DATE = 432;
    public static final int LIST_EXEC_INST_TYPE = 433;
    public static final int CXL_REJ_RESPONSE_TO = 434;
    public static final int UNDERLYING_COUPON_RATE = 435;
    public static final int UNDERLYING_CONTRACT_MULTIPLIER = 436;
    public static final int CONTRA_TRADE_QTY = 437;
    public static final int CONTRA_TRADE_TIME = 438;
    public static final int CLEARING_FIRM = 439;
    public static final int CLEARING_ACCOUNT = 440;
    public static final int LIQUIDITY_NUM_SECURITIES = 441;
    /**
     * Highest tag here; every value stays under 5000, so none falls into the range that
     * TradingSession's parser routes to user fields.
     */
    public static final int MULTI_LEG_REPORTING_TYPE = 442;
}
