package com.caldalix.cs.fix.fixgateway.tst;

import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.api.MessageHandle;
import com.caldalix.cs.fix.fixgateway.api.SessionID;
import com.caldalix.cs.fix.fixgateway.log.LogDevice;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;

import java.lang.reflect.Method;
import java.util.Properties;

public class Scenarios {
	
	public static Properties param = null;
	public static LogDevice testLog = null;
	public static ManagedAPI api = null;
	public static String targetID = null;
	public static char delimiter = 0x01;	
    public static String logDirectory=null;
    public static String workDirectory=null;
	
	//CreateApplicationMsg.
	public static String createTestMsg(String msgType){
		String msg="35="+msgType+delimiter+
				   "56="+param.getProperty("TARGET_COMP_ID")+delimiter+
                                         "49="+param.getProperty("SENDER_COMP_ID")+delimiter+
				"10=071"+delimiter;
		return msg;
	}
	//CreateApplicationMsg.
	public static String createInValidTestMsg(String msgType){
		// the session is found by 49 and 56, the formatter then writes the wrong sender "send"
		TST42Formatter.createApplication=false;
		String msg="35="+msgType+delimiter+
				   "56="+param.getProperty("TARGET_COMP_ID")+delimiter+
                                         "49="+param.getProperty("SENDER_COMP_ID")+delimiter+
				"10=071"+delimiter;
		return msg;
	}
	//CreateApplicationMsg.
		public static String createInValidCheckSumTestMsg(String msgType){
			TST42Formatter.InValidChecksum=true;
			String msg="35="+msgType+delimiter+
					   "56="+param.getProperty("TARGET_COMP_ID")+delimiter+
                                         "49="+param.getProperty("SENDER_COMP_ID")+delimiter+
					"10=075"+delimiter;
			return msg;
		}
	
	
	//Senario 1 - Connection.
	public static void scen_1_1_a() throws Exception { 
		api.putLogLine("TEST: Scen 1.1.a - Started",3);
		api.controlCommand("OPEN");
		while(api.getStatus(targetID).fixState!=1){
			Thread.sleep(500);
		}
		Thread.sleep(35*1000);
		//Create a message.
		String msg=createInValidCheckSumTestMsg("D");
		//Send Message.
		api.sendMessage(msg);
		
	
		
		Thread.sleep(35*1000);
		api.putLogLine("TEST: Scen 1.1.a - Finished. An InValid CheckSum message was sent verify that was handled correctly.",3);
	}
	
	public static void scen_1_1() throws Exception { 
		api.putLogLine("TEST: Scen 1.1 - Started",3);
		api.controlCommand("OPEN");
		while(api.getStatus(targetID).fixState!=2){
			Thread.sleep(500);
		}
		Thread.sleep(60*1000);
		//Close connection.
		api.controlCommand("CLOSE");
		api.putLogLine("TEST: Scen 1.1 - Finished. The LOGIN procedure was interrupted by a close req. Verify result on the other side.",3);
	}
	
	public static void scen_1_2() throws Exception{
		api.putLogLine("TEST: Scen 1.2 - Started",3);
		api.controlCommand("OPEN");
		while(api.getStatus(targetID).fixState!=2){
			Thread.sleep(1000);
		}
		api.putLogLine("TEST: Scen 1.2 - Finished. The LOGIN procedure finished successfuly in OPEN state",3);
	}
	
	public static void scen_1_3() throws Exception{
		api.putLogLine("TEST: Scen 1.3 - Started",3);
		TST42Formatter.sender="testing Reject Login";
		api.controlCommand("OPEN");
		Thread.sleep(5*1000);
		TST42Formatter.sender=null;
		api.putLogLine("TEST: Scen 1.3 - Finished. The LOGON message had a wrong sender. Verify results.",3);
	}
	
	public static void scen_1_4() throws Exception{
		api.putLogLine("TEST: Scen 1.4 - Started",3);
		TST42Formatter.encrypt=5;
		api.controlCommand("OPEN");
		while(api.getStatus(targetID).fixState!=2){
			Thread.sleep(1000);
		}
		api.putLogLine("TEST: Scen 1.4 - Finished. The LOGON message Had an encrypt Method = 5. Verify results.",3);
	}
	
	public static void scen_1_5() throws Exception{
		int decrement=2;
		api.putLogLine("TEST: Scen 1.5 - Started",3);
		api.controlCommand("OPEN");
		while(api.getStatus(targetID).fixState!=2){
			Thread.sleep(1000);
		}
		String msg=createTestMsg("D");
		for(int i=0;i<11;i++)
			api.sendMessage(msg);
		String command="RESET INTERNAL IN ";
		if(api.getStatus(targetID).expectedInSeqNum<=2)
			command+=api.getStatus(targetID).expectedInSeqNum-1;
		else
			command+=api.getStatus(targetID).expectedInSeqNum-decrement;
		api.controlCommand(command);
		Thread.sleep(60*1000);
		api.controlCommand("CLOSE");
		api.putLogLine("TEST: Scen 1.5 - Finished. for decrement = ",3);
	}
	
	public static void scen_1_6() throws Exception{
		api.putLogLine("TEST: Scen 1.6 - Started",3);
		TST42Formatter.createLogin=false;
		api.controlCommand("OPEN");
		while(api.getStatus(targetID).fixState!=2){
			Thread.sleep(1000);
		}
		api.putLogLine("TEST: Scen 1.6 - Finished. No LOGN message Was sent as reply. Verify results.",3);
		TST42Formatter.createLogin=true;
	}
	
	public static void scen_1_7() throws Exception{
		api.putLogLine("TEST: Scen 1.7 - Started",3);
		api.controlCommand("OPEN");
		while(api.getStatus(targetID).fixState!=1){
			Thread.sleep(1000);
		}
		String appMsg=createTestMsg("D");
		api.sendMessage(appMsg);
		api.putLogLine("TEST: Scen 1.7 - An Application Msg. was sent before the system reached the open state. An Exception was thrown. Verify results.",3);
	}
	
	public static void scen_1_8() throws Exception{
		api.putLogLine("TEST: Scen 1.8 - Started",3);
		api.controlCommand("OPEN");
		while(api.getStatus(targetID).fixState!=1){
			Thread.sleep(100);
		}
		Thread.sleep(10*1000);
		api.putLogLine("TEST: Scen 1.8 - The connection was closed while connecting, verify other side tries to reconnect.",3);
		 System.exit(0);
	}
	
	public static void scen_1_9() throws Exception{
		api.putLogLine("TEST: Scen 1.9 - Started",3);
		api.controlCommand("OPEN");
		while(api.getStatus(targetID).fixState!=2){
			Thread.sleep(1000);
		}
		String appMsg=createInValidTestMsg("D");
		api.sendMessage(appMsg);
		api.putLogLine("TEST: Scen 1.9 - An Invalid Msg. was sent Check results on the other side.",3);	
	}
	
	//Senario 2 - Disconenct.
	public static void scen_2_1() throws Exception{
		api.putLogLine("TEST: Scen 2.1 - Started",3);
		api.controlCommand("OPEN");
		while(api.getStatus(targetID).fixState!=2){
			Thread.sleep(500);
		}
		api.controlCommand("CLOSE");
		while(api.getStatus(targetID).fixState!=3){
			Thread.sleep(500);
		}
		api.controlCommand("ABORT");
		api.putLogLine("TEST: Scen 2.1 - The Logout proc was interrupted by the app req for comm close. verify results.",3);	
	}
	
	public static void scen_2_2() throws Exception{
		api.putLogLine("TEST: Scen 2.2 - Started",3);
		api.controlCommand("OPEN");
		while(api.getStatus(targetID).fixState!=2){
			Thread.sleep(500);
		}
		int seqNum=10;
		
		int curSeqNum=seqNum==-1?api.getStatus(targetID).expectedOutSeqNum-1:api.getStatus(targetID).expectedOutSeqNum+seqNum;
		api.controlCommand("RESET INTERNAL OUT "+curSeqNum);
		api.controlCommand("CLOSE");
		api.putLogLine("TEST: Scen 2.2 - The Logout proc was completed with a logout msg. out of seq. Check results on the other side.",3);	
	}
	
	public static void scen_2_3() throws Exception{
		api.putLogLine("TEST: Scen 2.3 - Started",3);
		api.controlCommand("OPEN");
		while(api.getStatus(targetID).fixState!=2){
			Thread.sleep(500);
		}
		
		while(api.getStatus(targetID).fixState!=3){
			Thread.sleep(500);
		}
		api.controlCommand("ABORT");
		api.putLogLine("TEST: Scen 2.3 - The Logout proc was interrupted. Check results on the other side.",3);	
	}
	
	public static void scen_2_3_a() throws Exception{
				//change Setup file
		param.put("SENDER_COMP_ID","ServerAforClientA");
		param.put("TARGET_COMP_ID","ClientA");
		param.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
		param.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
		param.put("PTP_CONNECTION","TCPServer");
		param.put("TCP_CLIENT_HOST",param.getProperty("TCP_SERVER_HOST"));
		param.put("LOGON_INITIATOR","N");
		
		
		createEngine();
		
		if (api.getStatus(targetID).fixState == 0)
		{
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2)
			{
				Thread.sleep(500);
			}
			
			
			Thread.sleep(10*1000);
			api.controlCommand("CLOSE");
		}
	}
	
	public static void scen_2_4() throws Exception{
		api.putLogLine("TEST: Scen 2.4 - Started",3);
		api.controlCommand("OPEN");
		while(api.getStatus(targetID).fixState!=2){
			Thread.sleep(500);
		}
		TST42Formatter.createLogout=false;
		TST42Formatter.createHB=false;
		Thread.sleep(12*3*1000);
		api.controlCommand("CLOSE");
		while(api.getStatus(targetID).fixState==3){
			Thread.sleep(50000);
		}
		api.putLogLine("TEST: Scen 2.4 - The Logout proc was interrupted by a received timeout. Check results on the other side.",3);
		TST42Formatter.createHB=true;
		TST42Formatter.createLogout=true;
	}
	
	public static void scen_2_5() throws Exception{
		api.putLogLine("TEST: Scen 2.5 - Started",3);
		api.controlCommand("OPEN");
		while(api.getStatus(targetID).fixState!=2){
			Thread.sleep(500);
		}
		TST42Formatter.sender="testSender";
		api.controlCommand("CLOSE");
		api.putLogLine("TEST: Scen 2.5 - The Logout proc was unseccessful due to an invalid logout msg. Check results on the other side.",3);
		TST42Formatter.sender=null;
	}
	
	public static void scen_2_6() throws Exception{
		api.putLogLine("TEST: Scen 2.6 - Started",3);
		api.controlCommand("OPEN");
		while(api.getStatus(targetID).fixState!=2){
			Thread.sleep(500);
		}
		
		api.controlCommand("CLOSE");
		while(api.getStatus(targetID).fixState!=0){
			if(api.getStatus(targetID).fixState==3){
				api.controlCommand("CLOSE");
				Thread.sleep(5*1000);
			}
			Thread.sleep(500);
		}
		
		api.putLogLine("TEST: Scen 2.6 - The Logout proc was interuppted by a second close request. Both sides should continue with the logout.",3);
	}
	
	//Senario 4 - Sync.
		public static void scen_4_1() throws Exception{
			api.putLogLine("TEST: Scen 4.1 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			TST42Formatter.createHB=false;
			Thread.sleep(100*1000);
			api.putLogLine("TEST: Scen 4.1 - A received Timeout was generated on the other side.",3);
			TST42Formatter.createHB=true;	
		}
		
		public static void scen_4_1_a() throws Exception{
			api.putLogLine("TEST: Scen 4.1.a - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			TST42Formatter.createHB=false;
			TST42Formatter.createTestResponse=false;
			Thread.sleep(100*1000);
			api.putLogLine("TEST: Scen 4.1.a - A received Timeout was generated on the other side, which in turn generated a receive timeout in the inSync state.",3);
			TST42Formatter.createHB=true;
			TST42Formatter.createTestResponse=true;
		}
		
		public static void scen_4_2() throws Exception{
			api.putLogLine("TEST: Scen 4.2 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(10*60*1000);
			api.putLogLine("TEST: Scen 4.2 - The Engine runs with no received timeouts for 10 minutes.",3);	
		}
		
		public static void scen_4_3() throws Exception{
			api.putLogLine("TEST: Scen 4.3 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			String appMsg=createTestMsg("D");
			for(int i=0;i<50;i++)
			api.sendMessage(appMsg);
			Thread.sleep(1000);
			api.controlCommand("RESET INTERNAL IN "+(api.getStatus(targetID).expectedInSeqNum+1));
			Thread.sleep(1000);
			appMsg=createTestMsg("D");
			api.sendMessage(appMsg);
			api.putLogLine("TEST: Scen 4.3 - An application msg. was received with seq. num. less then expected. Verify results on the other side.",3);	
		}
		
		public static void scen_4_3_a() throws Exception{
			api.putLogLine("TEST: Scen 4.3.a - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			String appMsg=createTestMsg("D");
			for(int i=0;i<50;i++)
			api.sendMessage(appMsg);
			Thread.sleep(1000);
			api.controlCommand("RESET INTERNAL IN "+(api.getStatus(targetID).expectedInSeqNum-1));
			Thread.sleep(1000);
			appMsg=createTestMsg("D");
			api.sendMessage(appMsg);
			api.putLogLine("TEST: Scen 4.3.a - An application msg. was received with seq. num. greater than expected. Verify results on the other side.",3);	
		}
		
		public static void scen_4_4() throws Exception{
			api.putLogLine("TEST: Scen 4.4 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			String appMsg=createTestMsg("D");
			for(int i=0;i<50;i++)
			api.sendMessage(appMsg);
			Thread.sleep(1000);
			api.putLogLine("TEST: Scen 4.4 - 50 application msg. where sent. Verify dbs files are updated correctly on both sides and that the seqNum file is correct.",3);	
		}

		public static void scen_4_5() throws Exception{
			api.putLogLine("TEST: Scen 4.5 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			String loginMsg ="";
			loginMsg ="35=A\u000149="+
			param.getProperty("SENDER_COMP_ID")+
			"\u000156="+param.getProperty("TARGET_COMP_ID")+"\u000198=0\u0001108=30\u0001";
			
			api.sendMessage(loginMsg);
			api.putLogLine("TEST: Scen 4.5 - A LOGIN msg. was sent. Verify the other side ignores it.",3);	
		}
		
		public static void scen_4_6() throws Exception{
			api.putLogLine("TEST: Scen 4.6 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			String loginMsg ="";
			loginMsg ="35=A\u000149="+
			param.getProperty("SENDER_COMP_ID")+
			"\u000156="+param.getProperty("TARGET_COMP_ID")+"\u000198=0\u0001108=30\u0001";
			
			api.sendMessage(loginMsg);
			Thread.sleep(500);
			api.controlCommand("RESET INTERNAL OUT 1");
			api.controlCommand("RESET INTERNAL IN 2");
			loginMsg ="";
			loginMsg ="35=A\u000149="+
			param.getProperty("SENDER_COMP_ID")+
			"\u000156="+param.getProperty("TARGET_COMP_ID")+"\u000198=0\u0001108=30\u0001141=Y\u0001"
			;
			api.sendMessage(loginMsg);
			api.putLogLine("TEST: Scen 4.6 - A LOGIN msg. was sent with SeqReset Flag. An EOD should be performed on both sides.",3);	
		}
		
		public static void scen_4_7() throws Exception{
			api.putLogLine("TEST: Scen 4.7 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			String appMsg=createInValidTestMsg("D");
			api.sendMessage(appMsg);
			Thread.sleep(10000);
			api.putLogLine("TEST: Scen 4.7 - An invalid application msg. was sent. Verify a reject message was received and handled accordingly.",3);	
		}

		public static void scen_4_7_a() throws Exception{
			api.putLogLine("TEST: Scen 4.7.a - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			String appMsg=createTestMsg("D");
			for(int i=0;i<6;i++){
				api.sendMessage(appMsg);
			}
			String message ="";
			message ="35=3\u000156="+
			param.getProperty("SENDER_COMP_ID")+
			"\u000149="+param.getProperty("TARGET_COMP_ID")+"\u000145=1\u0001";
			MessageHandle msg=api.getRejectedMessage(message);
			api.putLogLine("THE REJECTED MSG REQUESTED BY API IS : "+msg, 0);
			Thread.sleep(10000);
			api.putLogLine("TEST: Scen 4.7.a - An invalid application msg. was sent. Verify a reject message was received and handled accordingly.",3);	
		}
		
		public static void scen_4_8()throws Exception{
			TST42Formatter.createRejectOptions=false;
			api.putLogLine("TEST: Scen 4.8 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			TST42Formatter.sender="test";
			Thread.sleep(5*5*1000);
			TST42Formatter.sender=null;
			Thread.sleep(5*1000);
			api.putLogLine("TEST: Scen 4.8 - An invalid HB msg. was sent. Verify a reject message was received and handled accordingly.",3);
			
		}
		
		public static void scen_4_9() throws Exception{
			api.putLogLine("TEST: Scen 4.9 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			api.controlCommand("SYNC");
			Thread.sleep(2*20*1000);
			api.putLogLine("TEST: Scen 4.9 - A test req. msg. was sent. Verify that the application is back in open state and the correct response was received",3);
		}
		
		public static void scen_4_10() throws Exception{
			api.putLogLine("TEST: Scen 4.10 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			for(int i=0;i<1000;i++){
				String appMsg=createInValidTestMsg("D");
				api.sendMessage(appMsg);
			}
			Thread.sleep(1000);
			api.controlCommand("RESET INTERNAL IN 1");
			String appMsg=createInValidTestMsg("D");
			api.sendMessage(appMsg);
			Thread.sleep(60000);
			api.putLogLine("TEST: Scen 4.10 - A series of resend req. is generated to close the gap of 10,000 msg. each one is for a smaller range.",3);
		}
		
		public static void scen_4_11() throws Exception{
			api.putLogLine("TEST: Scen 4.11 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			for(int i=0;i<25;i++){
			String appMsg=createTestMsg("D");
			api.sendMessage(appMsg);
			}
			Thread.sleep(30000);
			api.controlCommand("RESET INTERNAL IN "+(api.getStatus(targetID).expectedInSeqNum-2));
			Thread.sleep(60000);
			api.putLogLine("TEST: Scen 4.11 - A resend req. is generated to close the gap of 50 msg.",3);
		}
		
		public static void scen_4_12() throws Exception {
			api.putLogLine("TEST: Scen 4.12 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			for (int i=0;i<100;i++)
			{
				String appMsg=createTestMsg("D");
				api.sendMessage(appMsg);
			}
			Thread.sleep(1000);
			api.controlCommand("ABORT");
			api.putLogLine("TEST: Scen 4.12 - API req. comm close without logout. check other side.",3);
			api.controlCommand("CLOSE");
		}
		
		public static void scen_4_13() throws Exception {
			api.putLogLine("TEST: Scen 4.13 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			TST42Formatter.version="TestVersion";
				String msg=createTestMsg("D");
				api.sendMessage(msg);
			Thread.sleep(5000);
			api.putLogLine("TEST: Scen 4.13 - API msg. is sent with invalid version. A reject should be generated by other side.",3);
			TST42Formatter.version=null;
		}
		
		public static void scen_4_14() throws Exception{
			api.putLogLine("TEST: Scen 4.14 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			for(int i=0;i<20;i++){
				String appMsg="";
				appMsg=	"35=D\u000156="+param.getProperty("TARGET_COMP_ID")+"\u000149="+param.getProperty("SENDER_COMP_ID")+"\u0001";
				api.sendMessage(appMsg);
			}
			Thread.sleep(5000);
			Thread.sleep(60000);
			api.putLogLine("TEST: Scen 4.14 - A restore is asked by the API. The messages 5 to 15 will be restored from the dbs file.",3);
			
		}
		
		public static void scen_4_15() throws Exception{
			api.putLogLine("TEST: Scen 4.15 - Started",3);			
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			for(int i=0;i<10;i++){
				String msg=createTestMsg("D");
				api.sendMessage(msg);
			}
			Thread.sleep(5000);
			int seqNum=50;
			int curSeqNum=seqNum==-1?api.getStatus(targetID).expectedOutSeqNum-1:api.getStatus(targetID).expectedOutSeqNum+seqNum;
			api.controlCommand("RESET INTERNAL OUT "+curSeqNum);
			Thread.sleep(60000);
			api.putLogLine("TEST: Scen 4.15 - All last application messages received will have a poss dup flag.",3);
		}
	
		public static void scen_4_16() throws Exception{
			api.putLogLine("TEST: Scen 4.16 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			String appMsg="";
			appMsg=	 	"35=D\u000156="+
						param.getProperty("TARGET_COMP_ID")+
						"\u000149="+param.getProperty("SENDER_COMP_ID")+"\u000143=Y\u0001";
			api.sendMessage(appMsg);
			Thread.sleep(5000);
			api.putLogLine("TEST: Scen 4.16 - An application message sent with possDup Flag set to 'Y'.",3);
		}
		
		public static void scen_4_17() throws Exception{
			api.putLogLine("TEST: Scen 4.17 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			for(int i=0;i<100;i++){
				String msg=createTestMsg("D");
				api.sendMessage(msg);
			}
			Thread.sleep(1000);
			api.controlCommand("RESET OUT 500");
			api.controlCommand("SYNC");
			api.putLogLine("TEST: Scen 4.17 - The application reset the seq num to 500. make sure the numbers are correct on both sides.",3);
		}
		
		//Senario 5 - Other.
		public static void scen_5_1() throws Exception{
			api.putLogLine("TEST: Scen 5.1 - Started",3);
			if(api.getStatus(targetID).fixState!=0)
				api.controlCommand("ABORT");
			scen_1_2();
			api.putLogLine("TEST: Scen 5.1 - The Engine changed from Close to Open by app request.",3);
		}
		
		public static void scen_5_2() throws Exception{
			api.putLogLine("TEST: Scen 5.2 - Started",3);
			if(api.getStatus(targetID).fixState!=0)
				api.controlCommand("ABORT");
			api.controlCommand("CLOSE");
			api.putLogLine("TEST: Scen 5.2 - The Engine remains Closed.",3);
		}
		
		public static void scen_5_3() throws Exception{
			api.putLogLine("TEST: Scen 5.3 - Started",3);
			if(api.getStatus(targetID).fixState!=0)
				api.controlCommand("ABORT");
			api.sendMessage(createTestMsg("D"));
			api.putLogLine("TEST: Scen 5.3 - The application tries to send a message while closed. An Exception was thrown.",3);
		}
		
		//Senario 6 - Test Disconnect.
		public static void scen_6_1() throws Exception{
			api.putLogLine("TEST: Scen 6.1 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			api.controlCommand("SYNC");
			api.putLogLine("TEST: Scen 6.1 - A test request was sent. ",3);
		}
		
		public static void scen_6_2() throws Exception{
			api.putLogLine("TEST: Scen 6.2 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			api.sendMessage(createTestMsg("D"));
			api.controlCommand("SYNC");
			api.sendMessage(createTestMsg("D"));
			api.putLogLine("TEST: Scen 6.2 - An application msg. was sent. An Exception was thrown. ",3);
		}
		
		//Senario 7 - Other.
		public static void scen_7_1() throws Exception{
			api.putLogLine("TEST: Scen 7.1 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			api.controlCommand("EOD");
			api.controlCommand("ABORT");
			api.putLogLine("TEST: Scen 7.1 - The system aborted while in EOD. Check other side to make sure EOD was compleated. ",3);
		}
		
		public static void scen_7_2() throws Exception{
			api.putLogLine("TEST: Scen 7.2 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			api.controlCommand("EOD");
			Thread.sleep(500);
			api.sendMessage(createTestMsg("D"));
			api.putLogLine("TEST: Scen 7.2 - The API tried to send a message in EOD state, An Exception was thrown.",3);
		}
		
		public static void scen_7_3() throws Exception{
			api.putLogLine("TEST: Scen 7.3 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			api.controlCommand("EOD");
			Thread.sleep(200);
			api.controlCommand("EOD");
			api.putLogLine("TEST: Scen 7.3 - The API requested EOD again, Make  sure both sides continue with the EOD proc.",3);
			}
		
		public static void scen_7_4() throws Exception{
			api.putLogLine("TEST: Scen 7.4 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			api.controlCommand("EOD");
			Thread.sleep(2*1000);
			api.putLogLine("TEST: Scen 7.4 - The API sent a login message (no seq. reset flag). Check other side to make sure it was ignored???",3);
		}
		
		public static void scen_7_5() throws Exception{
			api.putLogLine("TEST: Scen 7.5 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			int decrement=3;
			Thread.sleep(40*1000);
			//Api Msg.
			String msg;
			for(int i=0;i<50;i++){
				msg=createTestMsg("D");
				api.sendMessage(msg);
			}
			Thread.sleep(10*1000);
			String command="RESET INTERNAL IN ";
			command+=api.getStatus(targetID).expectedInSeqNum-decrement;
			api.controlCommand(command);
			Thread.sleep(1*1000);
			api.putLogLine("TEST: Scen 7.5 - A resend request was issued.",3);
		}
		
		// 8 - Authentication Handling
		public static void scen_8_1() throws Exception { 
			param.put("FIX_VERSION", "TST.4.2");
			param.put("ENCRYPT_METHOD", "4");
			createEngine();

			api.putLogLine("TEST: Scen 8.1 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(40*1000);
			api.controlCommand("CLOSE");
			
			api.putLogLine("TEST: Scen 8.1 - A different encryption method was used.",3);
		
		}

		public static void scen_8_2() throws Exception { 
			//change Setup file
			param.remove("DES_MASTER_KEY");
			
			param.put("ENCRYPT_METHOD", "2");
			param.put("FIX_VERSION", "TST.4.2");
			
			createEngine();

			api.putLogLine("TEST: Scen 8.2 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(40*1000);
			api.controlCommand("CLOSE");
			
			api.putLogLine("TEST: Scen 8.2 - using encryption method 2 [DES] with no masterkey in setup file.",3);
		
		}
	
		public static void scen_8_3() throws Exception { 
			//change Setup file
			param.put("ENCRYPT_METHOD", "test ");
			param.put("FIX_VERSION", "TST.4.2");
			
			createEngine();

			api.putLogLine("TEST: Scen 8.3 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(40*1000);
			api.controlCommand("CLOSE");
			
			api.putLogLine("TEST: Scen 8.3 - using non numeric encryption method.",3);
		
		}
	
		public static void scen_8_4() throws Exception { 
			//change Setup file
			param.put("ENCRYPT_METHOD", "5");
			param.remove("PGP_USER_ID");
			param.remove("PGP_PASSWORD");
			param.put("FIX_VERSION", "TST.4.2");
			
			createEngine();

			api.putLogLine("TEST: Scen 8.4 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(40*1000);
			api.controlCommand("CLOSE");
			
			api.putLogLine("TEST: Scen 8.4 - using encryption method 5 [PGP] without PGP variables in setup file.",3);
		
		}
		
		public static void scen_8_5() throws Exception { 
			//change Setup file
			param.put("ENCRYPT_METHOD", "6");
			param.remove("PEM_USER_ID");
			param.put("FIX_VERSION", "TST.4.2");
			
			createEngine();

			api.putLogLine("TEST: Scen 8.5 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(40*1000);
			api.controlCommand("CLOSE");
			
			api.putLogLine("TEST: Scen 8.5 - using encryption method 6 [PEM] without PEM variables in setup file.",3);
		
		}
		
		public static void scen_8_6() throws Exception { 
			//change Setup file
			param.put("ENCRYPT_METHOD", "0");
			param.put("FIX_VERSION", "TST.4.2");
			
			createEngine();

			api.putLogLine("TEST: Scen 8.6 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(40*1000);
			String msg=createTestMsg("D");
			api.sendMessage(msg);
			Thread.sleep(1000);
			api.controlCommand("CLOSE");
			
			api.putLogLine("TEST: Scen 8.6 - using encryption method 0 [No Encryption].",3);
		
		}
		
		public static void scen_8_7() throws Exception { 
			//change Setup file
			param.put("ENCRYPT_METHOD", "2");
			param.put("FIX_VERSION", "TST.4.2");
			
			createEngine();

			api.putLogLine("TEST: Scen 8.7 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(40*1000);
			String msg=createTestMsg("D");
			api.sendMessage(msg);
			Thread.sleep(1000);
			api.controlCommand("CLOSE");
			
			api.putLogLine("TEST: Scen 8.7 - using encryption method 2 [DES].",3);
		
		}
		
		public static void scen_8_7_a() throws Exception { 
			param.put("ENCRYPT_METHOD", "2");
			param.put("SENDER_COMP_ID","ServerAforClientA");
			param.put("TARGET_COMP_ID","ClientA");
			param.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param.put("PTP_CONNECTION","TCPServer");
			param.put("TCP_CLIENT_HOST",param.getProperty("TCP_SERVER_HOST"));
			param.put("LOGON_INITIATOR","N");
			
			createEngine();
			
			runServer(api);
		
		}

		public static void scen_8_8() throws Exception {
			//change Setup file
			param.put("ENCRYPT_METHOD", "4");
			param.put("FIX_VERSION", "TST.4.2");
			
			createEngine();

			api.putLogLine("TEST: Scen 8.8 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(40*1000);
			String msg=createTestMsg("D");
			api.sendMessage(msg);
			Thread.sleep(1000);
			api.controlCommand("CLOSE");
			
			api.putLogLine("TEST: Scen 8.8 - using encryption method 4 [PGPDES].",3);
			
		}
		
		public static void scen_8_8_a() throws Exception { 
			param.put("ENCRYPT_METHOD", "4");
			param.put("SENDER_COMP_ID","ServerAforClientA");
			param.put("TARGET_COMP_ID","ClientA");
			param.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param.put("PTP_CONNECTION","TCPServer");
			param.put("TCP_CLIENT_HOST",param.getProperty("TCP_SERVER_HOST"));
			param.put("LOGON_INITIATOR","N");
			
			createEngine();
			
			runServer(api);
		
		}

		public static void scen_8_9() throws Exception { 
			//change Setup file
			param.put("ENCRYPT_METHOD", "5");
			param.put("FIX_VERSION", "TST.4.2");
			
			createEngine();

			api.putLogLine("TEST: Scen 8.9 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(40*1000);
			String msg=createTestMsg("D");
			api.sendMessage(msg);
			Thread.sleep(1000);
			api.controlCommand("CLOSE");
			
			api.putLogLine("TEST: Scen 8.9 - using encryption method 5 [PGPDESMD5].",3);
		
		}
		
		public static void scen_8_9_a() throws Exception { 
			//change Setup file
			param.put("ENCRYPT_METHOD", "5");
			param.put("SENDER_COMP_ID","ServerAforClientA");
			param.put("TARGET_COMP_ID","ClientA");
			param.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param.put("PTP_CONNECTION","TCPServer");
			param.put("TCP_CLIENT_HOST",param.getProperty("TCP_SERVER_HOST"));
			param.put("LOGON_INITIATOR","N");
			
			createEngine();
			
			runServer(api);
		
		}
		
		public static void scen_8_10() throws Exception { 
			//change Setup file
			param.put("ENCRYPT_METHOD", "6");
			param.put("FIX_VERSION", "TST.4.2");
			
			createEngine();

			api.putLogLine("TEST: Scen 8.10 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(40*1000);
			String msg=createTestMsg("D");
			api.sendMessage(msg);
			Thread.sleep(1000);
			api.controlCommand("CLOSE");
			
			api.putLogLine("TEST: Scen 8.10 - using encryption method 6 [PEMDES].",3);
		
		}

		public static void scen_8_10_a() throws Exception { 
			//change Setup file
			param.put("ENCRYPT_METHOD", "6");
			param.put("SENDER_COMP_ID","ServerAforClientA");
			param.put("TARGET_COMP_ID","ClientA");
			param.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param.put("PTP_CONNECTION","TCPServer");
			param.put("TCP_CLIENT_HOST",param.getProperty("TCP_SERVER_HOST"));
			param.put("LOGON_INITIATOR","N");
			
			createEngine();
			
			runServer(api);
		
		}
		
		public static void scen_8_11() throws Exception { 
			//change Setup file
			param.put("ENCRYPT_METHOD", "2");
			param.put("FIX_VERSION", "TST.4.2");
			
			createEngine();

			api.putLogLine("TEST: Scen 8.11 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(40*1000);
			String msg=createTestMsg("D");
			api.sendMessage(msg);
			Thread.sleep(1000);
			api.controlCommand("CLOSE");
			
			api.putLogLine("TEST: Scen 8.11 - multiple clients (different processes) using different encryption methods.",3);
		
		}
		
		public static void scen_8_11_a() throws Exception { 
			//change Setup file
			param.put("ENCRYPT_METHOD", "2");
			param.put("SENDER_COMP_ID","ServerAforClientA");
			param.put("TARGET_COMP_ID","ClientA");
			param.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param.put("PTP_CONNECTION","TCPServer");
			param.put("TCP_CLIENT_HOST",param.getProperty("TCP_SERVER_HOST"));
			param.put("LOGON_INITIATOR","N");
			
			createEngine();
			
			Properties param2 = new Properties(param);
			param2.put("ENCRYPT_METHOD", "0");
			param2.put("SENDER_COMP_ID","ServerAforClientB");
			param2.put("TARGET_COMP_ID","ClientB");
			param2.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param2.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param2.put("TCP_PORT","8888");
			
			ManagedAPI api2 = createSecondEngine(param2);
		
			runTwoServers(api, api2);
		}

		public static void scen_8_12() throws Exception { 
			//change Setup file
			param.put("ENCRYPT_METHOD", "5");
			param.put("FIX_VERSION", "TST.4.2");
			
			createEngine();

			api.putLogLine("TEST: Scen 8.12 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(40*1000);
			String msg=createTestMsg("D");
			api.sendMessage(msg);
			Thread.sleep(1000);
			api.controlCommand("CLOSE");
			
			api.putLogLine("TEST: Scen 8.12 - multiple clients (different processes) using same encryption methods.",3);
		
		}
		
		public static void scen_8_12_a() throws Exception { 
			//change Setup file
			param.put("ENCRYPT_METHOD", "5");
			param.put("SENDER_COMP_ID","ServerAforClientA");
			param.put("TARGET_COMP_ID","ClientA");
			param.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param.put("PTP_CONNECTION","TCPServer");
			param.put("TCP_CLIENT_HOST",param.getProperty("TCP_SERVER_HOST"));
			param.put("LOGON_INITIATOR","N");
			
			createEngine();
			
			Properties param2 = new Properties(param);
			param2.put("ENCRYPT_METHOD", "5");
			param2.put("SENDER_COMP_ID","ServerAforClientB");
			param2.put("TARGET_COMP_ID","ClientB");
			param2.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param2.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param2.put("TCP_PORT","8888");
			
			ManagedAPI api2 = createSecondEngine(param2);
		
			runTwoServers(api, api2);
		}
		
		public static void scen_8_12_b() throws Exception { 
			//change Setup file
			param.put("FIX_VERSION", "TST.4.2");
			param.put("ENCRYPT_METHOD", "5");
			param.put("SENDER_COMP_ID","ClientB");
			param.put("TARGET_COMP_ID","ServerAforClientB");
			param.put("LOG_DIRECTORY",logDirectory+"ClientB\\");
			param.put("WORK_DIRECTORY",workDirectory+"ClientB\\");
			param.put("TCP_PORT","8888");
			
			createEngine();
					
			scen_1_1();
		
		}

		public static void scen_8_13() throws Exception { 
			//change Setup file
			param.put("ENCRYPT_METHOD", "5");
			param.put("FIX_VERSION", "TST.4.2");
			
			createEngine();

			api.putLogLine("TEST: Scen 8.13 - Started",3);
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(30*1000);
			String msg=createTestMsg("D");
			api.sendMessage(msg);
			Thread.sleep(1000);
			api.controlCommand("CLOSE");
			
			Thread.sleep(10*1000);
			
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(30*1000);
			msg=createTestMsg("D");
			api.sendMessage(msg);
			Thread.sleep(1000);
			api.controlCommand("CLOSE");
			
			api.putLogLine("TEST: Scen 8.13 - Resume session - login again after successful session logout using encryption method 5 [PGPDESMD5].",3);
		
		}

		public static void scen_8_13_a() throws Exception { 
			//change Setup file
			param.put("ENCRYPT_METHOD", "5");
			param.put("SENDER_COMP_ID","ServerAforClientA");
			param.put("TARGET_COMP_ID","ClientA");
			param.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param.put("PTP_CONNECTION","TCPServer");
			param.put("TCP_CLIENT_HOST",param.getProperty("TCP_SERVER_HOST"));
			param.put("LOGON_INITIATOR","N");
			
			createEngine();
			
			while(true)
			{
				if(api.getStatus(targetID).fixState==0)
				{		
				api.controlCommand("OPEN");
				while(api.getStatus(targetID).fixState!=2)
				{
					Thread.sleep(500);
				}
				
				
				Thread.sleep(10*1000);
				}
			}
		}
	
		public static void scen_TCPServer_1(String scenario) throws Exception { 
			
			param.put("FIX_VERSION", "TST.4.2");
			
			createEngine();
            if(scenario==null)
			scen_1_1();
            else {
            // run the named scenario method of this class
            Class scenarios = Class.forName("com.caldalix.cs.fix.fixgateway.tst.Scenarios");
            Method method = scenarios.getDeclaredMethod(scenario, null);
            method.invoke(null, null);
            }

				}	
		public static void scen_TCPServer_1_a() throws Exception { 
			//change Setup file
			param.put("SENDER_COMP_ID","ServerAforClientA");
			param.put("TARGET_COMP_ID","ClientA");
			param.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param.put("PTP_CONNECTION","TCPServer");
			param.put("TCP_CLIENT_HOST",param.getProperty("TCP_SERVER_HOST"));
			param.put("LOGON_INITIATOR","N");
			
			createEngine();
			
			runServer(api);
		
		}
		

		
		public static void scen_TCPServer_2() throws Exception { 
			//change Setup file
			param.put("SENDER_COMP_ID","ServerAforClientA");
			param.put("TARGET_COMP_ID","ClientA");
			param.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param.put("PTP_CONNECTION","TCPServer");
			param.put("TCP_CLIENT_HOST",param.getProperty("TCP_SERVER_HOST"));
			param.put("LOGON_INITIATOR","N");
			
			createEngine();
			
			Properties param2 = new Properties(param);
			param2.put("SENDER_COMP_ID","ServerAforClientB");
			param2.put("TARGET_COMP_ID","ClientB");
			param2.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param2.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param2.put("TCP_PORT","8888");
		
			
			ManagedAPI api2 = createSecondEngine(param2);
			
			runTwoServers(api, api2);
		
		}
		
		public static void scen_TCPServer_2_a() throws Exception { 
			//change Setup file
			param.put("FIX_VERSION", "TST.4.2");
			param.put("SENDER_COMP_ID","ClientB");
			param.put("TARGET_COMP_ID","ServerAforClientB");
			param.put("LOG_DIRECTORY",logDirectory+"ClientB\\");
			param.put("WORK_DIRECTORY",workDirectory+"ClientB\\");
			param.put("TCP_PORT","8888");
			
			createEngine();
			
			scen_1_1();
		
		}
		
		public static void scen_TCPServer_3() throws Exception { 
			//change Setup file
			
			scen_TCPServer_1(null);

					
			Properties param2 = new Properties(param);
			param2.put("SENDER_COMP_ID","ClientB");
			param2.put("TARGET_COMP_ID","ServerAforClientB");
			param2.put("LOG_DIRECTORY",logDirectory+"ClientB\\");
			param2.put("WORK_DIRECTORY",workDirectory+"ClientB\\");
			param2.put("TCP_PORT","8888");
			
			ManagedAPI api2 = createSecondEngine(param2);
		
			scen_TCPServer_3_a( api2);
		
		}
		public static void scen_TCPServer_3_a(ManagedAPI api2) throws Exception { 
			api2.putLogLine("TEST: Scen 1.1 ClientB - Started",3);
			api2.controlCommand("OPEN");
			while(api2.getStatus(null).fixState!=2){
				Thread.sleep(500);
			}
			Thread.sleep(60*1000);
			//Close connection.
			api2.controlCommand("CLOSE");
			api2.putLogLine("TEST: Scen 1.1 ClientB - Finished. The LOGIN procedure was interrupted by a close req. Verify result on the other side.",3);
		
		}
		public static void scen_TCPServer_PORT() throws Exception { 
			//change Setup file
			scen_TCPServer_1(null);
					
			Properties param2 = new Properties(param);
			param2.put("SENDER_COMP_ID","ClientB");
			param2.put("TARGET_COMP_ID","ServerAforClientB");
			param2.put("LOG_DIRECTORY",logDirectory+"ClientB\\");
			param2.put("WORK_DIRECTORY",workDirectory+"ClientB\\");
			param2.put("TCP_PORT","9999");
			
			ManagedAPI api2 = createSecondEngine(param2);
		
			scen_TCPServer_3_a( api2);
		
		}
		
		public static void scen_TCPServer_HOSTNAME() throws Exception { 
			//change Setup file
			scen_TCPServer_1(null);
					
			Properties param2 = new Properties(param);
			param2.put("SENDER_COMP_ID","ClientB");
			param2.put("TARGET_COMP_ID","ServerAforClientB");
			param2.put("LOG_DIRECTORY",logDirectory+"ClientB\\");
			param2.put("WORK_DIRECTORY",workDirectory+"ClientB\\");
			param2.put("TCP_SERVER_HOST","testhost.example");
			param2.put("TCP_PORT","8888");
			
			ManagedAPI api2 = createSecondEngine(param2);
		
			scen_TCPServer_3_a( api2);
		
		}
		
		public static void scen_TCPServer_COMPID() throws Exception { 
			//change Setup file
			scen_TCPServer_1(null);
					
			Properties param2 = new Properties(param);
			param2.put("SENDER_COMP_ID","Client");
			param2.put("TARGET_COMP_ID","ServerAforClientB");
			param2.put("LOG_DIRECTORY",logDirectory+"ClientB\\");
			param2.put("WORK_DIRECTORY",workDirectory+"ClientB\\");
			param2.put("TCP_PORT","8888");
			
			ManagedAPI api2 = createSecondEngine(param2);
		
			scen_TCPServer_3_a( api2);
		
		}
		
		public static void scen_TCPServer_IPADDRESS() throws Exception { 
			//change Setup file
			scen_TCPServer_1(null);
					
			Properties param2 = new Properties(param);
			param2.put("SENDER_COMP_ID","ClientB");
			param2.put("TARGET_COMP_ID","ServerAforClientB");
			param2.put("LOG_DIRECTORY",logDirectory+"ClientB\\");
			param2.put("WORK_DIRECTORY",workDirectory+"ClientB\\");
			param2.put("TCP_SERVER_HOST","127.0.0.1");
			param2.put("TCP_PORT","8888");
			
			ManagedAPI api2 = createSecondEngine(param2);
		
			scen_TCPServer_3_a( api2);
		
		}
		public static void scen_TCPServer_4() throws Exception { 
			//change Setup file
			scen_TCPServer_1(null);
					
			Properties param2 = new Properties(param);
			param2.put("SENDER_COMP_ID","ServerBforClientB");
			param2.put("TARGET_COMP_ID","ClientB");
			param2.put("LOG_DIRECTORY",logDirectory+"ServerB\\");
			param2.put("WORK_DIRECTORY",workDirectory+"ServerB\\");
			param2.put("PTP_CONNECTION","TCPServer");
			param2.put("TCP_CLIENT_HOST",param.getProperty("TCP_SERVER_HOST"));
			param2.put("TCP_PORT","8888");			
			param2.put("LOGON_INITIATOR","N");
			
			ManagedAPI api2 = createSecondEngine(param2);
		
			runServer(api2);
				
		}
		public static void scen_TCPServer_4_a() throws Exception { 
			//change Setup file
			scen_TCPServer_1_a();
					
			Properties param2 = new Properties(param);
			param2.put("SENDER_COMP_ID","ClientB");
			param2.put("TARGET_COMP_ID","ServerBforClientB");
			param2.put("LOG_DIRECTORY",logDirectory+"ClientB\\");
			param2.put("WORK_DIRECTORY",workDirectory+"ClientB\\");
			param2.put("PTP_CONNECTION","TCPClient");
			param2.put("TCP_SERVER_HOST",param.getProperty("TCP_CLIENT_HOST"));
			param2.put("TCP_PORT","8888");			
			param2.put("LOGON_INITIATOR","Y");
			
			ManagedAPI api2 = createSecondEngine(param2);
		
			scen_TCPServer_3_a( api2);
				
		}
		public static void scen_TCPServer_5() throws Exception { 
			//change Setup file
			
			param.put("SENDER_COMP_ID","ServerAforClientA");
			param.put("TARGET_COMP_ID","ClientA");
			param.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param.put("PTP_CONNECTION","TCPServer");
			param.put("TCP_CLIENT_HOST",param.getProperty("TCP_SERVER_HOST"));
			param.put("LOGON_INITIATOR","N");
			
			
			createEngine();
	
					
			Properties param2 = new Properties(param);
			param2.put("SENDER_COMP_ID","ServerBforClientB");
			param2.put("TARGET_COMP_ID","ClientB");
			param2.put("LOG_DIRECTORY",logDirectory+"ServerB\\");
			param2.put("WORK_DIRECTORY",workDirectory+"ServerB\\");
			param2.put("TCP_PORT","8888");

			
			ManagedAPI api2 = createSecondEngine(param2);
			
			runTwoServers(api, api2);
		
		}
		
		public static void scen_TCPServer_5_a() throws Exception { 

			param.put("FIX_VERSION", "TST.4.2");
			param.put("SENDER_COMP_ID","ClientB");
			param.put("TARGET_COMP_ID","ServerBforClientB");
			param.put("LOG_DIRECTORY",logDirectory+"ClientB\\");
			param.put("WORK_DIRECTORY",workDirectory+"ClientB\\");
			param.put("TCP_PORT","8888");

			
			createEngine();
			
			scen_1_1();
		
		}
		
		public static void scen_TCPServer_6() throws Exception { 
			//change Setup file
			param.put("FIX_VERSION", "TST.4.2");
			
			createEngine();
			
			Properties param2 = new Properties(param);
			param2.put("SENDER_COMP_ID","ServerAforClientA");
			param2.put("TARGET_COMP_ID","ClientA");
			param2.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param2.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param2.put("PTP_CONNECTION","TCPServer");
			param2.put("TCP_CLIENT_HOST",param.getProperty("TCP_SERVER_HOST"));
			param2.put("LOGON_INITIATOR","N");
			
			ManagedAPI api2 = createSecondEngine(param2);
			
			
					
			scen_TCPServer_6_a( api2);
		
		}
		public static void scen_TCPServer_6_a(ManagedAPI api2) throws Exception { 
			api.putLogLine("TEST: Scen 1.1 Client- Started",3);
			api.controlCommand("OPEN");
			
			api2.putLogLine("TEST: Scen 1.1 Server - Started",3);
			if(api2.getStatus(null).fixState==0)
			api2.controlCommand("OPEN");
			
			while(api2.getStatus(null).fixState!=2){
				Thread.sleep(500);
				while(api.getStatus(targetID).fixState!=2){
					Thread.sleep(500);
				}
			}
			Thread.sleep(60*1000);
			//Close connection.
			api.controlCommand("CLOSE");
			api.putLogLine("TEST: Scen 1.1 Client - Finished. The LOGIN procedure was interrupted by a close req. Verify result on the other side.",3);
	
			api2.controlCommand("CLOSE");	
			api2.putLogLine("TEST: Scen 1.1 Server - Finished. The LOGIN procedure was interrupted by a close req. Verify result on the other side.",3);
	
		
		}
		public static void scen_TCPServer_7() throws Exception { 
			//change Setup file
			param.put("FIX_VERSION", "TST.4.2");
			
			createEngine();
			
			Properties param2 = new Properties(param);
			param2.put("SENDER_COMP_ID","ServerAforClientA");
			param2.put("TARGET_COMP_ID","ClientA");
			param2.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param2.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param2.put("PTP_CONNECTION","TCPServer");
			param2.put("TCP_CLIENT_HOST",param.getProperty("TCP_SERVER_HOST"));
			param2.put("LOGON_INITIATOR","N");
			
			ManagedAPI api2 = createSecondEngine(param2);
			
			
					
			scen_TCPServer_6_a( api2);
			
			Properties param3 = new Properties(param2);
			param3.put("SENDER_COMP_ID","ClientB");
			param3.put("TARGET_COMP_ID","ServerAforClientB");
			param3.put("LOG_DIRECTORY",logDirectory+"ClientB\\");
			param3.put("WORK_DIRECTORY",workDirectory+"ClientB\\");
			param3.put("PTP_CONNECTION","TCPClient");
			param3.put("TCP_SERVER_HOST",param2.getProperty("TCP_CLIENT_HOST"));
			param3.put("LOGON_INITIATOR","Y");
			param3.put("TCP_PORT","8888");
			
			ManagedAPI api3 = createThirdEngine(param3);
			
			
			Properties param4 = new Properties( param3);
			param4.put("SENDER_COMP_ID","ServerAforClientB");
			param4.put("TARGET_COMP_ID","ClientB");
			param4.put("LOG_DIRECTORY",logDirectory+"ServerA\\");
			param4.put("WORK_DIRECTORY",workDirectory+"ServerA\\");
			param4.put("PTP_CONNECTION","TCPServer");
			param4.put("TCP_CLIENT_HOST",param3.getProperty("TCP_SERVER_HOST"));		
			param4.put("LOGON_INITIATOR","N");
			
			ManagedAPI api4 = createFourthEngine(param4);
			
			
			scen_TCPServer_7_a( api3,  api4);
		}
		
		
		public static void scen_TCPServer_7_a(ManagedAPI api3,ManagedAPI api4) throws Exception { 
			api3.putLogLine("TEST: Scen 1.1 Client- Started",3);
			api3.controlCommand("OPEN");
			
			api4.putLogLine("TEST: Scen 1.1 Server - Started",3);
			if(api4.getStatus(null).fixState==0)
			api4.controlCommand("OPEN");
			
			while(api4.getStatus(null).fixState!=2){
				Thread.sleep(500);
				while(api3.getStatus(null).fixState!=2){
					Thread.sleep(500);
				}
			}
			Thread.sleep(60*1000);
			//Close connection.
			api3.controlCommand("CLOSE");
			api3.putLogLine("TEST: Scen 1.1 Client - Finished. The LOGIN procedure was interrupted by a close req. Verify result on the other side.",3);
	
			api4.controlCommand("CLOSE");	
			api4.putLogLine("TEST: Scen 1.1 Server - Finished. The LOGIN procedure was interrupted by a close req. Verify result on the other side.",3);
	
		
		}
		
		//logging utils .
		public static class TerminalLog implements LogDevice	
		{
			public void put(String logLine, int logLevel)		{	System.out.println(logLine); }
			public void flush(){}
			public void close(){}
		}

		static void createEngine() throws Exception {
			LogFactory testLog = new LogFactory("MAIN");
			testLog.attachLogFile(param.getProperty("TARGET_COMP_ID"),
				Integer.parseInt(param.getProperty("LOG_AUTO_FLUSH")),
				param.getProperty("LOG_DIRECTORY"), 3);
			testLog.attachLog("TERMINAL", new TerminalLog());	
			api = FixEngineFactory.createFixEngine(param, testLog, testLog);
			api.attach(new Main());
			targetID = SessionID.calc(param);
		}
		
		private static ManagedAPI createSecondEngine(Properties param2) throws Exception { 
			LogFactory testLog2 = new LogFactory("MAIN");
			testLog2.attachLogFile(param.getProperty("TARGET_COMP_ID"),
				Integer.parseInt(param2.getProperty("LOG_AUTO_FLUSH")),
				param2.getProperty("LOG_DIRECTORY"), 3);
			testLog2.attachLog("TERMINAL", new TerminalLog());	
			ManagedAPI api2 = FixEngineFactory.createFixEngine(param2, testLog2, testLog2);
			api2.attach(new Main());
			return api2;
		}
		
		private static ManagedAPI createThirdEngine(Properties param3) throws Exception { 
			LogFactory testLog3 = new LogFactory("MAIN");
			testLog3.attachLogFile(param.getProperty("TARGET_COMP_ID"),
				Integer.parseInt(param3.getProperty("LOG_AUTO_FLUSH")),
				param3.getProperty("LOG_DIRECTORY"), 3);
			testLog3.attachLog("TERMINAL", new TerminalLog());	
			ManagedAPI api3 = FixEngineFactory.createFixEngine(param3, testLog3, testLog3);
			api3.attach(new Main());
			return api3;
		}
		
		private static ManagedAPI createFourthEngine(Properties param4) throws Exception { 
			LogFactory testLog4 = new LogFactory("MAIN");
			testLog4.attachLogFile(param.getProperty("TARGET_COMP_ID"),
				Integer.parseInt(param4.getProperty("LOG_AUTO_FLUSH")),
				param4.getProperty("LOG_DIRECTORY"), 3);
			testLog4.attachLog("TERMINAL", new TerminalLog());	
			ManagedAPI api4 = FixEngineFactory.createFixEngine(param4, testLog4, testLog4);
			api4.attach(new Main());
			return api4;
		}
		// targetID names the first engine's session; the other engines are asked with null,
		// which covers all of that engine's own sessions.
		private static void runServer(ManagedAPI api) throws Exception { 
			
			if(api.getStatus(null).fixState==0)
			{		
			api.controlCommand("OPEN");
			while(api.getStatus(null).fixState!=2)
			{
				Thread.sleep(500);
			}
			
			
			Thread.sleep(10*1000);
			}
		}
		
		private static void runTwoServers(ManagedAPI api, ManagedAPI api2) throws Exception { 
			while(true)
			{
			if(api.getStatus(targetID).fixState==0)
			{		
			api.controlCommand("OPEN");
			while(api.getStatus(targetID).fixState!=2)
			{
				Thread.sleep(500);
			}
			
			if(api2.getStatus(null).fixState==0)
			{
				api2.controlCommand("OPEN");
			while(api2.getStatus(null).fixState!=2)
			{
				Thread.sleep(500);
			}
			}
			Thread.sleep(10*1000);
			}
			}
		}

}
