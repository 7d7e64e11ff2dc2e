package com.caldalix.cs.fix.fixgateway.demo;

import com.caldalix.cs.fix.fixgateway.api.APIListener;
import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;
import com.caldalix.cs.fix.fixgateway.api.MessageHandle;
import com.caldalix.cs.fix.fixgateway.obj.Allocation;
import com.caldalix.cs.fix.fixgateway.obj.AllocationAckMessage;
import com.caldalix.cs.fix.fixgateway.obj.AllocationMessage;
import com.caldalix.cs.fix.fixgateway.obj.AllocationRec;
import com.caldalix.cs.fix.fixgateway.obj.DKTradeMessage;
import com.caldalix.cs.fix.fixgateway.obj.ExecutionReportMessage;
import com.caldalix.cs.fix.fixgateway.obj.FIXMessage;
import com.caldalix.cs.fix.fixgateway.obj.Fee;
import com.caldalix.cs.fix.fixgateway.obj.IOIMessage;
import com.caldalix.cs.fix.fixgateway.obj.ListCancelRequest;
import com.caldalix.cs.fix.fixgateway.obj.ListExecuteMessage;
import com.caldalix.cs.fix.fixgateway.obj.MessageException;
import com.caldalix.cs.fix.fixgateway.obj.NewOrderListMessage;
import com.caldalix.cs.fix.fixgateway.obj.NewOrderMessage;
import com.caldalix.cs.fix.fixgateway.obj.OrderCancelRejectMessage;
import com.caldalix.cs.fix.fixgateway.obj.OrderCancelReplaceMessage;
import com.caldalix.cs.fix.fixgateway.obj.OrderCancelRequestMessage;
import com.caldalix.cs.fix.fixgateway.obj.OrderList;
import com.caldalix.cs.fix.fixgateway.obj.RejectMessage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class is a demo program to demonstrate handling of FIX messages as objects.
 * 
 * <p>It uses classes in the com.caldalix.cs.fix.fixgateway.obj package to build
 * message Objects, which are converted to FIX 4.2 message Strings via createMessage()
 * and sent through the API.
 * 
 * @see FIXMessage
 */

public class ObjectsDemo implements APIListener
{
	static Properties param = new Properties();
	static ManagedAPI api = null;
	static String fileName = null;

	/**
	 * Implementation for APIListener.handleAsyncError
	 * 
	 * <p>Prints the error and terminates the program.
	 * 
	 * @param sessionID SessionID of the session in which the error occurred
	 * @param errCode - internal error code
	 * @param errTxt - internal error text
	 * @param e - Original exception
	 */
	public void handleAsyncError(
		String sessionID,
		int errCode,
		String errTxt,
		Exception e)
	{
		System.out.println(
			"["
				+ sessionID
				+ "] Received API Error: "
				+ errTxt
				+ " ["
				+ errCode
				+ "] "
				+ e);
		e.printStackTrace();
		System.exit(0);
	}

	/**
	 * Implementation for APIListener.handleStateChanged
	 * 
	 * <p>Will be executed whenever the state of this connection changed.
	 * 
	 * @param sessionID SessionID of the session whose state changed
	 * @param newState New state
	 * @param oldState Previous state
	 * @param reasonCode Code representing the event that cause this state change
	 * @param reasonText Text associated with the state change
	 */
	public void handleStateChanged(
		String sessionID,
		int newState,
		int oldState,
		int reasonCode,
		String reasonText)
	{
		System.out.println(
			"["
				+ sessionID
				+ "] Received API State Changed from: "
				+ stateDescr[oldState]
				+ " to "
				+ stateDescr[newState]
				+ " because: "
				+ reasonText
				+ " ["
				+ reasonCode
				+ "]");
	}

	/**
	 * prints an Enumeration of messages from the inbound message buffer
	 */
	public static void printMessages(Enumeration enumeration)
	{
		int count = 1;
		while (enumeration.hasMoreElements())
		{
			MessageHandle temp = (MessageHandle) enumeration.nextElement();
			try
			{
				System.out.println(
					"[" + (count++) + "] MSG RETRV = " + temp.getData());
			}
			catch (FIXException e)
			{
				System.out.println(
					"Could not create message Object." + e);
			}
		}
	}

	/**
	 * prints a message
	 */
	public static void printMessage(FIXMessage fixMessage)
	{
		System.out.println("Message Object to send is : " + fixMessage);
		System.out.println(
			"Message String to send is : "
				+ fixMessage.createMessage(FIXMessage.FIX42)
				+ "\n");
	}

	/**
	 * handle an incoming message
	 */
	public static void handleIncomingMessage(MessageHandle msg)
	{
		FIXMessage fixMessage = null;

		try
		{
			System.out.println(
				"Received Message String = " + msg.getData() + "\n");
			fixMessage = FIXMessage.createFIXMessage(msg.getData());

		}
		catch (MessageException me)
		{
			Enumeration enumEr = me.fieldErrors();
			while (enumEr.hasMoreElements())
				System.out.println("Message error: " + enumEr.nextElement());
		}
		catch (FIXException eCreate)
		{
			System.out.println("Could not create message Object." + eCreate);
		}
		System.out.println(
					"Received Message Object = " + fixMessage + "\n");

	}

	/**
	 * Implementation for APIListener.handleMessageReceived
	 * 
	 * <p>Will be executed whenever a message is received.
	 * 
	 * @param msg MessageHandle representing the incoming message
	 */
	public void handleMessageReceived(MessageHandle msg)
	{
		handleIncomingMessage(msg);
	}

	/**
	 * send a message Object through the API
	 */
	public static void send(FIXMessage fixMessage)
	{
		try
		{
			printMessage(fixMessage);
			api.sendMessage(fixMessage.createMessage(FIXMessage.FIX42));

		}
		catch (Exception e)
		{
			System.out.println("An Exception was thrown while trying to send a message. Please make sure you are in OPEN state." + e);
		}
	}

	/**
	 * 
	 * <p>Send each message in the input file through the API
	 */
	public static void sendFileMessages()
	{
		BufferedReader inFile = null;
		try
		{
			inFile = new BufferedReader(new FileReader(fileName));
		}
		catch (IOException e)
		{
			System.out.println(
				"IOException caught: Could not access file " + fileName);
			System.exit(-1);
		}
		try
		{
			String tempString;
			while ((tempString = inFile.readLine()) != null)
			{
				System.out.println(
					"Attempting to send message: " + tempString);
				send(tempString);
			}

			inFile.close();
		}
		catch (IOException e)
		{
			System.out.println(
				"IOException caught: Trouble reading file " + fileName);
			System.exit(-1);
		}

		System.out.println(
			"\nMessages from input file were sent successfully.");

	}

	/**
	 * parse a message String and send it through the API
	 */
	public static void send(String msg)
	{
		FIXMessage fixMessage = null;

		try
		{
			if (msg == "")
			{
				// build a default message from the configured sender and target comp IDs
				msg =
					"35=D\u000149="
						+ param.getProperty("SENDER_COMP_ID[0]")
						+ "\u000156="
						+ param.getProperty("TARGET_COMP_ID[0]")
						+ "\u000111=ORD1\u000121=1\u000155=IBM\u000154=1\u000140=1\u0001";
			}

			fixMessage = FIXMessage.createFIXMessage(msg);

			printMessage(fixMessage);
			api.sendMessage(fixMessage.createMessage(FIXMessage.FIX42));

		}
		catch (MessageException me)
		{
			Enumeration enumEr = me.fieldErrors();
			while (enumEr.hasMoreElements())
				System.out.println("Message error: " + enumEr.nextElement());
			return;
		}
		catch (Exception e)
		{
			System.out.println("An Exception was thrown while trying to send a message. Please make sure you are in OPEN state." + e);
		}
	}

	/**
	 * receive 1 message from the queue
	 */
	public static void receive()
	{
		try
		{
			MessageHandle mr = api.receiveMessage();
			if (mr != null)
			{
				api.advanceMessage();
				handleIncomingMessage(mr);
			}
			else
			{
				System.out.println("There are no pending messages awaiting process.");
			}
		}
		catch (Exception e)
		{
			System.out.println("An Exception was thrown while trying to receive a message."+ e);
			e.printStackTrace();
		}
	}

	public static void buildMessageObject() throws Exception
	{
		int arg = -1;

		// use the default company id's defined in the properties file

		String sender = param.getProperty("SENDER_COMP_ID[0]");
		String target = param.getProperty("TARGET_COMP_ID[0]");

		System.out.println(
			"Please choose a valid Object messaged type to build and send:");

		System.out.println("1 --> New Order - Single");
		System.out.println("2 --> Don't Know Trade (DK)");
		System.out.println("3 --> Execution Report");
		System.out.println("4 --> Order Cancel / Replace Request");
		System.out.println("5 --> Order Cancel Request");
		System.out.println("6 --> Order Cancel Reject");
		System.out.println("7 --> Allocation ACK");
		System.out.println("8 --> Indication of Interest");
		System.out.println("9 --> Reject");
		System.out.println("A --> Allocation");
		System.out.println("E --> New Order List");
		System.out.println("K --> List Cancel Request");
		System.out.println("L --> List Execute Message");

		System.out.print(">>>>:");

		arg = System.in.read();
		System.in.skip(2);

		switch (arg)
		{
			case '2' :
				{
					DKTradeMessage dkTrade = new DKTradeMessage(sender, target, 0, new Date(), "String", "String", 'B', "String", '3');
					// optional fields
					dkTrade.maturityDate = new Date();
					dkTrade.encodedSecurityDesc = "demo".getBytes();

					send(dkTrade);

				}
				break;
			case '1' :
				{
					NewOrderMessage order = new NewOrderMessage(sender, target, 1, new Date(), "ORD1", 'C', "symbol", '2', new Date(), '3');

					send(order);
				}
				break;
			case '3' :
				{
					//**************************************
					//*** Execution Report sample message
					//**************************************
					// Create an Execution Report message Object all of the required fields
					ExecutionReportMessage execReport =
						new ExecutionReportMessage(
							sender,
							target,
							10,
							new Date(),
							"String",
							"String",
							"String",
							'c',
							'c',
							'c',
							"String",
							'c',
							(float) 1000,
							(float) 1200,
							(float) 100);

					send(execReport);

				}
				break;

			case '4' :

				{
					//***************************************
					//*** Order Cancel / Replace Request
					//***************************************

					// Create an Order Cancel replace Object with all of it's required fields
					OrderCancelReplaceMessage cancelReplace =
						new OrderCancelReplaceMessage(
							sender,
							target,
							1,
							new Date(),
							"String",
							"String",
							'c',
							"String",
							'c',
							new Date(),
							'c');

					send(cancelReplace);

				}
				break;
			case '5' :

				{
					//**********************************//
					//**** sample order cancel request **
					//**********************************//

					// Create an OCR object with all of the required fields
					OrderCancelRequestMessage cancelRequest =
						new OrderCancelRequestMessage(
							sender,
							target,
							1,
							new Date(),
							"String",
							"String",
							"String",
							'3',
							new Date());

					send(cancelRequest);

				}
				break;
			case '6' :
				{

					//**********************************//
					//**** Sample Order Cancel Reject  *//
					//**********************************//

					// Create an OCR reject object with all of the required fields
					OrderCancelRejectMessage cancelRject =
						new OrderCancelRejectMessage(
							sender,
							target,
							0,
							new Date(),
							"String",
							"String",
							"String",
							"String",
							'1');

					send(cancelRject);

				}
				break;
			case '7' :
				{
					// ************************************
					// *** Sample Allocation Ack			***
					// ************************************
					AllocationAckMessage ack =
						new AllocationAckMessage(
							sender,
							target,
							0,
							new Date(),
							"String",
							new Date(),
							1);

					send(ack);
				}
				break;
			case '8' :
				{
					// **************************************
					// *** Indication of Interest		  ***
					// **************************************

					// Create an IOI Message Object
					IOIMessage ioi =
						new IOIMessage(
							sender,
							target,
							1,
							new Date(),
							"String",
							'c',
							"String",
							'c',
							"String");

					send(ioi);
				}
				break;
			case '9' :
				{
					/*******************************************
					 * Create a Reject Message Object		*
					 *******************************************/
					RejectMessage rejMessage = new RejectMessage(sender, target, 0, new Date(), 10);

					send(rejMessage);
				}
				break;
			case 'A' :
			case 'a' :
				{

					/***************************************
					 * Allocation					   *
					 ***************************************/
					AllocationMessage alloc =
						new AllocationMessage(
							sender,
							target,
							1,
							new Date(),
							"String",
							'2',
							null,
							'2',
							"String",
							(float) 0,
							(float) 2,
							new Date(),
							null);
					//**********************************************
					//*** Begin Allocation Group 
					//**********************************************
					alloc.allocs = new Allocation[2];

					// first block
					alloc.allocs[0] = new Allocation();
					alloc.allocs[0].miscFees = new Fee[1];
					alloc.allocs[0].miscFees[0] = new Fee();
					alloc.allocs[0].miscFees[0].amt = (float) 100;
					alloc.allocs[0].miscFees[0].curr = "USD";
					alloc.allocs[0].miscFees[0].type = 'A';

						
					// second block
					alloc.allocs[1] = new Allocation();
					alloc.allocs[1].miscFees = new Fee[2];
					alloc.allocs[1].miscFees[0] = new Fee();
					alloc.allocs[1].miscFees[0].amt = (float) 200;
					alloc.allocs[1].miscFees[0].curr = "USD";
					alloc.allocs[1].miscFees[0].type = 'B';

					
					alloc.allocs[1].miscFees[1] = new Fee();
					alloc.allocs[1].miscFees[1].amt = (float) 300;
					alloc.allocs[1].miscFees[1].curr = "USD";
					alloc.allocs[1].miscFees[1].type = 'C';

		

					send(alloc);

				}
				break;

			case 'E' :
			case 'e' :
				{
					/***************************************
					 * New Order List					   *
					 ***************************************/
					NewOrderListMessage ordListMsg =
						new NewOrderListMessage(
							sender,
							target,
							1,
							new Date(),
							"String",
							1,
							2,
							"String",
							0,
							'c',
							"String",
							'c',
							(float) 0,
							'c',
							null);

					//********************************************
					//*** OrderList grp
					//********************************************
					ordListMsg.orders = new OrderList[2];

					// Order List block 1
					ordListMsg.orders[0] = new OrderList();
					ordListMsg.orders[0].clOrdID = "ORD2";
					ordListMsg.orders[0].listSeqNo = 1;
					ordListMsg.orders[0].symbol = "symbol";
					ordListMsg.orders[0].side = '2';
					//*****************************************
					//*** AllocGrp
					//*****************************************
					ordListMsg.orders[0].allocationsRec =
						new AllocationRec[1];
					ordListMsg.orders[0].allocationsRec[0] =
						new AllocationRec();

					ordListMsg.orders[0].allocationsRec[0].allocAccount =
						"allocAccount";
					ordListMsg.orders[0].allocationsRec[0].allocShares =
						(float) 555;

					
					// Order List block 2
					ordListMsg.orders[1] = new OrderList();
					ordListMsg.orders[1].clOrdID = "ORD3";
					ordListMsg.orders[1].listSeqNo = 1;
					ordListMsg.orders[1].symbol = "symbol2";
					ordListMsg.orders[1].side = '2';
					// Alloc grp
					ordListMsg.orders[1].allocationsRec =
						new AllocationRec[2];
					ordListMsg.orders[1].allocationsRec[0] =
						new AllocationRec();
					ordListMsg.orders[1].allocationsRec[0].allocAccount =
						"allocAccount3";
					ordListMsg.orders[1].allocationsRec[0].allocShares = (float)444;


					ordListMsg.orders[1].allocationsRec[1] = new AllocationRec();
					ordListMsg.orders[1].allocationsRec[1].allocAccount
						= "allocAccount4";
					ordListMsg.orders[1].allocationsRec[1].allocShares= (float)333;
					//********************************************


					send(ordListMsg);
				}
				break;
			case 'k' :
			case 'K' :
				{
					/***************************************
					 * List Cancel Request
					 ***************************************/
					ListCancelRequest listCancelRequest =
						new ListCancelRequest(
							sender,
							target,
							0,
							new Date(),
							"String",
							new Date());

					send(listCancelRequest);
				}
				break;
			case 'l' :
			case 'L' :
				{
					/***************************************
					 * List Execute Msg
					 ***************************************/
					ListExecuteMessage listExecuteMessage =
						new ListExecuteMessage(
							sender,
							target,
							0,
							new Date(),
							"String",
							new Date());

					send(listExecuteMessage);
				}
				break;
		}

	}
	
	
	/**
	 * prints the command menu
	 */
	public static void printMenu()
	{
		System.out.println("Use one of the following commands:");
		System.out.println();

		System.out.println("h --> reprint this menu");
		System.out.println("o --> open communication");
		System.out.println("z --> print the current status");
		System.out.println("c --> close communication");
		System.out.println("r --> receive message");
		System.out.println("s --> send a generic application message example (New Order Message)");
		if (fileName != null && fileName.length() > 0)
		{
			System.out.println("b --> send a batch of generic application messages (input file)");
			System.out.println("      - All messages in input file " + fileName + " will be sent.");
		}
		System.out.println("j --> Build a message Object to send");
		System.out.println("g --> Print retrieved messages.");
		System.out.println("d --> start Dispatcher");
		System.out.println("t --> stop  Dispatcher");
		System.out.println("(q/Q)/(x/X) --> close this program");
		System.out.println();
	}

	/**
	 * main scenario
	 */
	public static void scenario1() throws Exception
	{
		int arg = -1;
		printMenu();
		while (arg != 'X' && arg != 'x' && arg != 'Q' && arg != 'q')
		{
			System.out.print(">>>>:");
			arg = System.in.read();
			System.in.skip(2);

			switch (arg)
			{
				case 'r' :
				case 'R' :
					receive();
					break;
				case 's' :
				case 'S' :
					send("");
					break;
				case 'b' :
				case 'B' :
					sendFileMessages();
					break;
				case 'o' :
				case 'O' :
					api.open();
					break;
				case 'c' :
				case 'C' :
					api.close();
					break;
				case 'z' :
				case 'Z' :
					System.out.println(api.getStatus(null).toString());
					break;
				case 'd':
				case 'D':
					api.startDispatcher();
					System.out.println("The dispatcher is ON. Any incoming message will be received automaticaly.");
					break;
				case 't':
				case 'T':
					api.stopDispatcher();
					System.out.println("The dispatcher is OFF.");
					break;
				case 'h' :
				case 'H' :
					printMenu();
					break;
				case 'g' :
				case 'G' :
					printMessages(api.getIncomingMessages(0L, Long.MAX_VALUE, 10));
					break;
				case 'J' :
				case 'j' :
					buildMessageObject();
					break;
				case 'x' :
				case 'X' :
				case 'q' :
				case 'Q' :
					{
						System.out.println("shutting down..........");
						System.exit(0);
						break;
					}

			}
		}

	}

	/**
	 * The main method
	 * 
	 * <p>args[0] is the properties file used to create the engine; an optional
	 * args[1] names a file of messages that can be sent as a batch.
	 */
	public static void main(String[] args) throws Exception
	{

		String setup = args[0];
		String inputFileName = "";
		if (args.length == 2)
			inputFileName = args[1];

		fileName = inputFileName;

		param.load(new FileInputStream(setup));

		ObjectsDemo test = new ObjectsDemo();

		api = FixEngineFactory.createFixEngine(param, null, null);

		api.attach(test);

		scenario1();
	}

}
