package com.caldalix.cs.fix.fixgateway.utl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registry of the Killables and Threads of each engine. Objects are registered under the engine
 * name set for the current thread (threads started by it inherit the name), so kill(engineName)
 * stops everything the engine created.
 */
public class KillablesList {

	/**
	 * Inheritable, so threads created by an engine thread register under the same engine.
	 */
	private static InheritableThreadLocal engineName = new InheritableThreadLocal();

	// engine name -> Vector of Killables and Threads
	private static Hashtable engines = new Hashtable();

	public static void setEngineName(String name) {
		engineName.set(name);
	}

	/**
	 * Clears the engine name of the current thread.
	 */
	public static void remove() {
		engineName.remove();
	}

	public static void add(Killable killable) {
		addObject(killable);
	}

	public static void add(Thread thread) {
		addObject(thread);
	}

	private static synchronized void addObject(Object obj) {
		Object name = engineName.get();
		if (name == null) {
			// Hashtable takes no null key, so objects created with no engine name go under the
			// empty name.
			name = "";
		}
		Vector list = (Vector)engines.get(name);
		if (list == null) {
			list = new Vector();
			engines.put(name, list);
		}
		list.addElement(obj);
	}

	public static synchronized void remove(Object obj) {
		Enumeration e = engines.elements();
		while (e.hasMoreElements()) {
			((Vector)e.nextElement()).removeElement(obj);
		}
	}

	/**
	 * Kills the Killables and interrupts the Threads registered under the engine name.
	 */
	public static void kill(String name) {
		Vector list;
		synchronized (KillablesList.class) {
			// The list is taken out under the lock and its members are killed outside it. Their
			// kill calls can then use this class from other threads without blocking. Later
			// registrations under the name start a new list.
			list = (Vector)engines.remove(name);
		}
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.elementAt(i);
			// Killable is checked first, so a KillableThread gets kill rather than a bare
			// interrupt.
			if (obj instanceof Killable) {
				((Killable)obj).kill();
			} else {
				((Thread)obj).interrupt();
			}
		}
	}
}
