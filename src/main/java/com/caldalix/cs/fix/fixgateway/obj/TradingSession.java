/*
 * Holds one entry of the trading-session repeating group, a session ID plus any tags of 5000 or
 * above kept through UserField, and moves it to and from the wire form. The parsing constructor
 * consumes one entry from a shared ParseEnumeration and pushes back the tag that ends it, so the
 * caller's next read starts there. appendFields writes the count tag 386, then each entry.
 */
package com.caldalix.cs.fix.fixgateway.obj;

public class TradingSession {
    public String   tradingSessionID    = null;
    public UserField[] userFields           = null;

    public TradingSession() { } 

    public TradingSession(String tradingSessionID, UserField[] userFields) {
        this.tradingSessionID = tradingSessionID;
        this.userFields = new UserField[userFields.length];
        System.arraycopy(userFields, 0, this.userFields, 0, userFields.length);
    } 

    /**
     * Stops when the first tag returns, e.g. 336=A 5001=x 336=B ends after 5001; errors go to
     * e.addException.
     */
    TradingSession(ParseEnumeration e) {
        try {
            e.nextElement();
            int startTag = e.getTag();
        
            // Read one group entry; it ends when the group's first tag comes round again or an unknown tag appears.
            do {
                switch (e.getTag()) {
                    case TagNumbers.TRADING_SESSION_ID:  tradingSessionID = e.getValue(); break;
                    default :
                        if (e.getTag() >= 5000) { userFields = UserField.addUserFields(e.getTag(), e.getValue(), userFields); }
                        else { e.pushBack(); return; }
                }
                if (!e.hasMoreElements()) { return; }
                e.nextElement();
            } while (startTag != e.getTag());
            e.pushBack();
        } catch (Exception ex) { e.addException(ex); }
    }

    /**
     * A null array writes nothing, not even 386; an empty one writes 386=0.
     */
    protected static void appendFields(TradingSession[] aTradingSession, ObjectMessageBuilder sb) {
            if (aTradingSession != null) {
                sb.appendField(TagNumbers.NO_TRADING_SESSIONS, aTradingSession.length);
                for (int j = 0; j < aTradingSession.length; j++) {
                    sb.appendField(TagNumbers.TRADING_SESSION_ID, aTradingSession[j].tradingSessionID);
                    UserField.appendFields(aTradingSession[j].userFields, sb);
                }
            }
    }

}
