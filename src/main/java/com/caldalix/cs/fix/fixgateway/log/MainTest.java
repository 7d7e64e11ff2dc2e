/*
 * Measures heap use around a queue: main builds a SortedQueue, prints free, total and used memory
 * in thousands of bytes, fills it with 500 DBRecord objects, prints again, drains it and prints a
 * third time. Each snapshot follows a garbage collection request, so the figures compare the steps
 * of one run. The two menu printers only write fixed command lists to standard output, and main
 * never calls them.
 */
package com.caldalix.cs.fix.fixgateway.log;

import com.caldalix.cs.fix.fixgateway.utl.DBRecord;
import com.caldalix.cs.fix.fixgateway.utl.SortedQueue;

/**
 * This Class is used for Testing the FIX LOG Utilities.
 */

class MainTest
{
	/**
	 * This is the main Testing Function.
	 * @param args A list of arguments passed from the command Line. However they
	 * are ignored.
	 * @throws Exception If any exception Occurs it is bubbled Up.
	 */
	public static void main(String args[]) throws Exception, InterruptedException
	{
		SortedQueue q = new SortedQueue();
		
		// Requesting a collection first keeps garbage from startup out of the baseline figure.
		System.gc();
		System.out.println("before objects (free):" + ((long )Runtime.getRuntime ().freeMemory()) / 1000L);
		System.out.println("before objects (total):" + ((long )Runtime.getRuntime ().totalMemory()) / 1000L);
		// Each value is divided by 1000 before subtracting; for example, total 64,000,500 and free
		// 60,000,900 print 64000 - 60000 = 4000.
		System.out.println("before Objects (total-free):" +
			((long)(Runtime.getRuntime ().totalMemory() / 1000L -
			Runtime.getRuntime ().freeMemory() / 1000L )));
		
		for(int i = 0; i < 500; i++)
		{
			// Each record gets a distinct string and an int from 0 to 499.
			DBRecord dbRecord = new DBRecord("Different String " + i, i);
			q.postItemFromFirst(dbRecord, true);
		}
		System.gc();
		System.out.println();
		System.out.println();
		System.out.println("After adding Objects (free):" + ((long )Runtime.getRuntime ().freeMemory()) / 1000L);
		System.out.println("After adding Objects (total):" + ((long )Runtime.getRuntime ().totalMemory()) / 1000L);
		System.out.println("After adding Objects (total-free):" +
			((long)(Runtime.getRuntime ().totalMemory() / 1000L -
			Runtime.getRuntime ().freeMemory() / 1000L )));

		// The empty loop body removes items until getNextItem returns null, so q no longer holds
		// any record before the last measurement.
		while(q.getNextItem() != null)
			;
			
		// The collection is requested twice before the final figures are read.
		System.gc();
		System.gc();
		System.out.println();
		System.out.println();
		System.out.println("After the GC function (free):" + ((long )Runtime.getRuntime ().freeMemory()) / 1000L);
		System.out.println("After the GC function (total):" + ((long )Runtime.getRuntime ().totalMemory()) / 1000L);
		System.out.println("After the GC function (total-free):" +
			((long)(Runtime.getRuntime ().totalMemory() / 1000L -
			Runtime.getRuntime ().freeMemory() / 1000L )));


		System.out.println("TEST --- > Done");
	}
	
	/**
	 * Each command is a single letter; 'z' is the one listed for ending the loop.
	 */
	public static void printDistMenu() {
		System.out.println("Use one of the following commands:");
		System.out.println();
		System.out.println("h --> will reprint this menu");
		System.out.println("n --> will register a new file");
		System.out.println("q --> will register a new q");
		System.out.println("f --> will flush all registered files");
		System.out.println("p --> will put 1 msg on all registered.");
		System.out.println("m --> will put 10,000 msg on all registered.");
		System.out.println("c --> will close all registered files");
		System.out.println("r --> will print all msgs on registered Q's");
		System.out.println("z --> will terminate the loop");
		System.out.println();
	}

	public static void printFileMenu() {
		System.out.println("Use one of the following commands:");
		System.out.println();
		System.out.println("h --> will reprint this menu");
		System.out.println("f --> will flush the file");
		System.out.println("p --> will put 1 msg on the file");
		System.out.println("m --> will put 10,000 msg on the file.");
		System.out.println("c --> will close the file");
		System.out.println("z --> will terminate the loop");
		System.out.println();
	}
}
