/*
 * Gives numeric connection type codes, with name, display label and default background colour
 * arrays that are indexed by those codes.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import java.awt.Color;

public interface ConnectionTypeConstants
{
	int NONE = -1;
	int PROCESS = 0;
	int SESSION = 1;
	int OFF_THE_SHELF_APPLICATION = 2;
	int CLIENT_APPLICATION = 3;
	int ENGINE = 4;
	int PROCESS_LIST = 5;
	/**
	 * The three arrays hold five entries each, for codes 0 to 4; NONE and PROCESS_LIST have no
	 * entry in them.
	 */
	String[] CONNECTION_TYPES = {"PROCESS", "SESSION", "OFF_THE_SHELF_APPLICATION", "CLIENT_APPLICATION", "ENGINE"};
	String[] DISPLAY_CONNECTION_TYPES = {"Process", "Session", "Provided Application", "Application", "Engine"};
	Color[] DEFAULT_BACKGROUND_CONNECTION_TYPE_COLORS =
		{new Color(95, 119, 201), new Color(162, 175, 223), new Color(139, 156, 216), new Color(139, 156, 216), new Color(162, 175, 243)};
}
