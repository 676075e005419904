package com.ixvitix.api.server.data.command;

import com.ixvitix.api.server.common.WaitableObject;
import com.ixvitix.api.server.data.DataChannel;

/**
 * Combination of command and traps.
 *
 * <p>
 * {@code DataCommand:s} are command objects that can be sent
 * over a data channel. They may send out a request asking for
 * specific data, and may wait for a response.
 * </p>
 *
 * <p>
 * The communication with the responder must match the
 * definition, until {@link #setUp()} is called. That
 * method may attach necessary traps, and the user of the
 * object should not call execute unless the trap is set
 * up to what is expected. After {@link #setUp()} has been
 * called, {@link #execute} must be called from the same
 * thread (aka the {@link DataCommandQueue}), or certain
 * parts of this object will not function for performance
 * reasons.
 * </p>
 *
 * <p>
 * {@link #setUp()}, {@link #execute}, {@link #onQueueDeath}
 * will perform user callback, and hence should expect exceptions.
 * The rule of thumb is that if a {@code DataCommand} throws any
 * exceptions, the corresponding {@code PartialConnection} must
 * be killed, so that the {@code ConnectionFactory} can renew
 * the connection very quickly.
 * </p>
 */
public interface DataCommand<T> extends WaitableObject {

  /**
   * Create a trap to wait for as a response to the command.
   * This method is called by the DataQueue immediate before
   * the trap is set, and may hence perform any last-minute
   * actions needed to build the traps.
   *
   * <p>
   * It is absolutely crucial that any cancellation occurs
   * before {@code setUp()} is called. In other words,
   * cancellation should preferably occur before the commands
   * are sent off to target devices.
   * Cancellations after {@link #execute} has started has no
   * meaning, since the commands will have been sent off.
   *
   * @return
   *   Trap that will receive the response or {@code null} if the
   *   DataCommand expects no response; note the contract is that
   *   if the trap is not valid, the DataCommand must no longer
   *   be valid.
   */
  DataPacketTrap<T> setUp();

  /**
   * Execute the command.
   *
   * @throws DataCommandException on error
   */
  void execute(DataChannel channel);

  /**
   * Called when the queue is destroyed while the command is still queued; implementations here
   * cancel, which releases waiters.
   */
  void onQueueDeath(String reason);

  /**
   * Waits until the command no longer contains a trap and is
   * satisfied and run through {@link #execute}.
   */
  void waitUntilComplete(long waitMs);

  /**
   * Waits until the command no longer contains a trap and is
   * satisfied and run through {@link #execute}.
   */
  void waitUntilCompleteInterruptibly(long waitMs)
      throws InterruptedException;

}
