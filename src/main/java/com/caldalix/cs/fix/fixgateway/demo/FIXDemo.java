package com.caldalix.cs.fix.fixgateway.demo;

import com.caldalix.cs.fix.fixgateway.api.APIListener;
import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.api.MessageHandle;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class FIXDemo implements APIListener
{

    static ManagedAPI api = null;

    static String senderCompId = null;

    static String targetCompId = null;

    static int count = 0;

    static int count2 = 0;

    static Properties param = new Properties();

    /**
     * handleStateChanged : This callback is being invoked by the FIX Application
     *                      Server API, to indicate that the connection with the FIX
     *                      Application Server has changed its state.
     *                      
     * @param  sessionId   the FIX session ID  
     * @param  nNewState   the new state of the FIX connection
     * @param  nOldState   the state of the FIX connection before the change
     * @param  nReasonCode the code of the reason of changing the state
     * @param  strReason   the reason of changing the state
     */
    public void handleStateChanged(String sessionId, int nNewState, int nOldState, int nReasonCode, String strReason)
    {
        System.out.println("APPL: Received API State Changed from: " + stateDescr[nOldState]
                + " to " + stateDescr[nNewState] + " because: " + strReason + " [" + nReasonCode + "]");
    }

    /**
     * handleMessageReceived : This callback is being invoked by the FIX Application
     *                        Server API, to indicate that a FIX message has been received.
     *                        Only every 100th received message is processed.
     * 
     * @param   msgHandler MessageHandle instance containing the received message 
     * @return  void 
     */
    public void handleMessageReceived(MessageHandle msgHandler)
    {
        try
        {
            count2++;
            if (count2 % 100 == 0)
            {
                processMessage(msgHandler.getData());
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * handleAsyncError : This callback is being invoked by the FIX Application
     *                    Server API, to indicate that there is an async processing error.
     * 
     * @param   nReasonCode the error code
     * @param   strReason   the error description
     * @param   ex          an Exception instance to indicate the exception occurrence
     * @return  void 
     */
    public void handleAsyncError(String sessionId, int nReasonCode, String strReason, Exception ex)
    {
        ex.printStackTrace();
        System.out.println("APPL: Received API Error: " + strReason + " [" + nReasonCode + "] " + ex);
        System.exit(0);
    }

    /**
     * processMessage : The APIListener implementation could process internally the received message.
     * @return  void 
     */
    private static void processMessage(String message)
    {
        System.out.println("Processing: " + message);
    }

    /**
     * send : The FIX Application Server Demo's sends a FIX message to the FIX Application Server. 
     * @return  void
     */
    public static void send(String senderCompId, String targetCompId)
    {

        try
        {

            String msg = "35=D\u000111="
                    + (count++) + "\u000149="
                    + senderCompId + "\u000156="
                    + targetCompId + "\u0001";

            api.sendMessage(msg);
        }
        catch (Exception e)
        {
            System.out.println("An Exception was thrown while trying to send a message. Please make sure you are in OPEN state." + e);
            targetCompId = null;
            senderCompId = null;
        }
    }

    public static void send2(String senderCompId, String targetCompId, String messType, int number, String additionalFields)
    {

        String msg = "";
        try
        {

            if (messType.equalsIgnoreCase("Execution"))
            {
                msg = "35=8\u000149="
                        + senderCompId + "\u000156="
                        + targetCompId + "\u000137="
                        + senderCompId + "\u000117="
                        + number + "\u0001"
                        + additionalFields;
            }

            if (messType.equalsIgnoreCase("Order"))
            {
                msg = "35=D\u000149="
                        + senderCompId + "\u000156="
                        + targetCompId + "\u000111="
                        + number + "\u00011="
                        + senderCompId + "\u0001"
                        + additionalFields;
            }
            api.sendMessage(msg);
        }
        catch (Exception e)
        {
            System.out.println("An Exception was thrown while trying to send a message (message=" + msg + ")\n. Please make sure you are in OPEN state." + e);
            targetCompId = null;
            senderCompId = null;
        }
    }

    /**
     * receive is being invoked to receive a FIX message from the FIX Application Server. 
     * @return  void 
     */
    public static void receive()
    {

        try
        {

            MessageHandle mr = api.receiveMessage();
            if (mr != null)
            {
                processMessage(mr.getData());
                api.advanceMessage();
                System.out.println("The application received one message from the FIX partner");
            }
            else
            {
                System.out.println("There are no pending messages awaiting process.");
            }
        }
        catch (Exception e)
        {
            System.out.println("An Exception was thrown while trying to receive a message." + e);
            e.printStackTrace();
        }
    }

    /**
     * printMenu : Prints the menu of available commands.
     * @return  void 
     */
    public static void printMenu()
    {
        System.out.println("Use one of the following commands:");
        System.out.println();
        System.out.println("h --> reprint this menu");
        System.out.println("o --> open communication");
        System.out.println("r --> receive message");
        System.out.println("g --> print the current status");
        System.out.println("c --> close communication");
        System.out.println("s --> send generic application message");
        System.out.println("b --> send a batch of generic application messages");
        System.out.println("k --> send a batch of configurable messages");
        System.out.println("");
        System.out.println("d --> start Dispatcher");
        System.out.println("t --> stop  Dispatcher");
        System.out.println("m --> enter Control Command");
        System.out.println("       The general Control Command structure is : command + [Session ID]");
        System.out.println("       where the allowed commands are :");
        System.out.println("          OPEN - to open a session");
        System.out.println("          CLOSE - to close a session");
        System.out.println("          ABORT - to abort a session");
        System.out.println("          EOD - to start EOD procedure");
        System.out.println("          SYNC - to synchronize connection");
        System.out.println("          RESET INTERNAL IN xx - to reset Internal Incoming sequence number, where xx is the new number");
        System.out.println("          RESET INTERNAL OUT xx - to reset Internal Outgoing sequence number, where xx is the new number");
        System.out.println("          RESET OUT xx - to reset Outgoing sequence number, where xx is the new number");
        System.out.println("          LOG string - to write the given command line on the log, where 'string' is the line to be logged");
        System.out.println("       Adding a SessionID at the end of the command, would direct the command to a specific session");
        System.out.println("       in the current FIX Engine. Otherwise, the command would be executed for all Sessions in the current FIX Engine.");
        System.out.println("(q/Q)/(x/X) --> close this program");
        System.out.println();
    }

    public static void multiSession() throws Exception
    {
        try
        {
            BufferedReader batchBr = new BufferedReader(new InputStreamReader(System.in)); // Used to read from STDIN
            System.out.println("Enter config file path:>");
            BufferedReader br = new BufferedReader(new FileReader(batchBr.readLine())); // Used to read from config file

            LinkedList lines = new LinkedList();
            String line = "";

            while (line != null)
            {
                line = br.readLine();
                if (line != null)
                {
                    lines.add(line);
                }
            }
            System.out.println("Enter number of msgs to send per session:>");
            int numMsgs = 0;
            try
            {
                numMsgs = Integer.parseInt(batchBr.readLine());
            }
            catch (Exception e)
            {
                System.out.println("Invalid num of messages specified");
            }

            System.out.println("Enter number of minutes to sleep:>");
            int sleepTime = 0;
            try
            {
                sleepTime = Integer.parseInt(batchBr.readLine());
            }
            catch (Exception e)
            {
                System.out.println("Invalid num of messages specified");
            }

            System.out.println("Enter number of times to sleep:>");
            int sleepingTimes = 0;
            try
            {
                sleepingTimes = Integer.parseInt(batchBr.readLine());
            }
            catch (Exception e)
            {
                System.out.println("Invalid num of messages specified");
            }

            LinkedList lSender = new LinkedList();
            LinkedList lReciever = new LinkedList();
            Iterator lIter = lines.iterator();

            while (lIter.hasNext())
            {
                String line1 = (String) lIter.next();
                StringTokenizer st = new StringTokenizer(line1, " ");
                try
                {
                    String senderCompId = st.nextToken();
                    String targetCompId = st.nextToken();
                    System.out.println("Sender: " + senderCompId + "-->" + "Reciever: " + targetCompId);
                    lSender.add(senderCompId);
                    lReciever.add(targetCompId);
                }
                catch (Exception e)
                {
                    System.out.println("Exception occurred: " + e);
                }
            }

            for (int j = 0; j < sleepingTimes; j++)
            {
                int i = 0;
                for (i = 0; i < numMsgs; i++)
                {

                    Iterator iterS = lSender.iterator();
                    Iterator iterR = lReciever.iterator();
                    while (iterS.hasNext() && iterR.hasNext())
                    {
                        try
                        {
                            send((String) iterS.next(), (String) iterR.next());
                        }
                        catch (Exception e)
                        {
                            System.out.println("Exception occurred: " + e);
                        }
                    }
                    if ((i % 100 == 0) && (i > 100))
                    {
                        System.out.println(">>>>" + i + " FIX Messages have sent in each session");
                    }

                }
                System.out.println(">>>>Completed sending " + i + " Messages.");
                if (sleepingTimes > 1)
                {
                    System.out.println(">>>>Copleted session " + (j + 1) + " of "
                            + sleepingTimes);
                    Thread.sleep(60000 * sleepTime);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    static Thread[] sessions = null;

    private static class MessageSender implements Runnable
    {

        private final int numberOfMessPeak;
        private final String sender;
        private final String target;
        private final String inMessType;
        private List additionalFields;
        private int sendSleep = 0;
        private int sesSleep = 0;
        private int msgCount = 0;

        public MessageSender(int numberOfMessReg, int numberOfMessPeak, String sender, String target, String inMessType, List additionalFields, int msgCount, int sendSleep, int sesSleep)
        {
            this.numberOfMessPeak = numberOfMessPeak;
            this.sender = sender;
            this.target = target;
            this.inMessType = inMessType;
            this.additionalFields = additionalFields;
            this.msgCount = msgCount;
            this.sendSleep = sendSleep;
            this.sesSleep = sesSleep;
        }

        @Override
        public void run()
        {

            int numberOfMessagesToSend;
            while (true)
            {
                long time = System.currentTimeMillis();
                numberOfMessagesToSend = numberOfMessPeak;

                try
                {
                    Thread.sleep(sendSleep);
                }
                catch (InterruptedException ie)
                {
                    return;
                }
                for (int i = 0; i < additionalFields.size(); i++)
                {
                    for (int j = 0; j < (numberOfMessagesToSend / additionalFields.size()); j++)
                    {
                        send2(sender, target, inMessType, msgCount, "57=" + additionalFields.get(i) + "\u0001");
                        if (sendSleep > 0)
                        {
                            try
                            {
                                Thread.sleep(sendSleep);
                            }
                            catch (InterruptedException e)
                            {
                                return;
                            }
                        }
                        msgCount++;
                    }
                }

                while (time + (sesSleep * 1000 * 60) > System.currentTimeMillis())
                {
                    try
                    {
                        Thread.sleep(60000);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
            }
        }

    }

    private static void multiSession2() throws Exception
    {
        try
        {
            String messType = null;
            BufferedReader batchBr = new BufferedReader(new InputStreamReader(System.in)); // Used to read from STDIN
            System.out.println("Enter config file path:>");
            BufferedReader br = new BufferedReader(new FileReader(batchBr.readLine())); // Used to read from config file

            LinkedList lines = new LinkedList();
            String line = "";

            while (line != null)
            {
                line = br.readLine();
                if (line != null && !"".equals(line) && !line.startsWith("#"))
                {
                    if (line.toUpperCase().startsWith("MESSAGE_TYPE"))
                    {
                        StringTokenizer st = new StringTokenizer(line, "=");
                        st.nextToken();
                        messType = st.nextToken();
                    }
                    else
                    {
                        lines.add(line);
                    }
                }
            }

            sessions = new Thread[lines.size()];

            Iterator lineIter = lines.iterator();
            for (int i = 0; i < sessions.length; i++)
            {
                String inMessType = messType;

                StringTokenizer st = new StringTokenizer((String) lineIter.next(), " ");
                if (st.hasMoreTokens())
                {
                    String sender = st.nextToken();
                    String target = st.nextToken();
                    int numberOfMessReg = Integer.parseInt(st.nextToken());
                    //we do no longer use numberOfMessReg. We now use numberOfMessPeak
                    int sendSleep = Integer.parseInt(st.nextToken());
                    int sesSleep = Integer.parseInt(st.nextToken());
                    String seqNumString = st.nextToken();
                    int seqNum = 999999;
                    if (!"default".equalsIgnoreCase(seqNumString))
                    {
                        seqNum = Integer.parseInt(seqNumString);
                    }

                    int numberOfMessPeak = numberOfMessReg;
                    List additionalFields = new ArrayList();
                    while (st.hasMoreTokens())
                    {
                        additionalFields.add(st.nextToken());
                    }

                    sessions[i] = new Thread(new MessageSender(numberOfMessReg, numberOfMessPeak, sender, target, inMessType, additionalFields, seqNum, sendSleep, sesSleep));
                    sessions[i].start();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private static void stopMultiSession2() throws Exception
    {
        if (sessions == null)
        {
            return;
        }
        for (int i = 0; i < sessions.length; i++)
        {
            if (sessions[i] != null)
            {
                sessions[i].interrupt();
            }
        }
    }

    public static void main(String[] args) throws Exception
    {

        try
        {
            String setup = args[0];

            String controlCommandStr = null;
            param.load(new FileInputStream(setup));

            FIXDemo fixDemo = new FIXDemo();
            api = FixEngineFactory.createFixEngine(param, null, null);
            api.attach(fixDemo);

            printMenu();
            int arg = -1;
            while (arg != 'X' && arg != 'x' && arg != 'Q' && arg != 'q')
            {
                System.out.print(">>>>:");
                arg = System.in.read();
                // Since CR,LF will follow after each character, we should skip CR and LF 
                System.in.skip(2);

                switch (arg)
                {
                    case 'O':
                    case 'o':
                        api.open();
                        System.out.println("The connection is opening.");
                        break;
                    case 'C':
                    case 'c':
                        api.close();
                        System.out.println("The connection is closing.");
                        break;
                    case 'h':
                    case 'H':
                        printMenu();
                        break;
                    case 'g':
                    case 'G':
                        System.out.println(api.getStatus(null).toString());
                        break;
                    case 'q':
                    case 'Q':
                    case 'x':
                    case 'X':
                        System.out.println("shutting down..........");
                        System.exit(0);
                        break;
                    case 's':
                    case 'S':
                        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
                        System.out.println("Enter SenderCompID:>");
                        senderCompId = br.readLine();

                        System.out.println("Enter TargetCompID:>");
                        targetCompId = br.readLine();

                        try
                        {
                            send(senderCompId, targetCompId);
                        }
                        catch (Exception e)
                        {
                            System.out.println("Enter an Existing TargetCompID");

                            System.out.println("Enter SenderCompID:>");
                            senderCompId = br.readLine();

                            System.out.println("Enter TargetCompID:>");
                            targetCompId = br.readLine();
                        }
                        break;
                    case 'r':
                    case 'R':
                        receive();
                        break;
                    case 'd':
                    case 'D':
                        api.startDispatcher();
                        System.out.println("The dispatcher is ON. Any incoming message will be received automatically.");
                        break;
                    case 't':
                    case 'T':
                        api.stopDispatcher();
                        System.out.println("The dispatcher is OFF.");
                        break;
                    case 'j':
                    case 'J':
                        multiSession();
                        break;
                    case 'k':
                    case 'K':
                        multiSession2();
                        break;
                    case 'l':
                    case 'L':
                        stopMultiSession2();
                        break;
                    case 'b':
                    case 'B':
                        BufferedReader batchBr = new BufferedReader(new InputStreamReader(System.in));
                        System.out.println("Enter SenderCompID:>");
                        senderCompId = batchBr.readLine();

                        System.out.println("Enter TargetCompID:>");
                        targetCompId = batchBr.readLine();

                        System.out.println("Enter number of msgs to send:>");
                        int numMsgs = 0;
                        try
                        {
                            numMsgs = Integer.parseInt(batchBr.readLine());
                        }
                        catch (Exception e)
                        {
                            System.out.println("Invalid num of messages specified");
                        }

                        int i = 0;
                        for (i = 0; i < numMsgs; i++)
                        {
                            try
                            {
                                send(senderCompId, targetCompId);
                                if ((i % 100 == 0) && (i > 100))
                                {
                                    System.out.println(">>>>" + i + " FIX Messages have sent");
                                }
                            }
                            catch (Exception e)
                            {
                                System.out.println("Exception occurred: " + e);
                            }
                        }
                        System.out.println(">>>>Completed sending " + i + " Messages.");
                        break;
                    case 'm':
                    case 'M':
                        BufferedReader cc = new BufferedReader(new InputStreamReader(System.in));
                        System.out.println("Enter Control Command:>");
                        controlCommandStr = cc.readLine();
                        api.controlCommand(controlCommandStr);
                        break;
                    case 'E':
                    case 'e':
                        controlCommandStr = "EOD";
                        api.controlCommand(controlCommandStr);
                        break;
                    default:
                        ;
                }
            }
        }
        catch (Throwable e)
        {
            // Throwable is used to handle both java.lang.Error and java.lang.Exception
            // instances.   
            // Currently unhandled error and exceptions, will cause termination of the 
            // demo application.   
            e.printStackTrace(System.out);
            System.out.println("Internal Error in Demo " + e);
        }
    }
}
