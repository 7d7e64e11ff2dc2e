/*
 * Command-line tool with two modes. With "clear_queues" as the first argument, it drains each
 * named queue on its own endless thread through the native MSMQ calls and keeps main alive
 * forever. Otherwise it loads a setup file, prints its parameters, opens one outgoing queue
 * through MQueueAppFactory and sends every line of a message file as one message. It repeats the
 * file a given number of times, pausing a given number of minutes after each pass, and then closes
 * the queue.
 */
package com.caldalix.cs.fix.fixgateway.app;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.utl.SetupFile;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;

public class MQTestApp {

    public static void main(String[] args) throws Exception {

        // The defaults give one pass with no pause; only exactly four arguments replace them.
        int sleep = 0;
        int times = 1;

        //Class interfaces
        MQFactoryInterface mqObj = null;
        MQueueOutgoingInterface mqoi = null;

        // The usage message exits with status 0, not an error code.
        if (args.length < 1) {
            System.out.println("Usage: properties_file\tmessage_file");
            System.exit(0);
        }

        if (args[0].equalsIgnoreCase("clear_queues")) {
            readFromQueues(args);
            // The loop keeps main from returning, and the reader threads run until the process is
            // killed.
            while (true) {
                Thread.sleep(10000);
            }
        }

        if (args.length == 4) //wait (sleep) minutes between the first and any other execution
        {
            // args[2] is the minutes to wait after each pass and args[3] is the pass count;
            // non-numeric text throws NumberFormatException.
            sleep = Integer.parseInt(args[2]);
            times = Integer.parseInt(args[3]);
        }

        SetupFile prop = new SetupFile();
        prop.setFileName(args[0]);
        try {
            // A load failure is only printed, and the tool carries on with whatever properties
            // were read.
            prop.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("\nThis utility would get the messages from " +
                           "the file " +
                           args[1] + "," +
                           "\nand would put them on queue " +
                           prop.getProperty("MQ_QUEUE_NAME") +
                           ".");
        //Print the parameters for selected queue.
        System.out.println("\nParameters Used:");
        Enumeration enumeration = prop.propertyNames();
        String temp;
        while (enumeration.hasMoreElements())
        {
          temp = (String)enumeration.nextElement();
          System.out.println(temp+"="+prop.getProperty(temp));
        }

        String fileName = args[1];


        // Only FIXException is caught here, for example one from an unknown MQ_VENDOR, and the
        // tool then exits with status -1.
        try {
            mqObj = MQueueAppFactory.getMQFactory(prop);
            mqoi = mqObj.createOutgoingMQueue(prop);
        } catch(FIXException e) {
            System.out.println(e);
            System.exit( -1);
        }

        BufferedReader inFile = null;

        //Open the queue
        System.out.println("\nAttempting to open connection.");
        try {
            mqoi.open();
        } catch(MQException e) {
            System.out.println(e);
            System.exit( -1);
        }
        System.out.println("Connection opened successfully.\n");

        for (int i = 0; i < times; i++)
        {
                try {
                    // The file is reopened on each pass, so every pass sends it again from the
                    // first line.
                    inFile = new BufferedReader(new FileReader(fileName));
                } catch (IOException e) {
                    System.out.println(
                            "IOException caught: Could not access file " +
                            fileName);
                    System.exit( -1);
                }
                String tempString;
                try {
                    while ( (tempString = inFile.readLine()) != null) {
                        System.out.println("Attempting to send message: " +
                                           tempString);
                        // Each line, empty ones included, becomes one message, sent in file order.
                        mqoi.sendMessage(tempString);
                    }
                    inFile.close();
                } catch (IOException e) {
                    System.out.println(
                            "IOException caught: Trouble reading file " +
                            fileName);
                    System.exit( -1);
                } catch (MQException e) {
                    System.out.println(e);
                }
                // Runs after every pass, including the last: sleep 2 gives 1000*60*2 = 120000 ms,
                // and the default 0 gives no pause.
                Thread.sleep(1000*60*sleep);//sleep is given in minutes
        }

        System.out.println("\nMessages were sent successfully.");
        System.out.println("\nAttempting to close connection.");
        try {
            mqoi.close();
        } catch(MQException e) {
            System.out.println(e);
        }

        System.out.println("Connection closed successfully.");

        System.out.println("\n" + "The queue " + prop.getProperty("MQ_QUEUE_NAME") + " is now containing messages.");

    } //Main

    private static void readFromQueues(String [] queues)
    {
        // Index 0 holds the "clear_queues" keyword, so queue names start at index 1.
        for (int i = 1; i < queues.length; i++)
        {
            MSMQHandle queueHandle = new MSMQHandle();
            NativeMSMQ.openIncoming(queues[i], queueHandle);
            readFromQueue (queueHandle);
        }

    }
    // Drains the queue forever on a background thread
    private static void readFromQueue(MSMQHandle queueHandle)
    {
        // The final copy lets the anonymous Runnable capture the handle.
        final MSMQHandle localQueueHandle = queueHandle;
        Thread t = new Thread(
                new Runnable () {
                    public void run()
                    {
                        // Each loop receives one message into a fresh NativeMessage and commits
                        // it, without processing it, so the queue is emptied as messages arrive.
                        while (true) {
                            NativeMessage nm = new NativeMessage();
                            NativeMSMQ.recvMessage(localQueueHandle, 0, nm);
                            NativeMSMQ.commitMessage(localQueueHandle, true);
                        }
                    }
        });
        t.start();
    }
}
