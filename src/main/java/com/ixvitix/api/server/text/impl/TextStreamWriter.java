package com.ixvitix.api.server.text.impl;

import com.ixvitix.api.server.common.CommunicationLogger;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// TODO: GenericStreamWriter<T> should be created ? 
class TextStreamWriter implements Runnable {
	
	/**
	 * Runs on its own thread and writes queued commands to the writer, one per line, until end()
	 * is called.
	 */
	private static final Logger log = LoggerFactory
			.getLogger(TextStreamWriter.class);

	/**
	 * Maximum time with polling if there are commands to write. If there is
	 * nothing to write then it's needed to keep connection open somehow - we do
	 * it by writing empty commands.
	 */
	private static final int MAX_POLL_IDLE_TIME_MS = 10000;

	private final BlockingQueue<String> writeQueue;
	private final Writer writer;
	private final CommunicationLogger<?, String> communicationLogger;

	private final AtomicBoolean started = new AtomicBoolean(false);
	private volatile boolean end;

	/**
	 * @param writeQueue
	 * @param writer
	 * @param communicationLogger
	 *            log communications.
	 */
	TextStreamWriter(BlockingQueue<String> writeQueue, Writer writer, CommunicationLogger<?, String> communicationLogger) {
		this.writeQueue = writeQueue;
		this.writer = writer;
		this.communicationLogger = communicationLogger;
	}

	@Override
	public void run() {
		doWork();
	}

	public void doWork() {

		// TODO: try to use StreamClosedException here to shut down this thread
		// without using this "end" flag.

		if (end) {
			throw new IllegalStateException("Already ended");
		}
		// Only the first caller gets past this check, even when two threads call at once. Any
		// later call throws, whether or not the first run has finished.
		boolean first = started.compareAndSet(false, true);
		
		if (!first) {
			throw new IllegalStateException("Cannot be run twice");
		}

		// The outer loop resumes writing after a failure unless the handler ended the writer. By
		// default onException returns true, so any failure ends it.
		while (true) {
			try {
				while (true) {

					if (end) {
						return;
					}

					String command;
					try {
						// When nothing arrives within 10000 ms, poll returns null and an empty
						// line is written to keep the connection open.
						command = writeQueue.poll(MAX_POLL_IDLE_TIME_MS,
								TimeUnit.MILLISECONDS);
					} catch (InterruptedException ex) {
						// Nothing really happens here, go to next iteration
						log.trace("Interrupted", ex);
						// The interrupt flag is not restored. Interrupting only wakes the poll so
						// that the end flag is checked again.
						continue;
					}

					if (command == null) {
						// Nothing to write (timed out), let's write empty
						// command to keep connection open.
						//
						String emptyCommand = "";
						write(emptyCommand);
					} else {
						write(command);
					}
				}
			} catch (IOException ex) {
				log.trace("IOException while writing, handing off to handler if not finishing", ex);
				// Once end is set, a write failure is expected and is not passed to onException.
				if (end) {
					log.debug("Write failed on socket (in shutdown)");
					// loop again, the end flag stops the writer
				} else {
					handleException(ex);
				}
			} catch (Exception ex) {
				log.trace("Exception while writing, handing off to handler", ex);
				handleException(ex);
			}
		}
	}

	/**
	 * Sends whatever is still queued after end(). drainTo takes a single snapshot, so a command
	 * queued after it is not written. The result of onException is ignored here.
	 */
	public void writeLeftovers() {
		if (!end) {
			throw new IllegalStateException("Should be ended first");
		}
		try {
			// Then write remainnig items from writing queue
			if (!writeQueue.isEmpty()) {
				ArrayList<String> list = new ArrayList<>(
						writeQueue.size());
				writeQueue.drainTo(list);
				for (String command : list) {
					write(command);
				}
			}
		} catch (Exception ex) {
			log.trace("Exception while writing leftoves, handing off to handler", ex);
			onException(ex);
		}

	}

	public void end() {
		end = true;
	}

	private void handleException(Exception ex) {
		boolean shouldEnd = onException(ex);
		if (shouldEnd) {
			end();
		}
	}

	// Override this to alter default functionality.
	protected boolean onException(Exception ex) {
		log.error("Exception in text stream writer", ex);
		return true;
	}

	private void write(String command) throws IOException {
		log.trace("--> \"{}\"", command );
		writer.write(command);
		// Write newline unless end is newline already.
		if (!command.endsWith("\n")) {
			writer.write("\n");
		}
		writer.flush();

		// Log outgoing command
		communicationLogger.logOutgoing(command);
	}
}
