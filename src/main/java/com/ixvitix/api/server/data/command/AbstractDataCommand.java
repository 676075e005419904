/*
 * Manages the lifecycle of one command. The queue's handler thread calls setUp to get the response
 * trap and then execute to send the command, while other threads block in waitUntilComplete. A
 * failure in either step is stored once under lock. The command is then satisfied, so waiters
 * wake, find the stored error and rethrow it. Waiting has two phases: first until the command is
 * done, then until its trap is satisfied, using whatever remains of the caller's time budget.
 */
package com.ixvitix.api.server.data.command;

import com.ixvitix.api.error.ImplementationError;
import com.ixvitix.api.error.UnexpectedInterruptError;
import com.ixvitix.api.server.common.AbstractWaitableObject;
import com.ixvitix.api.server.data.DataChannel;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract superclass for most data commands.
 *
 * @param <T> Common info extracted from received packets, shared by all traps.
 *         Use {@code Void} if you don't need it.
 */
public abstract class AbstractDataCommand<T> extends AbstractWaitableObject
    implements DataCommand<T> {

  private static final Logger log = LoggerFactory.getLogger(AbstractDataCommand.class);

  /**
   * Guards error and trap, which the executing thread writes and waiting threads read.
   */
  private final Object lock = new Object();
  /**
   * Holds the first failure from createTrap or doExecute. A second failure means the command ran
   * twice and raises ImplementationError.
   */
  private Exception error;
  private DataPacketTrap<T> trap;

  @Override
  public final DataPacketTrap<T> setUp() {
    DataPacketTrap<T> newTrap;
    try {
      newTrap = createTrap();
    } catch (Exception ex) {
      synchronized (lock) {
        if (error != null) {
          throw new ImplementationError("Duplicate execution error");
        }
        error = ex;
      }
      // Satisfy before throwing, so that any thread in waitUntilComplete wakes and then finds
      // error non-null instead of blocking.
      satisfy();
      throw new DataCommandException("Trap creation failed", ex);
    }
    if (newTrap != null) {
      synchronized (lock) {
        if (trap != null) {
          throw new ImplementationError("Duplicate execution error");
        }
        trap = newTrap;
      }
    }
    return newTrap;
  }

  @Override
  public final void execute(DataChannel channel) {
    log.trace("Execute [{}]", this);

    try {
      doExecute(channel);
    } catch (Exception ex) {
      synchronized (lock) {
        if (error != null) {
          throw new ImplementationError("Duplicate execution error");
        }
        error = ex;
      }
      throw new DataCommandException("Execution failed", ex);
    } finally {
      satisfy();
    }
  }

  protected abstract DataPacketTrap<T> createTrap();

  protected abstract void doExecute(DataChannel channel);

  @Override
  public void onQueueDeath(String reason) {
    cancel("Command queue no longer functions [" + reason + "]");
  }

  @Override
  public void waitUntilComplete(long waitMs) {
    final StopWatch sw = new StopWatch();
    sw.start();

    // Wait until the command is complete (executed or canceled)
    try {
      waitUntilDone(waitMs, false, false);
    } catch (InterruptedException ex) {
      throw new UnexpectedInterruptError(ex);
    }

    final DataPacketTrap<T> trapToWait;
    synchronized (lock) {
      if (error != null) {
        throw new DataCommandException("Execution failed", error);
      }
      trapToWait = trap;
    }

    // An already satisfied trap, or no trap at all, completes at once. A trap cancel maps to
    // DataCommandCanceledException, and a trap timeout maps to DataCommandTimeoutException
    // reporting the total elapsed time.
    if (trapToWait != null && !trapToWait.isSatisfied()) {
      final long remaining;
      if (waitMs > 0) {
        remaining = waitMs - sw.getTime();
        if (remaining <= 0) {
          throw new DataCommandTimeoutException("Timeout after " + sw.getTime() + " ms");
        }
      } else {
        remaining = 0;
      }
      try {
        // Wait until the data trap is satisfied
        trapToWait.waitUntilSatisfied(remaining);
      } catch (DataPacketTrapCanceledException ex) {
        log.trace("Trap canceled", ex);
        throw new DataCommandCanceledException(ex.getMessage(), ex);
      } catch (DataPacketTrapTimeoutException ex) {
        log.trace("Trap timeout", ex);
        throw new DataCommandTimeoutException("Timeout after " + sw.getTime() + " ms", ex);
      }
    }
  }

  @Override
  public void waitUntilCompleteInterruptibly(long waitMs) throws InterruptedException {
    final StopWatch sw = new StopWatch();
    sw.start();

    // Wait until the command is complete (executed or canceled)
    waitUntilDone(waitMs, true, false);

    final DataPacketTrap<T> trapToWait;
    synchronized (lock) {
      if (error != null) {
        throw new DataCommandException("Execution failed", error);
      }
      trapToWait = trap;
    }

    if (trapToWait != null && !trapToWait.isSatisfied()) {
      final long remaining;
      if (waitMs > 0) {
        remaining = waitMs - sw.getTime();
        if (remaining <= 0) {
          throw new DataCommandTimeoutException("Timeout after " + sw.getTime() + " ms");
        }
      } else {
        remaining = 0;
      }
      try {
        // Wait until the data trap is satisfied
        trapToWait.waitUntilSatisfiedInterruptibly(remaining);
      } catch (DataPacketTrapCanceledException ex) {
        log.trace("Trap timeout", ex);
        throw new DataCommandCanceledException(ex.getMessage(), ex);
      } catch (DataPacketTrapTimeoutException ex) {
        log.trace("Trap timeout", ex);
        throw new DataCommandTimeoutException("Timeout after " + sw.getTime() + " ms", ex);
      }
    }
  }

  @Override
  protected void throwCancellationException(String cancelMessage) {
    throw new DataCommandCanceledException(cancelMessage);
  }

  @Override
  protected void throwTimeoutException(long time) {
    throw new DataCommandTimeoutException("Timeout after " + time + " ms");
  }

}
