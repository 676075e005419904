/*
 * Drives a connection through the NEW, DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING and
 * DESTROYED states, and leaves the actual connect and cleanup work to subclasses. Callers of
 * connect, disconnect, reconnect and waitFinalState change the state under one monitor and then
 * wait on it. Meanwhile a handler thread watches for CONNECTING or DISCONNECTING, runs doConnect
 * or doCleanup outside the monitor, and writes the outcome back under it. A second, notifier
 * thread passes each marked change to the Observable observers. start() must be called once before
 * any other state operation, and destroy() stops both threads and then runs the registered
 * post-destroy hooks.
 */
package com.ixvitix.api.server.connection.stateful;

import com.ixvitix.api.error.ImplementationError;
import com.ixvitix.api.error.UnexpectedInterruptError;
import com.ixvitix.api.server.connection.PartialConnectionDeathHandler;
import com.ixvitix.api.util.ApiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observable supplies the changed flag. Every transition calls setChanged under the lock and then
 * notifyAll, and the notifier thread consumes the flag. Because the flag is a single boolean, two
 * transitions made before the notifier wakes are reported once, with the later state.
 */
public abstract class AbstractStatefulConnection extends Observable implements PartialConnectionDeathHandler,
		StatefulConnection {
	private static final Logger log = LoggerFactory.getLogger(AbstractStatefulConnection.class);

	/**
	 * One request to connect, shared by every thread that calls connect while it is pending.
	 * Connect callers and the handler keep their own reference to it, so its error and aborted
	 * flags stay readable after currentConnectionAttempt is cleared.
	 */
	private static class ConnectionAttempt {
		/**
		 * Taken from attemptIdSequence and read only by toString for log output.
		 */
		private final Integer id;
		/**
		 * Set when a caller joins with waitMs 0 (connectLater). An asynchronous attempt is not
		 * abandoned when its timed waiters give up.
		 */
		private boolean asynchronous;
		/**
		 * Threads currently blocked in connect on this attempt. A timed-out caller removes itself,
		 * and if the set is then empty on a non-asynchronous attempt, the attempt is abandoned.
		 */
		private final Set<Thread> sponsors = new HashSet<>();
		/**
		 * Linked set: a handler registered twice runs once, and handlers run in registration order
		 * after the attempt ends.
		 */
		private final Set<ConnectionAttemptResultHandler> resultHandlers = new LinkedHashSet<>();
		/**
		 * First failure cause, kept once set. It comes from a doConnect exception, the cause
		 * passed to handleDeathOf, or the abandonment exception when the last sponsor times out.
		 * Waiting connect callers rethrow it wrapped.
		 */
		private Exception error;
		/**
		 * Set by disconnect while connecting, or when doConnect returns false. Waiting connect
		 * callers then return false.
		 */
		private boolean aborted;

		private ConnectionAttempt(Integer id) {
			this.id = id;
		}

		@Override
		public String toString() {
			return "ConnAttempt{" + id + ", async=" + asynchronous + ", sponsors=" + sponsors.size() + ", handlers="
					+ resultHandlers.size() + ", error=[" + error + "], aborted=" + aborted;
		}
	}

	/**
	 * Worker thread that does the slow connect and cleanup work, so that none of that work runs
	 * while the lock is held.
	 */
	private final class Handler extends Thread {
		private Handler() {
			super("ConnectionHandler[" + getConnectionTarget() + "]");
			setUncaughtExceptionHandler((t, e) -> log.error("Uncaught exception in handler thread [" + t.getName()
					+ "]", e));
			setDaemon(true);
		}

		@Override
		public void run() {
			// Each pass waits under the lock until the state asks for work, then does that work
			// without the lock, so callers can keep reading the state, abort or time out in the
			// meantime.
			while (true) {
				ConnectionState changeState;
				ConnectionAttempt attempt;
				synchronized (lock) {
					changeState = null;
					attempt = null;
					while (changeState == null) {
						switch (state) {
						case DESTROYED:
							return;
						case CONNECTING:
							// CONNECTING is normally entered together with a new attempt. A fresh
							// one is made here so that connectInternal always has an object to
							// report into.
							if (currentConnectionAttempt == null) {
								log.error("State is connecting but there is no attempt!");
								currentConnectionAttempt = new ConnectionAttempt(attemptIdSequence.getAndIncrement());
							}
							attempt = currentConnectionAttempt;
							changeState = ConnectionState.CONNECTING;
							break;
						case DISCONNECTING:
							changeState = ConnectionState.DISCONNECTING;
							break;
						// NEW, DISCONNECTED and CONNECTED need no work, and notifyAll on any
						// transition wakes this wait. An interrupt arriving here, such as one sent
						// by disconnect after doConnect already returned, is dropped and the state
						// is checked again.
						default:
							try {
								lock.wait();
							} catch (InterruptedException ex) {
								log.trace("Interrupted", ex);
							}
						}
					}
				}

				log.debug("Handler received request to switch to state {}", changeState);
				// After connectInternal returns, the loop checks the state again. If a disconnect
				// or failure moved it to DISCONNECTING, the next pass runs the cleanup.
				if (changeState == ConnectionState.CONNECTING) {
					connectInternal(attempt);
				} else if (changeState == ConnectionState.DISCONNECTING) {
					disconnectInternal();
				}
				log.debug("Handler completed request to switch to state {}", changeState);
			}
		}
	}

	/**
	 * Delivers state changes to observers on its own thread, so observer code never runs on the
	 * handler or caller threads and never holds the lock.
	 */
	private final class Notifier extends Thread {
		private Notifier() {
			super("ConnectionNotifier[" + getConnectionTarget() + "]");
			setUncaughtExceptionHandler((t, e) -> log.error(
					"Uncaught exception in notifier thread [" + t.getName() + "]", e));
			setDaemon(true);
		}

		@Override
		public void run() {
			while (true) {
				ConnectionState newState;
				synchronized (lock) {
					// DESTROYED ends the thread only when no change is pending. A change marked
					// before destroy is still delivered first, carrying whatever state is read at
					// that moment.
					while (!hasChanged()) {
						if (state == ConnectionState.DESTROYED) {
							return;
						}
						try {
							lock.wait();
						} catch (InterruptedException ex) {
							log.trace("Interrupted", ex);
						}
					}

					// Only the latest state is read. notifyObservers clears the changed flag, so
					// the next pass waits for a new setChanged.
					newState = state;
				}
				// Observers are notified outside the lock
				log.debug("Notifying of new state {}", newState);
				notifyObservers(newState);
			}
		}
	}

	/**
	 * Single monitor that guards every mutable field below and the attempt objects. Every wait and
	 * wakeup in this class goes through it.
	 */
	private final Object lock = new Object();

	/**
	 * Attempt ids start at 1 and only label attempts in logs.
	 */
	private final AtomicInteger attemptIdSequence = new AtomicInteger(1);
	private ConnectionState state = ConnectionState.NEW;
	/**
	 * True from a successful connect until invalidate, cleanup or a part death clears it.
	 */
	private boolean stable;
	/**
	 * Set by expectDeath only while stable, and reset on each successful connect. Here it only
	 * chooses the log level in handleDeathOf.
	 */
	private boolean deathExpected;
	/**
	 * Number of disconnect calls still inside their loop. While it is above zero, connect refuses
	 * to start or continue and reconnect waits.
	 */
	private int pendingDisconnectRequests;
	/**
	 * Attempt the handler is working on. It is set while CONNECTING and cleared when success,
	 * failure, abort or abandonment ends the attempt, which tells connectInternal that a late
	 * result is outdated.
	 */
	private ConnectionAttempt currentConnectionAttempt;

	private Handler handler;
	private Notifier notifier;

	/**
	 * Created lazily by the first addPostDestroyHook.
	 */
	private List<Runnable> postDestroyHooks;

	protected boolean specialDataProtocolIncompatibilityDisconnectDetectionFlag;

	/**
	 * Legal only once, from NEW. The threads are daemons, so they do not keep the JVM alive if
	 * destroy is never called. Their constructors call getConnectionTarget here.
	 */
	public void start() {
		synchronized (lock) {
			if (state != ConnectionState.NEW) {
				throw new IllegalStateException("Not new connection");
			} else {
				state = ConnectionState.DISCONNECTED;
				handler = new Handler();
				notifier = new Notifier();
				handler.start();
				notifier.start();
			}
		}
	}

	@Override
	public void destroy() {
		final Thread handlerToJoin, notifierToJoin;
		final List<Runnable> postDestroyHooksCopy;

		synchronized (lock) {
			if (state == ConnectionState.DESTROYED) {
				return;
			} else if (state == ConnectionState.NEW) {
				throw new IllegalStateException("Never started");
			}

			// disconnect() runs with no timeout while the lock is held, but its waits release the
			// monitor, so the handler can finish cleanup. On return the state is DISCONNECTED and
			// the handler is idle.
			disconnect();
			handlerToJoin = handler;
			notifierToJoin = notifier;
			state = ConnectionState.DESTROYED;
			// Wakes the handler and the notifier so they see DESTROYED and return.
			lock.notifyAll();

			// Hooks are copied under the lock, then run in the order they were added, outside the
			// lock, after both threads have ended.
			postDestroyHooksCopy = postDestroyHooks != null ? new ArrayList<>(postDestroyHooks) : null;
		}

		// The joins must come after the lock is released, because both threads need the monitor to
		// observe DESTROYED.
		ApiUtils.uninterruptibleJoin(handlerToJoin);
		ApiUtils.uninterruptibleJoin(notifierToJoin);
		if (postDestroyHooksCopy != null) {
			for (Runnable hook : postDestroyHooksCopy) {
				hook.run();
			}
		}
	}

	@Override
	public void addPostDestroyHook(Runnable hook) {
		synchronized (lock) {
			if (state == ConnectionState.DESTROYED) {
				throw new IllegalStateException("The connection is already destroyed");
			}

			if (postDestroyHooks == null) {
				postDestroyHooks = new ArrayList<>();
			}

			postDestroyHooks.add(hook);
		}
	}

	@Override
	public void waitFinalState() {
		try {
			// -1 selects the unbounded wait.
			waitFinalState(-1, false);
		} catch (InterruptedException ex) {
			throw new UnexpectedInterruptError(ex);
		}
	}

	@Override
	public void waitFinalStateInterruptibly(long waitMs) throws InterruptedException {
		waitFinalState(waitMs, true);
	}

	/**
	 * Waits until the state is CONNECTED, DISCONNECTED or DESTROYED. A negative waitMs waits
	 * without bound. Otherwise the remaining time is recomputed on each wakeup: waitMs 1000 with
	 * 400 ms elapsed gives wait(600), and once nothing remains it throws
	 * StatefulConnectionTimeoutException. A waitMs of 0 therefore throws at once unless the state
	 * is already final. When not interruptible, an interrupt is logged and the wait resumes.
	 */
	protected void waitFinalState(long waitMs, boolean interruptible) throws InterruptedException {
		StopWatch sw = new StopWatch();
		sw.start();
		log.debug("Wait final state invoked on thread [{}] with wait time {} ms, interruptible {}",
				Thread.currentThread(), waitMs, interruptible);
		synchronized (lock) {
			log.debug("Initial state is {}", state);
			if (state == ConnectionState.NEW) {
				throw new IllegalStateException("Connection not started");
			}

			int iterationNumber = 0;
			while (true) {
				iterationNumber++;
				log.debug("Begin WFS loop iteration number {}", iterationNumber);
				log.debug("WFS loop: state in iteration is {}", state);
				switch (state) {
				case DESTROYED:
				case CONNECTED:
				case DISCONNECTED:
					log.debug("WFS: attained stable state {}, exiting wait", state);
					return;
				default:
					log.debug("WFS: entering wait section");
					try {
						if (waitMs < 0) {
							log.debug("WFS: waiting for stable state (unbounded) at ts {}", sw.getTime());
							lock.wait();
						} else {
							long remainingWaitMs = waitMs - sw.getTime();
							log.debug("WFS: wait has timeout {} ms, remaining {} ms", waitMs, remainingWaitMs);
							if (remainingWaitMs <= 0) {
								log.debug("WFS: timeout reached, throwing timeout exception");
								throw new StatefulConnectionTimeoutException(
										"Timeout while waiting for stable state, after " + sw.getTime()
												+ " ms state is " + state);
							}
							log.debug("WFS: waiting for stable state ({} ms remaining) at ts {}", remainingWaitMs,
									sw.getTime());
							lock.wait(remainingWaitMs);
						}
						log.debug("WFS: woke up from wait at ts {}", sw.getTime());
					} catch (InterruptedException ex) {
						if (interruptible) {
							log.debug("WFS: interrupt received, rethrowing");
							throw ex;
						} else {
							log.warn("WFS: interrupt received, but this method is not interruptible", ex);
						}
					}
				}
			}
		}
	}

	@Override
	public ConnectionState getState() {
		synchronized (lock) {
			return state;
		}
	}

	@Override
	public boolean isConnected() {
		synchronized (lock) {
			return state == ConnectionState.CONNECTED;
		}
	}

	@Override
	public boolean isStable() {
		synchronized (lock) {
			return stable;
		}
	}

	/**
	 * Only clears stable; it neither changes the state nor starts a disconnect.
	 */
	@Override
	public void invalidate() {
		synchronized (lock) {
			if (stable) {
				log.info("Connection invalidated");
				stable = false;
			} else {
				log.debug("Connection not stable on invalidate");
			}
		}
	}

	@Override
	public boolean isDeathExpected() {
		synchronized (lock) {
			return deathExpected;
		}
	}

	@Override
	public void expectDeath() {
		synchronized (lock) {
			if (stable) {
				log.info("Expect death flag is now true");
				deathExpected = true;
			} else {
				log.info("expectDeath ignored because the connection is not stable");
			}
		}
	}

	@Override
	public boolean connect() {
		return connect(-1);
	}

	@Override
	public boolean connect(long waitMs) {
		try {
			// A waitMs of 0 becomes -1, so a plain connect always waits. Only the connectLater
			// methods pass 0 for an asynchronous request.
			return connect(waitMs != 0 ? waitMs : -1, false, null);
		} catch (InterruptedException ex) {
			throw new UnexpectedInterruptError(ex);
		}
	}

	@Override
	public boolean connectInterruptibly(long waitMs) throws InterruptedException {
		return connect(waitMs != 0 ? waitMs : -1, true, null);
	}

	@Override
	public void connectLater() {
		try {
			connect(0, false, null);
		} catch (InterruptedException ex) {
			throw new UnexpectedInterruptError(ex);
		}
	}

	@Override
	public void connectLater(ConnectionAttemptResultHandler resultHandler) {
		try {
			connect(0, false, resultHandler);
		} catch (InterruptedException ex) {
			throw new UnexpectedInterruptError(ex);
		}
	}

	/**
	 * Returns true once CONNECTED, or right after joining or starting an attempt when waitMs is 0.
	 * Returns false if the attempt is aborted. Throws if the attempt failed, a disconnect is
	 * pending or running, the connection is destroyed, or the wait times out. A negative waitMs
	 * waits without bound, and a positive one bounds the total time measured by the stopwatch.
	 */
	protected boolean connect(long waitMs, boolean interruptible, ConnectionAttemptResultHandler resultHandler)
			throws InterruptedException {
		StopWatch sw = new StopWatch();
		sw.start();
		Thread currentThread = Thread.currentThread();
		log.debug("Connect invoked on thread [{}] with wait time {} ms, interruptible {}, handler [{}]", currentThread,
				waitMs, interruptible, resultHandler);

		synchronized (lock) {
			log.debug("Initial state is {}", state);
			if (state == ConnectionState.CONNECTED) {
				log.debug("Connection is connected, exiting immediately, returning true");
				return true;
			} else if (state == ConnectionState.NEW) {
				throw new IllegalStateException("Connection not started");
			} else if (state == ConnectionState.DESTROYED) {
				throw new IllegalStateException("Connection already destroyed");
			}

			// This local reference outlives currentConnectionAttempt. After the handler or a
			// disconnect clears the field, the loop still sees this attempt's error or aborted
			// flag.
			ConnectionAttempt attempt = currentConnectionAttempt;
			log.debug("Current connection attempt is [{}]", attempt);
			int iterationNumber = 0;
			try {
				while (true) {
					iterationNumber++;
					log.debug("Begin connect loop iteration number {}", iterationNumber);

					// Error is checked before aborted. An attempt that received an error from
					// handleDeathOf and was then aborted by doConnect makes callers throw rather
					// than return false.
					if (attempt != null) {
						if (attempt.error != null) {
							log.debug("Current connection attempt has failed, throwing exception");
							throw new StatefulConnectionException("Connection attempt failed", attempt.error);
						} else if (attempt.aborted) {
							log.debug("Current connection attempt aborted, returning false");
							return false;
						}
					}

					// A pending disconnect wins over connect, even when this caller is already
					// waiting on an attempt.
					if (pendingDisconnectRequests > 0) {
						throw new StatefulConnectionException("Disconnect is being requested");
					} else {
						log.debug("Connect loop: attempt is ok and no disconnect requests");
					}

					log.debug("Connect loop: state in iteration is {}", state);
					switch (state) {
					case DESTROYED:
						log.debug("Connect loop: handler for DESTROYED state - throwing exception");
						throw new StatefulConnectionException("Connection has been destroyed");
					case CONNECTING:
						log.debug("Connect loop: handler for CONNECTING state");
						if (attempt != null) {
							// Adding the caller again on every wakeup is harmless because sponsors
							// is a set. The finally block removes it on exit.
							boolean sponsorAdded = attempt.sponsors.add(currentThread);
							if (sponsorAdded) {
								log.debug("CONNECTING: added thread [{}] to attempt sponsors", currentThread);
							} else {
								log.debug("CONNECTING: thread [{}] is already sponsoring attempt", currentThread);
							}

							if (resultHandler != null) {
								boolean handlerAdded = attempt.resultHandlers.add(resultHandler);
								if (handlerAdded) {
									log.debug("CONNECTING: added handler [{}] to attempt result handlers",
											resultHandler);
								} else {
									log.debug("CONNECTING: handler [{}] was already among attempt result handlers",
											resultHandler);
								}
							}

							// With waitMs 0 the caller leaves without waiting, and the
							// asynchronous mark keeps the attempt running even after every timed
							// waiter gives up.
							if (waitMs == 0) {
								log.debug("CONNECTING: no wait was requested");
								attempt.asynchronous = true;
								log.debug("CONNECTING: marked attempt as asynchronous, returning true");
								return true;
							} else {
								log.debug("CONNECTING: entering wait section");
								try {
									if (waitMs < 0) {
										log.debug("CONNECTING: waiting for server to connect (unbounded) at ts {}",
												sw.getTime());
										lock.wait();
									} else {
										// The remaining time is recomputed from the total budget
										// after each wakeup. For example, waitMs 3000 with a
										// wakeup at 2500 ms leaves 500.
										long remainingWaitMs = waitMs - sw.getTime();
										log.debug("CONNECTING: wait has timeout {} ms, remaining {} ms", waitMs,
												remainingWaitMs);
										if (remainingWaitMs <= 0) {
											log.debug("CONNECTING: timeout reached");
											boolean sponsorRemoved = attempt.sponsors.remove(currentThread);
											log.debug(
													"CONNECTING: removed thread [{}] from attempt sponsors (res {})",
													currentThread, sponsorRemoved);
											// The attempt is abandoned only if this was the last
											// waiter and no caller asked for a background attempt.
											// Example: two threads wait with 1000 ms and 5000 ms.
											// The first times out and leaves while the attempt
											// goes on; when the second also times out, the attempt
											// is abandoned.
											if (!attempt.asynchronous && attempt.sponsors.isEmpty()) {
												log.debug("CONNECTING: abandoning attempt as there are no sponsors");
												if (attempt.error == null) {
													attempt.error = new StatefulConnectionException(
															"Last connection sponsor timed out, abandoning attempt");
													log.debug("CONNECTING: posted attempt error on no sponsors");
												} else {
													// This shouldn't really
													// happen unless there's an
													// inconsistency somewhere
													log.warn(
															"CONNECTING: on no sponsors connection already has an error",
															attempt.error);
												}

												// Clearing the current attempt makes connectInternal
												// treat its later result as outdated. Moving to
												// DISCONNECTING makes the handler run cleanup once
												// doConnect returns.
												currentConnectionAttempt = null;
												state = ConnectionState.DISCONNECTING;
												log.debug("CONNECTING: set state to DISCONNECTING");
												setChanged();
												lock.notifyAll();
												log.debug("CONNECTING: throwing timeout exception");
												throw new StatefulConnectionTimeoutException(
														"Timeout while waiting for connection to connect, after "
																+ sw.getTime()
																+ " ms; connection attempt was abandoned");
											} else {
												log.debug("CONNECTING: attempt will continue as it has more sponsors or is asynchronous");
												log.debug("CONNECTING: throwing timeout exception");
												throw new StatefulConnectionTimeoutException(
														"Timeout while waiting for connection to connect, after "
																+ sw.getTime()
																+ " ms; connection attempt will continue");
											}
										}
										log.debug(
												"CONNECTING: waiting for server to connect ({} ms remaining) at ts {}",
												remainingWaitMs, sw.getTime());
										lock.wait(remainingWaitMs);
									}
									log.debug("CONNECTING: woke up from wait at ts {}", sw.getTime());
								} catch (InterruptedException ex) {
									if (interruptible) {
										log.debug("CONNECTING: interrupt received, rethrowing");
										throw ex;
									} else {
										log.warn("CONNECTING: interrupt received, but this method is not interruptible", ex);
									}
								}
							}
						} else {
							throw new ImplementationError(
									"Cannot wait connection that is not being attempted (this is a bug)");
						}
						break;
					case DISCONNECTING:
						log.debug("Connect loop: handler for DISCONNECTING state - throwing exception");
						throw new StatefulConnectionException("Connection is currently disconnecting");
					case CONNECTED:
						log.debug("Connect loop: handler for CONNECTED state");
						log.debug("Connect has connected after {} ms, returning true", sw.getTime());
						return true;
					// Starts a new attempt with this thread as its first sponsor and wakes the
					// handler. The next pass then takes the CONNECTING branch and waits there.
					case DISCONNECTED:
						log.debug("Connect loop: handler for DISCONNECTED state");
						if (attempt != null) {
							log.debug("DISCONNECTED: attempt [{}] already in progress, throwing exception", attempt);
							throw new ImplementationError(
									"Cannot request connection if attempt is already in progress (this is a bug)");
						}
						attempt = new ConnectionAttempt(attemptIdSequence.getAndIncrement());
						attempt.sponsors.add(currentThread);
						currentConnectionAttempt = attempt;
						log.debug("DISCONNECTED: created new attempt [{}] with original sponsor [{}]", attempt,
								currentThread);
						if (resultHandler != null) {
							attempt.resultHandlers.add(resultHandler);
							log.debug("DISCONNECTED: added result handler [{}] to current attempt", resultHandler);
						}
						state = ConnectionState.CONNECTING;
						log.debug("DISCONNECTED: set state to CONNECTING");
						setChanged();
						lock.notifyAll();
						log.debug("DISCONNECTED: continuing to next loop");
						break;
					default:
						throw new ImplementationError("Unsupported state (this is a bug)");
					}
				}
			} finally {
				log.debug("Exited connect loop, finally handler");
				// Runs on every exit, including timeouts and exceptions, so a caller that has left
				// never counts as a sponsor.
				if (attempt != null) {
					boolean sponsorRemoved = attempt.sponsors.remove(currentThread);
					if (sponsorRemoved) {
						log.debug("Purged sponsor [{}] from current attempt", currentThread);
					}
				}
			}
		}
	}

	@Override
	public void disconnect() {
		disconnect(-1);
	}

	@Override
	public void disconnect(long waitMs) {
		try {
			disconnect(waitMs != 0 ? waitMs : -1, false);
		} catch (InterruptedException ex) {
			throw new UnexpectedInterruptError(ex);
		}
	}

	@Override
	public void disconnectInterruptibly(long waitMs) throws InterruptedException {
		disconnect(waitMs != 0 ? waitMs : -1, true);
	}

	@Override
	public void disconnectLater() {
		try {
			disconnect(0, false);
		} catch (InterruptedException ex) {
			throw new UnexpectedInterruptError(ex);
		}
	}

	/**
	 * Counts itself in pendingDisconnectRequests for its whole run, which blocks concurrent
	 * connect calls. It moves CONNECTED or CONNECTING to DISCONNECTING, then waits for the
	 * handler's cleanup to reach DISCONNECTED. A waitMs of 0 returns as soon as DISCONNECTING is
	 * set, a negative one waits without bound, and a positive one throws a timeout while the
	 * cleanup keeps going.
	 */
	protected void disconnect(long waitMs, boolean interruptible) throws InterruptedException {
		StopWatch sw = new StopWatch();
		sw.start();
		log.debug("Disconnect invoked on thread [{}] with wait time {} ms, interruptible {}", Thread.currentThread(),
				waitMs, interruptible);

		synchronized (lock) {
			log.debug("Initial state is {}", state);
			// Already at rest, so it returns without touching the pending count.
			if (state == ConnectionState.DISCONNECTED) {
				log.debug("Connection is disconnected, exiting immediately");
				return;
			} else if (state == ConnectionState.DESTROYED) {
				log.debug("Connection is destroyed, exiting immediately");
				return;
			} else if (state == ConnectionState.NEW) {
				throw new IllegalStateException("Connection not started");
			} else {
				pendingDisconnectRequests++;
				log.debug("Increased pending disconnect request count to {}", pendingDisconnectRequests);
			}

			int iterationNumber = 0;
			try {
				while (true) {
					iterationNumber++;
					log.debug("Begin disconnect loop iteration number {}", iterationNumber);
					log.debug("Disconnect loop: state in iteration is {}", state);
					switch (state) {
					case DESTROYED:
						log.debug("Disconnect loop: handler for DESTORYED state");
						log.debug("Connection has disconnected after {} ms, returning", sw.getTime());
						return;
					// Marks the attempt aborted so its waiting callers return false, and
					// interrupts the handler so a blocking doConnect can stop. The attempt is no
					// longer current, so connectInternal ignores its result.
					case CONNECTING:
						log.debug("Disconnect loop: handler for CONNECTING state (aborting connect attempt)");
						if (currentConnectionAttempt != null) {
							log.debug("CONNECTING: current attempt is [{}]", currentConnectionAttempt);
							currentConnectionAttempt.aborted = true;
							currentConnectionAttempt = null;
							log.debug("CONNECTING: aborted and cleared the currrent attempt");
						} else {
							log.warn("CONNECTING: no current attempt (this is a bug)");
						}
						handler.interrupt();
						log.debug("CONNECTING: interrupted handler thread");
						state = ConnectionState.DISCONNECTING;
						log.debug("CONNECTING: set state to DISCONNECTING");
						setChanged();
						lock.notifyAll();
						log.debug("CONNECTING: continuing to next loop");
						break;
					case DISCONNECTING:
						log.debug("Disconnect loop: handler for DISCONNECTING state");
						if (waitMs == 0) {
							log.debug("DISCONNECTING: no wait was requested, returning");
							return;
						} else {
							log.debug("DISCONNECTING: entering wait section");
							try {
								if (waitMs < 0) {
									log.debug("DISCONNECTING: waiting for server to disconnect (unbounded) at ts {}",
											sw.getTime());
									lock.wait();
								} else {
									long remainingWaitMs = waitMs - sw.getTime();
									log.debug("DISCONNECTING: wait has timeout {} ms, remaining {} ms", waitMs,
											remainingWaitMs);
									if (remainingWaitMs <= 0) {
										log.debug("DISCONNECTING: timeout reached, throwing timeout exception");
										throw new StatefulConnectionTimeoutException(
												"Timeout while waiting for connection to disconnect, after "
														+ sw.getTime()
														+ " ms; disconnection attempt will continue");
									}
									log.debug(
											"DISCONNECTING: waiting for server to disconnect ({} ms remaining) at ts {}",
											remainingWaitMs, sw.getTime());
									lock.wait(remainingWaitMs);
								}
								log.debug("DISCONNECTING: woke up from wait at ts {}", sw.getTime());
							} catch (InterruptedException ex) {
								if (interruptible) {
									log.debug("DISCONNECTING: interrupt received, rethrowing");
									throw ex;
								} else {
									log.warn("DISCONNECTING: interrupt received, but this method is not interruptible", ex);
								}
							}
						}
						break;
					case CONNECTED:
						log.debug("Disconnect loop: handler for CONNECTED state");
						state = ConnectionState.DISCONNECTING;
						log.debug("CONNECTED: set state to DISCONNECTING");
						setChanged();
						lock.notifyAll();
						log.debug("CONNECTED: continuing to next loop");
						break;
					case DISCONNECTED:
						log.debug("Disconnect loop: handler for DISCONNECTED state");
						log.debug("Connection has disconnected after {} ms, returning", sw.getTime());
						return;
					default:
						throw new ImplementationError("Unsupported state (this is a bug)");
					}
				}
			} finally {
				log.debug("Exited disconnect loop, finally handler");
				// Decrements and calls notifyAll on every exit. reconnect waits for exactly this
				// before it connects.
				pendingDisconnectRequests--;
				lock.notifyAll();
				log.debug("Decreased pending disconnect request count to {}", pendingDisconnectRequests);
			}
		}
	}

	/**
	 * Disconnects until DISCONNECTED, then waits for all other pending disconnects to finish,
	 * because connect throws while any are pending. Finally it connects with no timeout. An
	 * interrupt during the wait is ignored. The nested calls re-enter the same monitor, and their
	 * waits release it fully, so other threads can progress.
	 */
	@Override
	public boolean reconnect() {
		synchronized (lock) {
			if (state == ConnectionState.NEW) {
				throw new IllegalStateException("Connection not started");
			}

			while (true) {
				if (state == ConnectionState.DESTROYED) {
					throw new IllegalStateException("Connection destroyed");
				}
				if (state == ConnectionState.DISCONNECTED) {
					if (pendingDisconnectRequests == 0) {
						return connect();
					} else {
						try {
							lock.wait();
						} catch (InterruptedException ex) {
							log.trace("Interrupted, but this method is not interruptible", ex);
						}
					}
				} else {
					disconnect();
				}
			}
		}
	}

	/**
	 * Runs doConnect on the handler thread without the lock and turns the outcome into a state: an
	 * exception means failure, false means abort, and true means CONNECTED. The outcome is applied
	 * only if the state is still CONNECTING and this attempt is still current. Otherwise a
	 * disconnect or abandonment has already moved on, and the result, including its result
	 * handlers, is dropped.
	 */
	private void connectInternal(ConnectionAttempt attempt) {
		if (log.isDebugEnabled()) {
			synchronized (lock) {
				log.debug("Starting connection procedure for attempt [{}]", attempt);
			}
		}

		Exception error = null;
		boolean result = false;
		try {
			log.debug("Entering doConnect");
			result = doConnect();
			log.debug("Normally exited doConnect with result {}", result);
		} catch (Exception ex) {
			log.error("Exited doConnect with exception", ex);
			error = ex;
		} finally {
			log.debug("Analyzing procedure result");
			// A thrown exception also leaves result false, so the error branches below are tested
			// before the abort branches.
			boolean aborted = !result;
			if (log.isDebugEnabled()) {
				if (error != null) {
					log.debug("Connection procedure ended with error");
				} else if (aborted) {
					log.debug("Connection procedure was aborted");
				} else {
					log.debug("Connection procedure succeeded");
				}
			}

			List<ConnectionAttemptResultHandler> resultHandlers = null;
			log.debug("Proceeding to update state after connection procedure");
			synchronized (lock) {
				log.debug("CONNPROCEDURE: state after procedure is {} and current attempt is [{}]", state,
						currentConnectionAttempt);
				if (state == ConnectionState.CONNECTING && attempt == currentConnectionAttempt) {
					log.debug("CONNPROCEDURE: still connecting and attempt is valid");
					if (error != null) {
						log.debug("CONNPROCEDURE: updating state for error result (connection attempt failed)");

						// An error already posted by handleDeathOf is kept as the reported cause.
						// If a part death posted cause A and the interrupted doConnect then throws
						// B, the handlers receive A.
						if (attempt.error == null) {
							attempt.error = error;
							log.debug("CONNPROCEDURE: posted currently received error to attempt");
						} else if (attempt.error != error) {
							// This shouldn't really happen unless there's an inconsistency somewhere
							log.warn("CONNPROCEDURE: attempt already has an error (likely primary cause, keeping the original)",
									attempt.error);
							error = attempt.error;
						}

						state = ConnectionState.DISCONNECTING;
						log.debug("CONNPROCEDURE: set state to DISCONNECTING");
						setChanged();
					} else if (aborted) {
						log.debug("CONNPROCEDURE: updating state for abort result");
						attempt.aborted = true;
						log.debug("CONNPROCEDURE: posted abort to attempt");
						state = ConnectionState.DISCONNECTING;
						log.debug("CONNPROCEDURE: set state to DISCONNECTING");
						// handleDeathOf may post a cause and interrupt doConnect, which then
						// returns false. That posted cause becomes the error, so the handlers get
						// onError rather than onAbort.
						if (error == null && currentConnectionAttempt.error != null) {
							// Maybe this is still a primary cause (i.e. an error has occurred notified by
							// posting to connection attempt's aborting properties).
							log.debug("CONNPROCEDURE: null error, but attempt contains error. Keeping error from attempt.");
							error = currentConnectionAttempt.error;
						}
						setChanged();
					} else {
						// Connection attempt procedure was all ok
						log.debug("CONNPROCEDURE: updating state for ok result");
						state = ConnectionState.CONNECTED;
						log.debug("CONNPROCEDURE: set state to CONNECTED");
						// A fresh connection is stable and clears any leftover expectDeath flag.
						stable = true;
						deathExpected = false;
						setChanged();
						log.info("Connection to [{}] has been connected", getConnectionTarget());
					}

					// Handlers are copied under the lock and run after it is released, in
					// registration order. An exception from one handler is logged, and the rest
					// still run.
					resultHandlers = new ArrayList<>(attempt.resultHandlers);
					log.debug("CONNPROCEDURE: captured {} result handlers", resultHandlers.size());
					currentConnectionAttempt = null;
					log.debug("CONNPROCEDURE: cleared current connection attempt");

					// Wakes connect and waitFinalState callers and the notifier. The handler
					// itself loops back and may find DISCONNECTING to clean up.
					lock.notifyAll();
				} else {
					log.debug("CONNPROCEDURE: connection is no longer connecting and/or attempt is outdated");
				}
			}
			log.debug("State updated after connection procedure");

			if (resultHandlers != null) {
				for (ConnectionAttemptResultHandler resultHandler : resultHandlers) {
					try {
						if (error != null) {
							log.debug("Executing error handler of result handler [{}]", resultHandler);
							resultHandler.onError(error);
						} else if (aborted) {
							log.debug("Executing abort handler of result handler [{}]", resultHandler);
							resultHandler.onAbort();
						} else {
							log.debug("Executing success handler of result handler [{}]", resultHandler);
							resultHandler.onSuccess();
						}
						log.debug("Result hanlder completed ok");
					} catch (Exception ex) {
						log.error("Connection result handler threw exception", ex);
					}
				}
			}
		}
	}

	/**
	 * Runs doCleanup on the handler thread without the lock. Whatever doCleanup does, including
	 * throwing, the state ends as DISCONNECTED and stable is cleared, which releases disconnect
	 * and waitFinalState callers.
	 */
	private void disconnectInternal() {
		try {
			log.debug("Starting cleanup (disconnection) procedure");
			log.debug("Entering doCleanup");
			doCleanup();
			log.debug("Exited doCleanup");
		} catch (Exception ex) {
			log.warn("Error during connection cleanup", ex);
		} finally {
			log.debug("Finalizing procedure");
			synchronized (lock) {
				state = ConnectionState.DISCONNECTED;
				log.debug("DISCONNPROCEDURE: set state to DISCONNECTED");
				invalidate();
				setChanged();
				lock.notifyAll();
				log.info("Connection to [{}] has been disconnected", getConnectionTarget());
			}
		}
	}

	/**
	 * Called when a part of the connection fails, and it always clears stable. While CONNECTING it
	 * posts the cause as the attempt error unless one already exists, then interrupts the handler
	 * so connectInternal ends the attempt. While CONNECTED it moves to DISCONNECTING so the
	 * handler cleans up. Settled and disconnecting states need nothing more. deathExpected only
	 * lowers the log level.
	 */
	@Override
	public void handleDeathOf(Object connectionPart, Exception cause) {
		synchronized (lock) {
			if (!deathExpected) {
				log.error("Connection part [" + connectionPart + "] became unstable", cause);
			} else {
				log.info("Connection part [" + connectionPart + "] became unstable as expected");
			}

			invalidate();

			switch (state) {
			case DESTROYED:
			case DISCONNECTING:
			case DISCONNECTED:
				log.debug("No further action since server is already disconnecting or disconnected. part: {}",
						connectionPart);
				break;
			case CONNECTING:
				log.debug("Iterrupting current connection attempt");
				if (currentConnectionAttempt.error == null) {
					currentConnectionAttempt.error = cause;
				}
				handler.interrupt();
				log.debug("Interrupted handler thread");
				lock.notifyAll();
				break;
			case CONNECTED:
				log.debug("Switching connection to disconnecting state");
				state = ConnectionState.DISCONNECTING;
				setChanged();
				lock.notifyAll();
				break;
			case NEW:
				throw new IllegalStateException("Connection not started");
			default:
				throw new UnsupportedOperationException("Unsupported state");
			}
		}
	}

	/**
	 * Runs the task while holding the lock, so the state cannot change until the task returns.
	 * Every other method that takes the lock, including the handler's state updates, is blocked
	 * meanwhile. If the state differs, it throws StatefulConnectionException without running the
	 * task.
	 */
	protected final void runInState(ConnectionState requiredState, Runnable task) {
		synchronized (lock) {
			if (state != requiredState) {
				throw new StatefulConnectionException("Connection is not in required state " + requiredState);
			}

			task.run();
		}
	}

	protected final <V> V runInState(ConnectionState requiredState, Callable<V> task) throws Exception {
		synchronized (lock) {
			if (state != requiredState) {
				throw new StatefulConnectionException("Connection is not in required state " + requiredState);
			}

			return task.call();
		}
	}

	/**
	 * Same locking as runInState, but accepts either CONNECTED or CONNECTING, so tasks can run
	 * while doConnect is still in progress.
	 */
	protected final void runDirtyTask(Runnable task) {
		synchronized (lock) {
			if (state != ConnectionState.CONNECTED && state != ConnectionState.CONNECTING) {
				throw new StatefulConnectionException("Connection is closed or closing");
			}

			task.run();
		}
	}

	protected final <V> V runDirtyTask(Callable<V> task) throws Exception {
		synchronized (lock) {
			if (state != ConnectionState.CONNECTED && state != ConnectionState.CONNECTING) {
				throw new StatefulConnectionException("Connection is closed or closing");
			}

			return task.call();
		}
	}

	/**
	 * Used in the thread names built by start and in log messages, so it must be answerable by the
	 * time start is called.
	 */
	protected abstract Object getConnectionTarget();

	/**
	 * Called on the handler thread without the lock. Return true once connected or false to abort;
	 * a thrown exception fails the attempt. disconnect or handleDeathOf may interrupt it.
	 */
	protected abstract boolean doConnect() throws InterruptedException, IOException;

	/**
	 * Called on the handler thread without the lock each time the state reaches DISCONNECTING.
	 * Exceptions are logged, and the state still becomes DISCONNECTED.
	 */
	protected abstract void doCleanup();
}
