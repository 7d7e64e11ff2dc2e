package com.caldalix.cs.fix.fixgateway.api;

import com.caldalix.cs.fix.fixgateway.utl.CircularArray;
import com.caldalix.cs.fix.fixgateway.utl.EnumerationFactory;
import com.caldalix.cs.fix.fixgateway.utl.KillableThread;
import com.caldalix.cs.fix.fixgateway.utl.ProgressiveEnumeration;
import com.caldalix.cs.fix.fixgateway.utl.SetupFile;
import com.caldalix.cs.fix.fixgateway.utl.ThreadLock;

import java.util.Enumeration;
import java.util.Properties;

/**
* In-memory buffer for the last received messages.
*/
class BufferedAPI extends DecoratorAPI {
	private CircularArray buf = null;
	private ThreadLock lock = new ThreadLock();
	private KillableThread messageThread = null;

	public BufferedAPI(Properties parameters, InternalAPI api, boolean useMessageListener)
		throws FIXException {
		super(api);

		SetupFile setup = new SetupFile(parameters);

		// Keeps the last MESSAGE_CACHE_SIZE messages in memory, 1000 by default.
		buf = new CircularArray(setup.getPropertyI("MESSAGE_CACHE_SIZE", 1000));

		if (useMessageListener) {
			messageThread = new KillableThread(
			new Runnable() {
				public void run() {
					long pos = 0;
					long lastPos = buf.getLastPos();
					MessageRecord rec = null;
					for (;;) {
						if (Thread.currentThread().isInterrupted())
							break; // External stopping condition has priority
						// Delivers buffered messages from position 0 onward; a message whose
						// listener throws is not delivered again, and delivery goes on with the next.
						while (pos < lastPos && !Thread.currentThread().isInterrupted()) {
							synchronized (buf) {
								rec = (MessageRecord)buf.get(pos);
							}
							try {
								superHandleMessageReceived(rec);
							} catch (Exception ignored) {
								// The message is skipped so delivery does not stall on it.
							}
							pos++;
						}
						// The last position is read again under the lock that
						// handleMessageReceived resumes, so a message appended between the check
						// and the suspend is not missed.
						synchronized (lock) {
							lastPos = buf.getLastPos();
							if (pos >= lastPos)
								lock.threadSuspend();
						}
					}
				}
			});
			messageThread.start();
		}
	}

	private Enumeration superGetIncomingMessages(long from, long to, int count) {
		try {
			return super.getIncomingMessages(from, to, count);
		} catch (FIXException fe) {
			// A failed read of older messages gives null, which BufferEnumeration treats as no
			// older messages.
			return null;
		}
	}

	public Enumeration getIncomingMessages(long from, long to, int count) throws FIXException {

		return new ProgressiveEnumeration(from, to, count, count, new BufferEnumFactory());
	}

	private class BufferEnumeration implements Enumeration {
		int count = 0;
		long currentPos = 0;
		long prevKey = 0;
		Enumeration superEnum = null;

		public BufferEnumeration(long fromKey, long toKey, int count) {
			long firstPos = -1;
			long firstKey = -1;
			long lastPos = -1;
			long lastKey = -1;

			this.count = count;

			this.currentPos = -1;
			// prevKey starts just below fromKey, so the first read from the store starts exactly
			// at fromKey.
			this.prevKey = fromKey - 1;
			this.superEnum = null;

			synchronized (buf) {
				firstPos = buf.getFirstPos();
				lastPos = buf.getLastPos();
				if (firstPos != -1) {
					firstKey = ((MessageRecord)buf.get(firstPos)).getKey();
					// The last stored message is at lastPos - 1; lastPos is one past it.
					lastKey = ((MessageRecord)buf.get(lastPos - 1)).getKey();

					if (fromKey >= firstKey && fromKey <= lastKey) {
						currentPos = binarySearch(fromKey, firstPos, lastPos);
					}
				}
			}

			// fromKey is not in the buffer, so reading starts from the store for keys below the
			// first buffered key, then goes on with the buffer; keys past the last buffered one
			// wait for new messages.
			if (currentPos == -1) {
				if (firstPos == -1) {
					currentPos = lastPos;
					superEnum = superGetIncomingMessages(prevKey + 1, toKey, count);
				} else if (fromKey > lastKey) {
					currentPos = lastPos;
				} else {
					currentPos = firstPos;
					superEnum = superGetIncomingMessages(prevKey + 1, firstKey - 1, count);
				}
			}
		}

		/**
		 * If the enumeration is exhausted, then this
		 * method returns false; otherwise, it returns
		 * true.
		 *
		 * @return true is the enumeration has more
		 *     elements.
		 **/
		public boolean hasMoreElements() {
			boolean z;
			synchronized (buf) {
				z = (superEnum != null && superEnum.hasMoreElements())
					|| currentPos < buf.getLastPos();
			}

			return z;
		}

		/**
		 * Returns the next element of the enumeration.
		 *
		 * @return the next element.
		 **/
		public Object nextElement() {
			MessageRecord element = (MessageRecord)nextElement2();
			prevKey = element.getKey();
			return element;
		}

		private Object nextElement2() {
			if (superEnum != null && superEnum.hasMoreElements()) {
				return superEnum.nextElement();
			}
			superEnum = null;
			long firstPos = 0;
			long firstKey = 0;
			synchronized (buf) {
				firstPos = buf.getFirstPos();
				// A position still in the buffer is read from it; one that was overwritten
				// meanwhile makes the enumeration go back to the store for the missed keys.
				if (currentPos >= firstPos) {
					return buf.get(currentPos++);
				}

				firstKey = ((MessageRecord)buf.get(firstPos)).getKey();
			}

			// Asks the store for the keys between the last one returned and the oldest one still
			// buffered, then goes on from the oldest buffered position.
			superEnum = superGetIncomingMessages(prevKey + 1, firstKey - 1, count);
			currentPos = firstPos;
			return nextElement2();
		}
	}

	private class BufferEnumFactory implements EnumerationFactory {
		public Enumeration createEnumeration(long from, long to, int count) {
			return new BufferEnumeration(from, to, count);
		}

		public long getKey(Object obj) {
			return ((MessageRecord)obj).getKey();
		}
	}

	/**
	 * Assumes keys increase with position, which handleMessageReceived keeps by raising
	 * out-of-order keys.
	 */
	private long binarySearch(long key, long from, long to) {
		if (from >= to)
			return from;
		long mid = (from + to) / 2;
		long current = ((MessageRecord)buf.get(mid)).getKey();
		if (current < key)
			return binarySearch(key, mid + 1, to);
		else if (current > key)
			return binarySearch(key, from, mid - 1);
		else
			return mid;
	}

	private void superHandleMessageReceived(MessageRecord message)
		throws Exception {
		super.handleMessageReceived(message);
	}

	public void handleMessageReceived(MessageRecord message) {
		synchronized (buf) {
			long last = buf.getLastPos() - 1;
			// Only when the last message is not at position 0, so the key check runs from the
			// third buffered message on.
			if (last > 0) {
				long lastKey = ((MessageRecord)buf.get(last)).getKey();
				if (lastKey > message.getKey()) {
					// A key below the last buffered one is raised to lastKey + 1, so buffered keys
					// stay in order for the binary search.
					message.setKey(lastKey + 1);
				}
			}
			buf.append(message);
		}

		// Wakes the delivery thread after the append; it is done outside the buffer lock.
		lock.threadResume();
	}
}
