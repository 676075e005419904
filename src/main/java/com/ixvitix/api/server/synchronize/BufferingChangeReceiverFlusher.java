/*
 * Runs a daemon thread that calls flushIfNotFlushing on one BufferingChangeReceiver about every
 * 100 ms. The flusher field, guarded by lock, names the current thread: start creates one if there
 * is none, and stop clears the field, interrupts the thread and joins it. The loop exits as soon
 * as it no longer matches the field.
 */
package com.ixvitix.api.server.synchronize;

import com.ixvitix.api.util.ApiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Worker that runs in a separate thread and periodically
 * flushes a buffering change receiver.
 * </p>
 */
public class BufferingChangeReceiverFlusher
{
   private static final Logger log = LoggerFactory.getLogger(BufferingChangeReceiverFlusher.class);

   private final BufferingChangeReceiver receiver;
   private final String name;
   private final Object lock = new Object();
   private FlusherThread flusher;

   public BufferingChangeReceiverFlusher(BufferingChangeReceiver receiver, String name) {
      this.receiver = receiver;
      this.name = name;
   }

   private class FlusherThread extends Thread
   {
      /**
       * Set by stop before the interrupt, so a thread woken early does not flush after stop has
       * been requested.
       */
      private volatile boolean stopping;

      private FlusherThread() {
         super("ChangeReceiverFlusher[" + name + "]");
         this.setDaemon(true);
         // Exceptions escaping run are only logged; the daemon flag keeps this thread from holding
         // the JVM open.
         this.setUncaughtExceptionHandler((t, e) -> log.error("Uncaught exception in flusher thread", e));
      }

      @Override
      public void run() {
         while (true) {
            synchronized (lock) {
               // Exits once stop has cleared or replaced the field, so an old thread never keeps
               // looping beside a restarted one.
               if (Thread.currentThread() != flusher) {
                  break;
               }
            }
            try {
               Thread.sleep(100);
            } catch (InterruptedException ex) {
               log.trace("Interrupted", ex);
            }

            if (!stopping) {
               try {
                  // Errors from a flush are logged and the loop goes on to the next cycle.
                  receiver.flushIfNotFlushing();
               } catch (Exception ex) {
                  // Keep the flusher running on unexpected errors
                  log.error("Exception during flush", ex);
               }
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
      FlusherThread toStop;
      synchronized (lock) {
         toStop = flusher;
         flusher = null;
      }
      // A stop called from the flusher thread itself skips the join, which could never return.
      if (toStop != null && toStop != Thread.currentThread()) {
         toStop.stopping = true;
         toStop.interrupt();

         // Wait for the flusher thread to end
         ApiUtils.uninterruptibleJoin(toStop);
      }
   }
}
