/*
 * Base for packet traps. It records the creation time and an optional timeout, filters packets
 * through doTrap, and satisfies itself on a SATISFIED result so that waiting threads wake. A
 * canceled trap ignores every packet. When doTrap throws, the trap cancels itself before
 * rethrowing, so waiters see a cancellation rather than blocking. The four wait methods call
 * waitUntilDone with different interruptible and soft flags.
 */
package com.ixvitix.api.server.data.command;

import com.ixvitix.api.error.UnexpectedInterruptError;
import com.ixvitix.api.server.common.AbstractWaitableObject;
import com.ixvitix.api.server.data.DataPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract superclass for most data packet traps.
 *
 * @param <T> Common info extracted from received packets, shared by all traps.
 *         Use {@code Void} if you don't need it.
 */
public abstract class AbstractDataPacketTrap<T> extends AbstractWaitableObject
    implements DataPacketTrap<T> {

  private static final Logger log = LoggerFactory.getLogger(AbstractDataPacketTrap.class);

  private final long startTime;
  private final long timeoutMs;

  public AbstractDataPacketTrap() {
    // A timeout of -1 disables expiry.
    this(-1);
  }

  public AbstractDataPacketTrap(long timeoutMs) {
    startTime = System.currentTimeMillis();
    this.timeoutMs = timeoutMs;
  }

  @Override
  public boolean isValid() {
    // A non-positive timeout never expires. For example, with timeoutMs 5000 the trap is valid up
    // to an age of 4999 ms and invalid from 5000 ms. Cancellation is not considered here.
    return timeoutMs <= 0 || System.currentTimeMillis() - startTime < timeoutMs;
  }

  @Override
  public final DataPacketTrapResult trap(DataPacket packet, T commonInfo) {
    if (isCanceled()) {
      return DataPacketTrapResult.IGNORED;
    }

    try {
      DataPacketTrapResult result = doTrap(packet, commonInfo);

      if (log.isTraceEnabled() && result != DataPacketTrapResult.IGNORED) {
        log.trace("Trapped [{}], age {} ms", this, System.currentTimeMillis() - startTime);
      }

      if (result == DataPacketTrapResult.SATISFIED) {
        satisfy();
      }
      return result;
    } catch (RuntimeException ex) {
      log.trace("Exception from trap", ex);
      cancel("Trap threw exception: " + ex.getMessage());
      throw ex;
    }
  }

  protected abstract DataPacketTrapResult doTrap(DataPacket packet, T commonInfo);

  @Override
  public void onQueueDeath(String reason) {
    cancel("Command queue no longer functions [" + reason + "]");
  }

  @Override
  public void waitUntilSatisfied(long waitMs) {
    try {
      waitUntilDone(waitMs, false, false);
    } catch (InterruptedException ex) {
      throw new UnexpectedInterruptError(ex);
    }
  }

  @Override
  public void waitUntilSatisfiedInterruptibly(long waitMs)
      throws InterruptedException {
    waitUntilDone(waitMs, true, false);
  }

  @Override
  public boolean softWaitUntilSatisfied(long waitMs) {
    try {
      return waitUntilDone(waitMs, false, true);
    } catch (InterruptedException ex) {
      throw new UnexpectedInterruptError(ex);
    }
  }

  @Override
  public boolean softWaitUntilSatisfiedInterruptibly(long waitMs)
      throws InterruptedException {
    return waitUntilDone(waitMs, true, true);
  }

  @Override
  protected void throwCancellationException(String cancelMessage) {
    throw new DataPacketTrapCanceledException(cancelMessage);
  }

  @Override
  protected void throwTimeoutException(long time) {
    throw new DataPacketTrapTimeoutException("Timeout after " + time + " ms");
  }

}
