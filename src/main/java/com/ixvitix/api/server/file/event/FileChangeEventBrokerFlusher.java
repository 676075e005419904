/*
 * Runs a daemon thread that asks a DefaultFileChangeEventBroker to flush its pending changes about
 * every 100 ms. start creates that thread and stop detaches and joins it, both under lock. On each
 * pass the thread checks under the same lock whether it is still the current flusher, and that
 * check is how it learns to exit. Exceptions from a flush are logged and the loop carries on.
 */
package com.ixvitix.api.server.file.event;

import com.ixvitix.api.util.ApiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileChangeEventBrokerFlusher {
    private static final Logger log = LoggerFactory.getLogger(FileChangeEventBrokerFlusher.class);

    private final DefaultFileChangeEventBroker broker;
    private final String name;

    private final Object lock = new Object();

    /**
     * The running thread, or null when stopped; read and written only under lock.
     */
    private FlusherThread flusher;

    public FileChangeEventBrokerFlusher(DefaultFileChangeEventBroker broker, String name) {
        this.broker = broker;
        this.name = name;
    }

    private class FlusherThread extends Thread {

        private FlusherThread()
        {
            super("FileChangeEventBrokerFlusher[" + name + "]");
            setDaemon(true);
            setUncaughtExceptionHandler(((t, e) -> log.error("Uncaught exception in flusher thread", e)));
        }

        @Override
        public void run() {
            while (true) {
                synchronized (lock) {
                    // stop sets flusher to null, so a detached thread returns here at the start of
                    // its next pass.
                    if (Thread.currentThread() != flusher) {
                        return;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    // An interrupt from stop only cuts the sleep short; the loop still flushes
                    // once more before it re-checks flusher and exits.
                    log.trace("Interrupted", ex);
                }
                try {
                    broker.flushIfNotFlushing();
                } catch (Exception ex)
                {
                    log.error("Exception during flush", ex);
                }
            }
        }
    }

    public void start() {
        synchronized (lock) {
            if (flusher != null) {
                log.warn("Already started");
                return;
            }
            flusher = new FlusherThread();
            flusher.start();
        }
    }

    public void stop() {
        Thread toStop;
        synchronized (lock) {
            toStop = flusher;
            flusher = null;
        }
        if (toStop == null) {
            return;
        }
        // When stop is called on the flusher thread itself, for example from a listener, joining
        // would wait forever, so the thread is left to exit through its own check.
        if (toStop == Thread.currentThread()) {
            return;
        }
        toStop.interrupt();
        ApiUtils.uninterruptibleJoin(toStop);
        //If thread is not waked up, flusher will stop on next iteration.
    }
}
