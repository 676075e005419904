/*
 * Runs commands one at a time on a dedicated daemon handler thread, and routes packets arriving on
 * a data channel to traps. Producers add commands through a bounded enqueuer. The handler thread
 * polls a command, calls setUp and then execute, and sends nothing else while that command's
 * response trap is pending. The channel handler offers each packet first to that expected trap and
 * then to the asynchronous traps, releasing traps that are satisfied or that throw. lock guards
 * the expected trap and the asynchronous set, and is notified to wake the idle handler thread.
 * Call initialize once to start the thread and destroy once to stop it and cancel leftovers.
 */
package com.ixvitix.api.server.data.command;

import com.ixvitix.api.error.UnexpectedInterruptError;
import com.ixvitix.api.server.common.AbstractEnqueuer;
import com.ixvitix.api.server.connection.OnFailureAction;
import com.ixvitix.api.server.connection.OnFailureResponse;
import com.ixvitix.api.server.connection.PartialConnectionDeathHandler;
import com.ixvitix.api.server.connection.impl.ConnectionUncaughtExceptionHandler;
import com.ixvitix.api.server.data.DataChannel;
import com.ixvitix.api.server.data.DataChannelHandler;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.ServiceType;
import com.ixvitix.api.util.ApiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract superclass for all data command queue implementations.
 *
 * @param <T> Common info extracted from received packets, shared by all traps.
 *         Use {@code Void} if you don't need it.
 */
public abstract class AbstractDataCommandQueue<T> implements DataCommandQueue<T> {

  private static final int QUEUE_CAPACITY = 128;

  /**
   * While asynchronous traps exist, the idle handler thread wakes at least this often (in ms) to
   * sweep out expired ones.
   */
  private static final int ASYNC_TRAP_WAIT = 10000;

  private static final Logger log = LoggerFactory.getLogger(AbstractDataCommandQueue.class);

  private final Object lock = new Object();

  private final DataChannel channel;
  private final PartialConnectionDeathHandler deathHandler;
  private final BlockingQueue<DataCommand<T>> commandQueue
      = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
  /**
   * A failure the enqueuer reports kills the queue through die. Each successful enqueue notifies
   * lock so an idle handler thread wakes and polls.
   */
  private final AbstractEnqueuer<DataCommand<T>> enqueuer
      = new AbstractEnqueuer<DataCommand<T>>(commandQueue) {
        @Override
        protected void disconnect(Exception ex) {
          die(ex);
        }

        @Override
        protected void onSuccess(DataCommand<T> item) {
          synchronized (lock) {
            // The thread might want to wait until there may be data
            lock.notifyAll();
          }
        }
      };

  /**
   * Trap of the command now awaiting a response; while it is set and not done, no further command
   * is sent. It is cleared by the packet handler on satisfy or on a throw, and by the handler
   * thread on timeout or when a command fails.
   */
  private DataPacketTrap<T> expectedPacketTrap;
  /**
   * Insertion order decides which asynchronous trap gets first claim on a packet; adding an equal
   * trap twice keeps one entry.
   */
  private final LinkedHashSet<DataPacketTrap<T>> asynchronousPacketTraps
      = new LinkedHashSet<>();

  private final HandlerThread handlerThread;

  private final AtomicBoolean initialized = new AtomicBoolean(false);
  private final AtomicBoolean destroyed = new AtomicBoolean(false);

  public AbstractDataCommandQueue(String name,
                                  DataStream stream,
                                  ServiceType serviceType,
                                  PartialConnectionDeathHandler deathHandler) {

    if (name == null || name.isEmpty()) {
      throw new IllegalArgumentException("Null or empty name");
    }
    if (deathHandler == null) {
      throw new IllegalArgumentException("Null death handler");
    }

    // The channel exists from construction onward, so packets can arrive before any trap is
    // registered; such packets are dropped as unserviced.
    channel = stream.createChannel(serviceType, new ChannelHandler());

    this.deathHandler = deathHandler;

    // Create handler thread; it is started by initialize()
    handlerThread = new HandlerThread(name);
    handlerThread.setDaemon(true);
    // An uncaught exception on the handler thread goes to the death handler, like a failure caught
    // in doWork.
    handlerThread.setUncaughtExceptionHandler(new ConnectionUncaughtExceptionHandler(
        this, deathHandler));
  }

  /**
   * Single-shot: the compareAndSet lets exactly one call start the thread.
   */
  public void initialize() {
    boolean first = initialized.compareAndSet(false, true);
    if (!first) {
      throw new IllegalStateException("Cannot be run twice");
    }

    handlerThread.start();
  }

  @Override
  public void destroy(boolean stable) {
    boolean first = destroyed.compareAndSet(false, true);
    if (!first) {
      throw new IllegalStateException("Cannot be run twice");
    }

    enqueuer.end();

    handlerThread.end();
    handlerThread.interrupt();
    ApiUtils.uninterruptibleJoin(handlerThread);

    // Cancel any commands in the queue
    ApiUtils.dropLeftovers(commandQueue, "unexecuted command", (item) -> {
      item.onQueueDeath("Connection closed");
    });
    synchronized (lock) {
      if (expectedPacketTrap != null) {
        expectedPacketTrap.onQueueDeath("Connection closed");
        expectedPacketTrap = null;
      }
      for (DataPacketTrap<T> trap : asynchronousPacketTraps) {
        trap.onQueueDeath("Connection closed");
      }
      asynchronousPacketTraps.clear();
      // Wakes any thread still waiting on lock after the traps are gone.
      lock.notifyAll();
    }

    channel.delete();
  }

  private void die(Exception ex) {
    log.error("Command queue failure", ex);
    deathHandler.handleDeathOf(this, ex);
  }

  /**
   * Overridable hooks for dropped packets; by default they only log a warning.
   */
  protected void dropUnservicedPacket(DataPacket packet, T commonInfo) {
    log.warn("Queue dropping unserviced packet [{}] info [{}]", packet, commonInfo);
  }

  protected void dropInvalidPacket(DataPacket packet, String problem) {
    log.warn("Queue dropping invalid packet [{}]: {}", packet, problem);
  }

  @Override
  public void addCommand(DataCommand<T> command) {
    try {
      enqueuer.enqueue(command,
          -1, false, OnFailureResponse.THROW, OnFailureAction.NOTHING);
    } catch (InterruptedException ex) {
      throw new UnexpectedInterruptError(ex);
    }
  }

  @Override
  public void addCommand(DataCommand<T> command, long waitMs) {
    try {
      enqueuer.enqueue(command,
          waitMs == 0 ? -1 : waitMs, false, OnFailureResponse.THROW, OnFailureAction.NOTHING);
    } catch (InterruptedException ex) {
      throw new UnexpectedInterruptError(ex);
    }
  }

  @Override
  public boolean addCommand(DataCommand<T> command,
                            long waitMs, OnFailureResponse response, OnFailureAction action) {
    try {
      return enqueuer.enqueue(command, waitMs == 0 ? -1 : waitMs, false, response, action);
    } catch (InterruptedException ex) {
      throw new UnexpectedInterruptError(ex);
    }
  }

  @Override
  public void addCommandInterruptibly(DataCommand<T> command, long waitMs)
      throws InterruptedException {
    enqueuer.enqueue(command,
        waitMs == 0 ? -1 : waitMs, true, OnFailureResponse.THROW, OnFailureAction.NOTHING);
  }

  @Override
  public boolean addCommandInterruptibly(DataCommand<T> command, long waitMs,
                                         OnFailureResponse response, OnFailureAction action)
      throws InterruptedException {
    return enqueuer.enqueue(command, waitMs == 0 ? -1 : waitMs, true, response, action);
  }

  @Override
  public void addPacketTrap(DataPacketTrap<T> trap) {
    synchronized (lock) {
      asynchronousPacketTraps.add(trap);
    }
  }

  @Override
  public void removePacketTrap(DataPacketTrap<T> trap) {
    synchronized (lock) {
      asynchronousPacketTraps.remove(trap);
    }
  }

  /**
   * Called once per packet before any trap sees it; if it throws, the packet is dropped as
   * invalid.
   */
  protected abstract T createCommonInfo(DataPacket packet);

  private class HandlerThread extends Thread {

    private final AtomicBoolean started = new AtomicBoolean(false);
    private volatile boolean end;

    private HandlerThread(String name) {
      super(name);
    }

    @Override
    public void run() {
      doWork();
    }

    public void doWork() {
      // Any exception escaping the loop kills the queue through die; a second run or a run after
      // end is rejected.
      if (end) {
        throw new IllegalStateException("Already ended");
      }
      boolean first = started.compareAndSet(false, true);
      if (!first) {
        throw new IllegalStateException("Cannot be run twice");
      }

      try {
        handlerThreadLoop();
      } catch (Exception ex) {
        log.trace("Exception in handler loop", ex);
        die(ex);
      }
    }

    public void end() {
      end = true;
    }

    /**
     * Each pass sweeps expired asynchronous traps and checks whether the expected trap is still
     * pending. If it is not, the pass takes and runs the next command. It then waits, either on
     * lock for new work or on the pending trap. Interrupts just start a new pass, which is where
     * end is checked.
     */
    private void handlerThreadLoop() {
      while (true) {
        // Check if we should end
        if (end) {
          log.info("Command queue handler thread {} finishing", Thread.currentThread().getId());
          return;
        }

        DataPacketTrap<T> responseTrap;
        synchronized (lock) {
          // Always clean out the asynchronous traps before meaningful work
          Iterator<DataPacketTrap<T>> iterator = asynchronousPacketTraps.iterator();
          while (iterator.hasNext()) {
            DataPacketTrap<T> trap = iterator.next();
            // isValid turns false once a trap's age reaches its timeout; such traps are canceled
            // so their waiters stop.
            if (!trap.isValid()) {
              log.warn("Asynchronous command queue trap [{}] timed out", trap);
              trap.cancel();
              iterator.remove();
            }
          }

          // A done trap, whether satisfied or canceled, frees the thread to send the next command.
          if (expectedPacketTrap == null || expectedPacketTrap.isDone()) {
            responseTrap = null;
          } else {
            responseTrap = expectedPacketTrap;
          }
        }

        if (responseTrap == null) {
          // No need to trap on a packet: can send a new command

          log.trace("Command queue handler free to send another command, waiting for command");

          final DataCommand<T> command;
          synchronized (lock) {
            command = commandQueue.poll();
          }

          if (command != null) {
            // There is a command to be run

            if (command.isCanceled()) {
              // If the command is no longer needed, skip running it
              log.trace("Command queue handler got canceled command [{}]", command);
              continue;
            }

            log.trace("Command queue handler got command [{}], running command", command);
            try {
              // The trap is published before execute, so a response arriving while execute is
              // still sending finds it instead of being dropped as unserviced.
              responseTrap = command.setUp();
              if (responseTrap != null) {
                log.trace("Command queue handler will wait for trap [{}]", responseTrap);
                synchronized (lock) {
                  expectedPacketTrap = responseTrap;
                }
              } else {
                log.trace("Command expects no response");
              }
              command.execute(channel);
            } catch (Exception ex) {
              log.error("Failed to run command [" + command + "]", ex);
              synchronized (lock) {
                expectedPacketTrap = null;
                continue;
              }
            }
            log.trace("Command finished");

            if (responseTrap == null) {
              // The command doesn't expect a response:
              // go take the next command instead of waiting
              continue;
            }
          } else {
            log.trace("Command queue is empty");
          }
        } else {
          log.debug("Command queue handler must still wait for trap [{}]", responseTrap);
        }

        try {
          if (responseTrap == null) {
            // The handler thread is looking for a new command, but there are no commands
            synchronized (lock) {
              // Checking emptiness and waiting under the same lock that onSuccess notifies under
              // prevents a lost wake-up: a command enqueued after this check can only notify once
              // this thread is waiting.
              if (!commandQueue.isEmpty()) {
                // Don't wait if new commands have arrived
                continue;
              }
              // With no asynchronous traps, only a new command, destroy or an interrupt wakes the
              // thread.
              if (asynchronousPacketTraps.isEmpty()) {
                // Hard wait without asynchronous packet traps,
                // which we do not expect to receive anyway
                lock.wait();
              } else {
                // Wait with asynchronous packet traps:
                // need to clean the queue of traps from time to time
                lock.wait(ASYNC_TRAP_WAIT);
              }
            }
          } else {
            // The handler thread is waiting for a packet

            if (!responseTrap.isValid()) {
              // The current command has timed out
              log.warn("Command queue trap [{}] timed out", responseTrap);
              // The trap is canceled and the expected slot cleared, so the next pass sends the
              // next command.
              responseTrap.cancel();
              synchronized (lock) {
                expectedPacketTrap = null;
                continue;
              }
            }

            // Bounded at 10000 ms, so the loop rechecks end and the trap's expiry even if no
            // packet arrives.
            boolean waitStatus = responseTrap.softWaitUntilSatisfiedInterruptibly(10000);
            log.trace("Wait ended with status {}", waitStatus);
          } // [if (responseTrap == null)]

          log.trace("Command queue handler awoke from wait");
        } catch (InterruptedException ex) {
          // Loop to see if an `end` was issued
          log.trace("Interrupted", ex);
        } catch (DataPacketTrapCanceledException ex) {
          // A trap that threw was canceled while waited for; the packet handler has dropped it
          log.trace("Trap canceled", ex);
        }
      } // while (true)
    }
  }

  /**
   * Packet routing: the expected trap gets first claim, then each asynchronous trap in order, and
   * a packet no one takes is dropped as unserviced.
   */
  private class ChannelHandler implements DataChannelHandler {
    @Override
    public void handlePacket(DataPacket packet) {
      // First extract the relevant commonInfo
      T commonInfo;
      try {
        commonInfo = createCommonInfo(packet);
      } catch (Exception ex) {
        log.error("Exception while creating common info", ex);
        dropInvalidPacket(packet, ex.getMessage());
        return;
      }

      // Try to intercept the packet with one of the traps
      DataPacketTrap<T> responseTrap = null;
      List<DataPacketTrap<T>> asynchronousTraps = null;
      synchronized (lock) {
        if (expectedPacketTrap == null && asynchronousPacketTraps.isEmpty()) {
          // There is nobody to receive this packet
          dropUnservicedPacket(packet, commonInfo);
          return;
        }

        if (expectedPacketTrap != null) {
          responseTrap = expectedPacketTrap;
        }
        if (!asynchronousPacketTraps.isEmpty()) {
          // The asynchronous traps are copied so trap callbacks run outside lock; a trap removed
          // after the copy can still be offered this packet.
          asynchronousTraps = new ArrayList<>(asynchronousPacketTraps);
        }
      }

      // An expired expected trap is skipped, and the packet falls through to the asynchronous
      // traps.
      if (responseTrap != null && responseTrap.isValid()) {
        final DataPacketTrapResult responseTrapResult;
        try {
          // Only accept a packet if the expected responder trapped it
          responseTrapResult = responseTrap.trap(packet, commonInfo);
        } catch (Exception ex) {
          log.error("Trap threw exception", ex);
          synchronized (lock) {
            // The identity check avoids clearing a newer trap that the handler thread may already
            // have installed.
            if (expectedPacketTrap == responseTrap) {
              expectedPacketTrap = null;
            }
          }
          return;
        }
        // Any result other than IGNORED consumes the packet, but only SATISFIED releases the trap.
        // A trap can therefore take several packets before it is satisfied.
        if (responseTrapResult != DataPacketTrapResult.IGNORED) {
          if (responseTrapResult == DataPacketTrapResult.SATISFIED) {
            synchronized (lock) {
              if (expectedPacketTrap == responseTrap) {
                expectedPacketTrap = null;
              }
            }
          }
          // No more work
          return;
        }
      }

      if (asynchronousTraps != null) {
        // Try to trap with any of the asynchronous traps
        for (DataPacketTrap<T> trap : asynchronousTraps) {
          if (trap.isValid()) {
            final DataPacketTrapResult result;
            try {
              result = trap.trap(packet, commonInfo);
            } catch (Exception ex) {
              log.error("Trap threw exception", ex);
              synchronized (lock) {
                asynchronousPacketTraps.remove(trap);
              }
              return;
            }
            if (result != DataPacketTrapResult.IGNORED) {
              if (result == DataPacketTrapResult.SATISFIED) {
                synchronized (lock) {
                  asynchronousPacketTraps.remove(trap);
                }
              }
              // No more work
              return;
            }
          }
        }
      }

      // There is nobody to receive this packet
      dropUnservicedPacket(packet, commonInfo);
    }
  }

}
