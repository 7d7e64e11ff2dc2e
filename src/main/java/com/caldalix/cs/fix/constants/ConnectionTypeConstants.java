/*
 * Connection type codes used as indexes into three parallel arrays of names, display labels and
 * background colors.
 */
package com.caldalix.cs.fix.constants;

import java.awt.Color;

public interface ConnectionTypeConstants {
    // Connection type definitions (level)
    public static final int NONE = -1;
    public static final int PROCESS = 0;
    public static final int SESSION = 1;
    public static final int OFF_THE_SHELF_APPLICATION = 2;
    public static final int CLIENT_APPLICATION = 3;
    public static final int ENGINE = 4;
    public static final int PROCESS_LIST = 5;

    /**
     * All three arrays hold five entries for codes 0 to 4 in the same order, so NONE (-1) and
     * PROCESS_LIST (5) have no entry and indexing with them throws ArrayIndexOutOfBoundsException.
     */
    String CONNECTION_TYPES[] = {"PROCESS", "SESSION", "OFF_THE_SHELF_APPLICATION", "CLIENT_APPLICATION", "ENGINE"};
    String DISPLAY_CONNECTION_TYPES[] = {"Process", "Session", "Provided Application", "Application", "Engine"};
    Color DEFAULT_BACKGROUND_CONNECTION_TYPE_COLORS[] = {new Color(95, 119, 201), new Color(162, 175, 223),
            new Color(139, 156, 216), new Color(139, 156, 216),
            new Color(162, 175, 243)};
}
