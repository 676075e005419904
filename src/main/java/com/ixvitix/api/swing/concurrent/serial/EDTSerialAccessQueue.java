/*
 * Single shared queue that runs work on the Swing event dispatch thread: invokeLater hands each
 * task to SwingUtilities.invokeLater, and the handler-thread check is true only when the caller is
 * that thread.
 */
package com.ixvitix.api.swing.concurrent.serial;

import com.ixvitix.api.concurrent.serial.AbstractSerialAccessQueue;

import javax.swing.SwingUtilities;

public final class EDTSerialAccessQueue extends AbstractSerialAccessQueue {
	private EDTSerialAccessQueue() {
	}

	private static final EDTSerialAccessQueue instance = new EDTSerialAccessQueue();

	public static EDTSerialAccessQueue getInstance() {
		return instance;
	}

	@Override
	public boolean isHandlerThread() {
		return SwingUtilities.isEventDispatchThread();
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void invokeLater(Runnable r) {
		SwingUtilities.invokeLater(r);
	}
}
