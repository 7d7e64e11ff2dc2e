/*
 * Formats the current time and turns a clock time into an epoch-millisecond value for today. The
 * string form of getTimeMillisToday splits and parses the fields, then passes them to the int
 * form, which sets them on a calendar for the current date.
 */
package com.caldalix.cs.fix.fixgateway.utl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class GetDate {
    
    /**
     * Milliseconds in one 24-hour day.
     */
    public static final long ONE_MILLIS_DAY = 86400000; //24 * 60 * 60 * 1000
    
    
    /**
     * Uses the JVM's default time zone; the pattern follows SimpleDateFormat syntax, and an
     * invalid pattern throws IllegalArgumentException.
     */
    public static String getTimestamp(String format) {
        Date today = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(format);
        return sdf.format(today);
    }
    
    public static String getGMTTimestamp(String format){
        Date today = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat();
        // Fixing the zone keeps the output the same whatever zone the host is in.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	sdf.applyPattern(format);
	return sdf.format(today);
    }
    
    
    /**
     * Returns today's time in millis for HH:MM (second 0) or HH:MM:SS,
     * or -1 if the string has neither form
     */
    public static long getTimeMillisToday(String timeString, String seperator) {
        int hour = 0;
        int min = 0;
        int sec = 0;
        StringTokenizer st = new StringTokenizer(timeString, seperator, false);
        int tokenCount = st.countTokens();
        if (tokenCount != 2 && tokenCount != 3) {
            return -1;
        }
	// Example: "09:30" with ":" gives 9, 30, 0, and "9:30:15" gives 9, 30, 15. A non-numeric field
	// throws NumberFormatException instead of returning -1.
	hour = Integer.parseInt(st.nextToken());
	min  = Integer.parseInt(st.nextToken());
	if (tokenCount == 3) {
	    sec = Integer.parseInt(st.nextToken());
	}
	return getTimeMillisToday(hour, min, sec);
    }
    
    /**
     * Starts from now in the default zone and overwrites only the time-of-day fields, so the date
     * is kept. The calendar is lenient, so out-of-range values roll over: hour 25 gives 01:00
     * tomorrow.
     */
    public static long getTimeMillisToday(int hour, int minute, int second) {
        Calendar calendar = new GregorianCalendar();
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.clear(Calendar.MINUTE);
        calendar.set(Calendar.MINUTE, minute);
        calendar.clear(Calendar.SECOND);
        calendar.set(Calendar.SECOND, second);
        calendar.clear(Calendar.MILLISECOND);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }
    
}// GetDate
