package com.caldalix.cs.fix.fixgateway.fmt;

import java.util.HashSet;

/** This class contains configuration values used for message validation */
public class ValidValues {
	/** May be left empty. If a Non-empty value is specified, the received value shall match it. */
	public String senderCompId;
	/** May be left empty. If a Non-empty value is specified, the received value shall match it. */
	public String targetCompId;
	/** Session AcceptorOnly password */
	public String targetPassword;
	/** Session AcceptorOnly username */
	public String targetUsername;
	/** Session AcceptorOnly Test Indicator */
	public String testIndicator;

	/** A set of records representing a received message format */
	public HashSet recSet;
	
	/** The encrypt method. */
	public int encryptMethod;
}
