/*
 * Logon phase of a session on a freshly opened link. An initiator sends its Logon on entry; the
 * partner's Logon then fixes the heartbeat interval and the agreed message types. Depending on
 * role and formatter, it may be answered by a Logon before the session moves to PostLogin.
 * Timeouts, link changes, rejects, heartbeats, sequence resets and invalid messages send the
 * session back to InConnect, and a Logout closes it. Message-type negotiation keeps, for each
 * direction, only the types both sides list.
 */
package com.caldalix.cs.fix.fixgateway.ses;

import com.lanlalix.fix.dynapass;
import com.caldalix.cs.fix.fixgateway.fmt.DataIntegrityError;
import com.caldalix.cs.fix.fixgateway.fmt.MessageBuilder;
import com.caldalix.cs.fix.fixgateway.fmt.MessageReader;
import com.caldalix.cs.fix.fixgateway.fmt.ParsedFields;
import com.caldalix.cs.fix.fixgateway.fmt.ValidationError;

import java.util.HashSet;

/**
 * In this state, an initiator has opened the PTP connection and waits for
 * a login message from the partner, or an Acceptor has the PTP connection
 * open and waits for the partner to send a Login message.
 */
class InLoginState extends OpenState {
    private static FixState instance=null;
    public static FixState getState() {
        if (instance==null) instance=new InLoginState();
        return instance;
    }
   
    /**
     * Reason 6 is used for the failures here that return to InConnect, where the reconnect check
     * decides.
     */
    public void handlePTPReceiveTimeout(FixSession session) throws Exception{
    	session.changeState(InConnectState.getState()," PTP receive message timeout",6);
	}
    public void handlePTPSendTimeout(FixSession session) throws Exception{
        // no pb -> ignore
    }
    /**
     * Any link state change, open or close, restarts the connection attempt.
     */
    public void handlePTPStateChanged(FixSession session, int newState, int reason, Exception e) throws Exception{
    	session.changeState(InConnectState.getState()," PTP state changed",6);
	}
 

    public void handleAPISyncConnection(FixSession session)throws Exception{
        throw new SESException("API sync connection request not possible in InLogin state. ",414);
    }
    /**
     * Only sets a flag; InConnectState.initFixState carries out a pending EOD on the next connect
     * attempt.
     */
    public void handleAPI_EOD(FixSession session)throws Exception{
        session.setInEOD(true);
    }
    public void handleAPIResetOutgoingSeqNum(FixSession session,int newOutSeqNum)throws Exception{
        throw new SESException("API reset outgoing sequence number request not possible in InLogin state. ",414);
    }

	
    public String toString(){
        return "InLogin";
    }
    public int getFixStateCode(){
        return 1;
    }

	
    /**
     * An Acceptor is waiting for the initiator's Logon message.
     * An initiator is waiting for the acceptor's acceptance Logon message.
	 * The behaviour is (almost) the same in both roles.
     */
    protected void handleLogonMsg(FixSession session,MessageReader msg,ParsedFields parsedFields) throws Exception{
        // A Logon with the reset flag is treated as the partner starting EOD and ends handling
        // here, without a reply or a state change.
        if (parsedFields.resetSeqNumFlag){
            session.setInEOD(true);
        }else{
			// Must run before the reply is built, since it fills the session's agreed type sets.
			calculateMutualSupportMsgTypes(session, parsedFields);
			// The acceptor sends the configured password as is, while the initiator goes through
			// getLogonPassword. The supported-type lists are included only when supportRole is
			// set.
			MessageReader msgRdr = 
				session.fixFormatter.createLogonMessage(
						session.outgoingSeqNumber, session.senderCompId, 
						session.targetCompId, session.encryptMethod,
						session.outHeartbtInt, 
						session.supportRole?session.supportMsgTypesSendArray:null,
						session.supportRole?session.supportMsgTypesRecArray:null,
						session.senderUsername, session.logonAcceptor?session.senderPassword:getLogonPassword(session), session.testIndicator);
                        
            
			// Incoming interval is the partner's heartbeat plus the configured latency; for
			// example 30 + 2 gives 32.
			session.inHeartbtInt = parsedFields.heartbtInt+session.setup.heartbtLatency; // partner's heart-beat value.
			session.ptpHandler.setMessageTimers(session.inHeartbtInt,session.outHeartbtInt);
            // if the encryption changed, this will take care: (session.ptpHandler.encryptor).
            String sesInfo = msg.getFieldValue("96");
            // The acceptor adopts the partner's raw data (field 96) and replies with its own Logon
            // only if the formatter supports an acceptor Logon. It then moves on with reason 1.
            if (session.logonAcceptor){
				if (session.fixFormatter.supportAcceptorLogon()){
					session.encryptor.setRawData(sesInfo);				
					
					session.sendNewMessageToPartner(msgRdr,"A");
					session.partnerLog.put("sent Login message in response to Login received. "+msgRdr, 1);
				}
                session.changeState(PostLoginState.getState()," Received logon message",1);
            }else{
                // The initiator has already sent its Logon; a second one goes out only when the
                // partner's raw data differs from the current key. It then moves on with reason 0.
                if (!session.encryptor.checkRawData(sesInfo)) {
                    session.encryptor.setRawData(sesInfo);
					session.sendNewMessageToPartner(msgRdr,"A"); 
                	session.partnerLog.put("sent second Login message comply with partner's new key & Ivec. "+msgRdr, 1);
                }
                session.changeState(PostLoginState.getState()," Received logon message",0);
			}
        }
    }   
	/**
	 * When the configured password is the literal "DYNAPASS", a 32-byte password is generated from
	 * the sender id, target id and username and decoded as US-ASCII. Otherwise the configured
	 * password is returned unchanged.
	 */
	private static String getLogonPassword(FixSession session) throws Exception{
		if (session.senderPassword!=null && session.senderPassword.equals("DYNAPASS")) {
			byte OutDynaPass[]=new byte[32];
			dynapass DyP = new dynapass();
			DyP.DPCltGetDynaPassword(session.senderCompId.getBytes(),session.targetCompId.getBytes(),session.senderUsername.getBytes(),OutDynaPass);
			return new String(OutDynaPass,"US-ASCII");
		}
		return session.senderPassword;
	}
	private void calculateMutualSupportMsgTypes(FixSession session, ParsedFields parsedFields){
		// When the partner lists no types in either direction, the session's own lists are copied
		// into the sets with no intersection. The all* arrays are not updated in this branch.
		if ((parsedFields.supportMsgTypesSend == null) &&
			(parsedFields.supportMsgTypesReceive == null)){
			if (session.supportMsgTypesSendArray != null){
				for (int i=0; i<	session.supportMsgTypesSendArray.length; i++){
					session.sendSet.add(
						session.supportMsgTypesSendArray[i]);
				}
			}
			if (session.supportMsgTypesRecArray != null){
				for (int i=0; i<	session.supportMsgTypesRecArray.length; i++){
					session.validValues.recSet.add(
						session.supportMsgTypesRecArray[i]);
				}
			}
			return;
		}
		// From here both partner lists are used; the formatter sets both, an empty one for a
		// direction the partner did not list.
		session.supportPartnerMsgTypesSendArray = parsedFields.supportMsgTypesSend;
		session.supportPartnerMsgTypesRecArray =  parsedFields.supportMsgTypesReceive;

		// The partner's lists are copied into sets so they can be used with retainAll.
		HashSet sendPartnerSet=new HashSet();
		HashSet recPartnerSet=new HashSet();

		for (int i=0; i<parsedFields.supportMsgTypesSend.length; i++){
			sendPartnerSet.add(parsedFields.supportMsgTypesSend[i]);
		}
		for (int i=0; i<parsedFields.supportMsgTypesReceive.length; i++){
			recPartnerSet.add(parsedFields.supportMsgTypesReceive[i]);		
		}
		
		if (session.supportMsgTypesSendArray != null){
			for (int i=0; i<	session.supportMsgTypesSendArray.length; i++){
				session.sendSet.add(
					session.supportMsgTypesSendArray[i]);
			}
			// A type may be sent only if the partner receives it; for example own send {D,F} and
			// partner receive {D} leaves {D}.
			session.sendSet.retainAll(recPartnerSet);
		}
		
		if (session.supportMsgTypesRecArray != null){
			for (int i=0; i<	session.supportMsgTypesRecArray.length; i++){
				session.validValues.recSet.add(
					session.supportMsgTypesRecArray[i]);
			}
			// A type is accepted only if the partner sends it.
			session.validValues.recSet.retainAll(sendPartnerSet);
		}
		// The intersected sets are exposed as arrays; their element order follows set iteration
		// order.
		session.allSupportSendMsgTypesArray = session.sendSet.toArray();
		session.allSupportRecMsgTypesArray = session.validValues.recSet.toArray();
	}

    public void handleAPIClose(FixSession session) throws Exception{
        session.changeState(ClosedState.getState()," close",0);
    }
    protected void handleApplicationMsg(FixSession session,MessageReader msg,ParsedFields parsedFields) throws Exception{
        session.partnerLog.put("ABNORMAL: Received application message in InLogin state - ignoring.",0);
    }
    /**
     * A reject marked as a possible duplicate is ignored; any other reject restarts the connection
     * with reason 4.
     */
    protected void handleRejectMsg(FixSession session,MessageReader msg,ParsedFields parsedFields) throws Exception{
        if (!parsedFields.possDupFlag){
	    	String text = " Message: "+msg;
            session.changeState(InConnectState.getState(),text,4);
    	}
	}  
    protected void handleLogoutMsg(FixSession session,MessageReader msg,ParsedFields parsedFields) throws Exception{
    	String text=" Message: "+msg;
        session.changeState(ClosedState.getState(),text,3);
    }
    protected void handleResendRequestMsg(FixSession session,MessageReader msg,ParsedFields parsedFields) throws Exception{
        session.partnerLog.put("ABNORMAL: Received resend request message in InLogin state - ignoring.",0);
    }
    /**
     * A heartbeat before the partner's Logon means the Logon went unanswered, so the connection is
     * restarted.
     */
    protected void handleHeartbeatMsg(FixSession session,MessageReader msg,ParsedFields parsedFields) throws Exception{
        session.changeState(InConnectState.getState()," didn't receive response to logon message. ",6);
    }
    protected void handleSeqResetMsg(FixSession session,MessageReader msg,ParsedFields parsedFields) throws Exception{
        session.changeState(InConnectState.getState()," didn't receive response to logon message. ",6);
    }
    protected void handleDataIntegrityErrorMsg(FixSession session,String message, DataIntegrityError die) throws Exception{
        // The raw string is wrapped in a MessageBuilder so that it goes through the same
        // invalid-message path.
        handleInValidMsg(session,new MessageBuilder(message),die,false);

    }
    protected void handleInValidMsg(FixSession session,MessageReader msg, ValidationError ve,boolean orderRejected) throws Exception{
		// An invalid message that refers to type 5 (Logout) is handled as a Logout; parsedFields
		// is passed as null, which handleLogoutMsg here does not read.
		if ("5".equals(ve.refMsgType)){
			handleLogoutMsg(session, msg, null);
		} else {
			session.partnerLog.put("Received InValid message: "+msg,1);
			String text="Received message with invalid params. "+ve.text;
			// The Logout carrying the validation text is force-sent before the session returns to
			// InConnect.
			session.forceSendLastMsg(
			session.fixFormatter.createLogoutMessage(
				session.outgoingSeqNumber, 
				session.senderCompId,
				session.targetCompId,
				text).getString());
			session.changeState(InConnectState.getState()," message received with invalid params",6);
		}
    }

    public void initFixState(FixSession session,FixState oldFixState,int reasonCode) throws Exception{

        // The outgoing queue dispatcher is started first so that the Logon below can be sent.
        session.outgoingPTPqueue.startDispatcher();
        if (!session.logonAcceptor) { //Initiator
			MessageReader msgRdr = 
				session.fixFormatter.createLogonMessage(
						session.outgoingSeqNumber, session.senderCompId, 
						session.targetCompId, session.encryptMethod,
						session.outHeartbtInt, 
						session.supportRole?session.supportMsgTypesSendArray:null,
						session.supportRole?session.supportMsgTypesRecArray:null,
						session.senderUsername, getLogonPassword(session), session.testIndicator);
			
			session.sendNewMessageToPartner(msgRdr,"A");
			session.partnerLog.put(
					"sent LOGIN message AS INITIATOR. "+msgRdr, 1);
			// Without formatter support for an acceptor Logon, no reply is awaited and the
			// initiator moves to PostLogin at once. An acceptor sends nothing on entry and waits
			// for the partner's Logon.
			if (!session.fixFormatter.supportAcceptorLogon()){
			 	session.changeState(PostLoginState.getState()," Sent logon message. ",0);
			}
        }
    }	
}
