/*
 * Keeps a local media library and the server's copy in step by running one background thread that
 * either sends or receives. Library listener events bump a version counter under lock and wake
 * that thread. The thread waits out a short delay and a two-second spacing since the last send. It
 * then either marshals a snapshot taken on the serial access queue and sends it, or fetches the
 * server XML and applies it on the queue if no local change happened meanwhile. Call initialize to
 * start the thread and listener; destroy stops both and can do one final send.
 */
package com.ixvitix.api.server.media;

import com.ixvitix.api.concurrent.serial.SerialAccessQueue;
import com.ixvitix.api.model.media.MediaLibrary;
import com.ixvitix.api.model.media.TransferMedia;
import com.ixvitix.api.model.media.event.MediaCollectionEvent;
import com.ixvitix.api.model.media.event.MediaLibraryEvent;
import com.ixvitix.api.model.media.event.MediaLibraryEventBroker;
import com.ixvitix.api.model.media.event.MediaLibraryListener;
import com.ixvitix.api.model.media.event.MediaLibraryListenerAdapter;
import com.ixvitix.api.model.media.event.MediaReleaseEvent;
import com.ixvitix.api.model.media.event.MediaSlotEvent;
import com.ixvitix.api.model.media.impl.DefaultMediaLibrary;
import com.ixvitix.api.server.common.WaitableFlag;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.encoding.EncodingTaskPayload;
import com.ixvitix.api.server.version.ClientInfo;
import com.ixvitix.api.task.Task;
import com.ixvitix.api.task.manager.TaskManager;
import com.ixvitix.api.util.ApiUtils;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles sending and receiving medias at a server.
 */
public class MediaSynchronizer {

	private static final Logger log = LoggerFactory.getLogger(MediaSynchronizer.class);

	/**
	 * Guards versions, lastSentVersions, the thread handle, both working flags and
	 * receivePointVersions, and is the monitor the synchronizer thread waits on and that notifyAll
	 * wakes.
	 */
	private final Object lock = new Object();
	
	/**
	 * Serializes marshal-and-send, so a send from the thread, a public sendMediaFileToServer call
	 * and the final send in destroy never overlap.
	 */
	private final Object sequentialLock = new Object();

	private final MediaLibraryListener mlListener;

	private final MediaLibrary mediaLibrary;

	private final ServerConnection connection;

	private final SerialAccessQueue serialAccessQueue;

	private final MediaLibraryXmlMarshaller mediaLibraryXmlSerializer;
	private final MediaLibraryXmlUnmarshaller mediaLibraryXmlDeserializer;

	/**
	 * Live version counters; every read and write here happens while holding lock.
	 */
	private final MediaLibraryVersions versions = new MediaLibraryVersions();
	/**
	 * Copy of the versions captured at the last send passed to markSending; the thread reads it
	 * before a receive and clears it after each receive attempt.
	 */
	private MediaLibraryVersions lastSentVersions;
	/**
	 * Raised each time maybeReceiveFromServer gets past receiveFromServerNow without an exception.
	 */
	private final WaitableFlag firstPullDoneFlag = new WaitableFlag();

	/**
	 * Identity of the thread that owns the loop; nulling it in destroy makes the running loop exit
	 * at its next check.
	 */
	private Thread currentSynchronizerThread;
	/**
	 * True while the thread is sending or receiving; passed to versions.incrementVersion for each
	 * counted change.
	 */
	private boolean synchronizerWorking;
	/**
	 * True while a received library is copied into the local one, so the change events this raises
	 * are not counted as local edits.
	 */
	private boolean synchronizerApplyingReceived;
	/**
	 * Snapshot of versions taken when a receive starts; non-null only while receiveFromServerNow
	 * runs, and the apply step compares against it.
	 */
	private MediaLibraryVersions receivePointVersions;

	/**
	 * Volatile because the synchronizer thread reads it while other threads set it without taking
	 * lock.
	 */
	private volatile boolean autoUpdateDefaultMedias;

	private class SynchronizerRunnable implements Runnable {
		
		@Override
		public void run() {
			log.info("Media synchronizer thread {} starting", Thread.currentThread().getId());
			// Marks everything as sent and sets a receive pending, so the first pass pulls the
			// server library and any unsent local changes are dropped.
			requestCleanReceiveFromServer();
			// Reused every pass; waitUnsynchronizedChanges overwrites it with a consistent copy of
			// versions.
			MediaLibraryVersions changedVersions = new MediaLibraryVersions();
			while (true) {

				synchronized (lock) {
					// destroy nulls the field before interrupting, so this check is what actually
					// ends the loop.
					if (currentSynchronizerThread != Thread.currentThread()) {
						break;
					}
				}

				try {
					// The 250 ms minimum delay batches bursts of edits into one send.
					waitUnsynchronizedChanges(changedVersions, 250);
				}
				catch (InterruptedException ex)
				{
					log.trace("Interrupted", ex);
					// An interrupt goes back to the identity check above rather than straight out,
					// so a stray interrupt does not stop a thread that is still current.
					continue;
				}

				if (log.isDebugEnabled()) {
					log.debug(
							"Media synchronizer woke up with version {} last sent {} receive {}",
							changedVersions.getVersion(),
							changedVersions.getLastSentVersion(),
							changedVersions.isReceivePending()
					);
				}

				setSynchronizerWorking(true);
				try {
					// Sending wins over receiving whenever the local version is ahead of the last
					// sent one.
					if (changedVersions.getVersion() > changedVersions.getLastSentVersion()) {
						log.debug("Media synchronizer will send");
						MediaLibraryVersions sentVersions;
						try {
							sentVersions = doSendMediaFileToServer(autoUpdateDefaultMedias);
						} catch (Exception ex) {
							log.error("Failed to send media file to server", ex);
							// lastSentVersion is not advanced on failure, so the same changes stay
							// pending; the finally block still clears synchronizerWorking.
							continue;
						}
						// Null means the snapshot was interrupted or marshalling produced no XML;
						// nothing is marked as sent.
						if (sentVersions == null) {
							continue;
						}
						log.debug("Media synchronizer sent");
						markSending(sentVersions);
					} else if (changedVersions.isReceivePending()) {
						log.debug("Media synchronizer will receive");

						MediaLibraryVersions currentLastSentVersions = null;
						// Copied under lock so maybeReceiveFromServer compares against a snapshot
						// that cannot change during the receive.
						synchronized (lock) {
							if (lastSentVersions != null) {
								currentLastSentVersions = new MediaLibraryVersions();
								currentLastSentVersions.copyFrom(lastSentVersions);
							}
						}

						boolean received;
						try {
							received = maybeReceiveFromServer(currentLastSentVersions);
						} catch (Exception ex) {
							log.error("Failed to receive media file from server", ex);
							continue;
						}

						if (received) {
							log.debug("Media synchronizer received");
						} else {
							log.debug("Media synchronizer discarded receive");
						}

						synchronized (lock) {
							// Cleared after every receive attempt so a later receive is not
							// rejected against an old send.
							lastSentVersions = null;
						}
					}
				} finally {
					setSynchronizerWorking(false);
				}
			}
			log.info("Media synchronizer thread {} finishing", Thread.currentThread().getId());
		}
		
	};
	
	private final SynchronizerRunnable synchronizerRunnable = new SynchronizerRunnable();

	/**
	 * Parametrized constructor.
	 * @param mediaLibrary local media library
	 * @param connection server connection
	 * @param serialAccessQueue access queue
	 */
	public MediaSynchronizer(final MediaLibrary mediaLibrary, final ServerConnection connection,
							 final SerialAccessQueue serialAccessQueue) {
		this.connection = connection;
		this.mediaLibrary = mediaLibrary;
		this.serialAccessQueue = serialAccessQueue;

		String clientId = connection.getClientId();
		ClientInfo clientInfo = connection.getClientInfo();
		// The XML writer is built once with the client's implementation version string and client
		// id.
		mediaLibraryXmlSerializer = new MediaLibraryXmlMarshaller(
				clientInfo.getClientImplementationVersion().getVersionString(),
				clientId
		);

		mediaLibraryXmlDeserializer = new MediaLibraryXmlUnmarshaller();
		mlListener = new MediaLibraryListenerAdapter() {

			public void slotChange(MediaSlotEvent ev) {
				// Slot events count as changes except media modifications of the "takeMedia"
				// property.
				if (!ev.isMediaModification() || !"takeMedia".equals(ev.getPropertyChangeEvent().getPropertyName())) {
					incrementVersion();
				}
			}

			public void collectionChange(MediaCollectionEvent ev) {
				incrementVersion();
			}

			public void libraryChange(MediaLibraryEvent ev) {
				incrementVersion();
			}

			// Cancels every task tied to the released media, except that for a TransferMedia whose
			// encoding type needs encoding, tasks carrying an EncodingTaskPayload are kept.
			// Example: such a media with one encoding task and one other task has only the other
			// task cancelled.
			public void mediaRelease(MediaReleaseEvent ev) {

				boolean sequenceWithEncoding = false;
				if (ev.getMedia() instanceof TransferMedia) {
					TransferMedia media = (TransferMedia)ev.getMedia();
					if (media != null) {
						if (media.getEncodingType() != null && media.getEncodingType().isEncodingNeeded()) {
							sequenceWithEncoding = true;
						}
					}
				}

				TaskManager taskManager = MediaSynchronizer.this.connection.getTaskManager();
				Task<?>[] tasks = taskManager.getAssociatedTaskListSnapshot(ev.getMedia());
				for (Task<?> task : tasks) {

					boolean skip = false;
					// need to find out if this media was in the middle of updating a sequence
					if (sequenceWithEncoding && task.getPayload() instanceof EncodingTaskPayload) {
						skip = true;
						log.debug("Won't cancel sequence task with EncodingTaskPayload");
					}

					if (!skip) {
						task.cancel(true);
					}
				}
			}

		};
	}

	/**
	 * Initialize.
	 */
	public void initialize() {

		synchronized (lock) {
			// A second call finds the thread already set and starts no new one.
			if (currentSynchronizerThread == null) {
				log.info("Media synchronizer starting");
				currentSynchronizerThread = new Thread(
						synchronizerRunnable,
						"MediaSynchronizer"
				);
				currentSynchronizerThread.start();
				log.info("Media synchronizer running on thread {}", currentSynchronizerThread.getId());
			}
		}

		MediaLibraryEventBroker eventBroker = mediaLibrary.getEventBroker();
		if (eventBroker != null) {
			// Without an event broker no change is ever counted, so only explicit send and receive
			// calls move data.
			eventBroker.addMediaLibraryListener(mlListener);
		} else {
			log.warn("Media library has no event broker - there will be no automatic synchronization!");
		}

	}

	/**
	 * Destroy.
	 */
	public void destroy(boolean stable) {

		MediaLibraryEventBroker eventBroker = mediaLibrary.getEventBroker();
		if (eventBroker != null) {
			// Removed first so no more versions are counted while the thread is stopped.
			eventBroker.removeMediaLibraryListener(mlListener);
		}

		Thread threadToStop;

		synchronized (lock) {
			threadToStop = currentSynchronizerThread;
			currentSynchronizerThread = null;
		}

		if (threadToStop != null) {
			log.info("Telling media synchronizer {} to stop", threadToStop.getId());
			// The interrupt wakes the thread from lock.wait; uninterruptibleJoin then blocks until
			// it has finished, even if the caller is interrupted.
			threadToStop.interrupt();
			ApiUtils.uninterruptibleJoin(threadToStop);
		}

		// With stable set, a final send runs on the caller's thread, using the live library and
		// live versions rather than a queued snapshot.
		if (stable) {

			boolean needLastSend = false;
			synchronized (lock) {
				// Sends only when changes are unsynchronized and no receive is pending; a pending
				// receive means the server copy is meant to win.
				if (!versions.isSynchronized() && !versions.isReceivePending()) {
					needLastSend = true;
				}
			}
			if (needLastSend) {
				try {

					synchronized (sequentialLock) {
						doSendMediaFileToServerMarshallAndSend(
								autoUpdateDefaultMedias,
								mediaLibrary,
								versions);
					}

				} catch (Exception ex) {
					// Any failure is logged with its message only and not rethrown.
					log.error("Unable do last send of MediaLibrary to server, due: " + ex.getMessage());
				}
			}

		}

	}

	/**
	 * Whether auto-update default medias is set.
	 */
	public boolean isAutoUpdateDefaultMedias() {
		return autoUpdateDefaultMedias;
	}

	public void setAutoUpdateDefaultMedias(final boolean autoUpdateDefaultMedias) {
		this.autoUpdateDefaultMedias = autoUpdateDefaultMedias;
	}

	private void setSynchronizerWorking(boolean synchronizerWorking) {
		synchronized (lock) {
			this.synchronizerWorking = synchronizerWorking;
		}
	}

	private void incrementVersion() {
		/*
		changes made while applying a received library are not counted as local changes
		 */
		synchronized (lock) {
			if (!synchronizerApplyingReceived)
			{
				versions.incrementVersion(synchronizerWorking);
				log.debug("Media version increased to {}", versions.getVersion());
				// Wakes the synchronizer from its indefinite wait or restarts its delay
				// measurement.
				lock.notifyAll();
			}
		}
	}

	private boolean maybeReceiveFromServer(MediaLibraryVersions lastSendState) {

		log.debug("Entering maybe receive from server");

		synchronized (lock) {

			// Cleared first so a receive request arriving during the network call raises a fresh
			// pending flag.
			versions.setReceivePending(false);

			if (versions.getVersion() > versions.getLastSentVersion()) {
				// we have local changes to the media lib, sending has priority
				log.debug("Rejecting receive because there was a send pending");
				return false;
			}

			// Rejects the receive if edits happened after the last send. Example: send captured
			// version 7 and current version is 9, so the server copy would be stale and is
			// dropped.
			if (lastSendState != null
					&& lastSendState.getVersion() != versions.getVersion()) {
				// sending state of the media lib to the server happened and there were
				// more changes after that - drop the receive request
				log.debug("Rejecting receive because there were new changes");
				return false;
			}

			receivePointVersions = new MediaLibraryVersions();
			receivePointVersions.copyFrom(versions);
		}

		try {
			// Runs outside lock because it blocks on the network; receivePointVersions is always
			// reset afterwards.
			receiveFromServerNow();
		} finally {
			synchronized (lock) {
				receivePointVersions = null;
			}
		}

		// Raised even when receiveFromServerNow logged a parse failure or skipped applying and
		// returned normally.
		firstPullDoneFlag.raise();
		return true;
	}

	/**
	 * Requests receive from server without worrying about any changes. Local changes not yet sent will be lost.
	 */
	public void requestCleanReceiveFromServer() {
		synchronized (lock) {

			// we pretend we just sent everything
			versions.setLastSentVersion(versions.getVersion());
			// Resetting the timestamp also restarts the two-second send spacing.
			versions.setLastSentTimestamp(System.currentTimeMillis());

			versions.setReceivePending(true);
			lock.notifyAll();
		}
	}

	/**
	 * Requests receive from server; receiving is done in the synchronizer thread.
	 */
	public void requestReceiveFromServer() {
		synchronized (lock) {

			// Only notifies when the flag actually changes; repeated requests collapse into one.
			if (!versions.isReceivePending()) {
				versions.setReceivePending(true);
				lock.notifyAll();
			}

		}
	}

	/**
	 * Check if the first pull was done.
	 */
	public boolean isFirstPullDone() {
		return firstPullDoneFlag.isRaised();
	}

	/**
	 * Wait until first pull is done.
	 */
	public boolean waitFirstPullDone(long waitMs) {
		return firstPullDoneFlag.waitFlagUp(waitMs);
	}

	/**
	 * Blocks, holding lock except inside wait, until there is work. A receive with no unsent edits
	 * returns at once. Otherwise it waits max(delayWaitMs, 2000 minus ms since last send) and
	 * repeats while new versions arrive, capped at 10 s. Example: delay 250, last send 500 ms ago:
	 * wait 1500 ms; if the version is unchanged, return.
	 */
	private void waitUnsynchronizedChanges(MediaLibraryVersions theirCopy, long delayWaitMs) throws InterruptedException {

		synchronized (lock) {

			boolean delayDone = false;

			while (true) {

				if (versions.isSynchronized()) {
					log.debug("There are no unsynchronized changes, will wait for some");
					// No timeout: only notifyAll or an interrupt wakes this, and
					// InterruptedException propagates to the caller.
					lock.wait();
					// After waking, the delay starts over from scratch.
					delayDone = false;
				} else {

					if (!delayDone) {

						// this is the beginning of delay

						if (versions.isReceivePending()
								&& versions.getVersion() == versions.getLastSentVersion()) {

							// receive pending - cut through the delay
							// (but only if not sending, otherwise prefer sending)
							log.debug("Request to receive detected, no request to send, exiting wait");
							break;
						}
						else
						{
							log.debug("Need to send detected, but will delay for {} ms", delayWaitMs);

							long delayStart = System.currentTimeMillis();

							while (true) {

								if (delayDone) {
									break;
								}

								if (versions.isSynchronized()) {
									// Leaving here with delayDone false sends the outer loop back
									// to the indefinite wait.
									break;
								}

								// don't send changes too frequently. send once
								// every two seconds if changes are detected

								long now = System.currentTimeMillis();

								long lastSentTimestamp = versions.getLastSentTimestamp();
								// A negative timestamp yields -1, which makes the spacing term 0,
								// so only delayWaitMs applies.
								long fromLastSendMs = lastSentTimestamp >= 0 ? Math.max(0, now - lastSentTimestamp) : -1;
								long lastSendWaitMs = fromLastSendMs >= 0 ? Math.max(0, 2000 - fromLastSendMs) : 0;
								long finalWaitMs = lastSendWaitMs;
								if (delayWaitMs >= 0) {
									finalWaitMs = Math.max(finalWaitMs, delayWaitMs);
								}

								// Reached only when delayWaitMs is negative and two seconds have
								// passed since the last send.
								if (finalWaitMs <= 0) {
									log.debug("No need to delay, exiting wait");
									delayDone = true;
									break;
								} else {

									long delayTotalMs = now - delayStart;
									// Measured from delayStart, so a steady stream of edits still
									// reaches a send within about 10 s.
									if (delayTotalMs >= 10000) {
										log.debug("In delay for 10s or more, exiting wait");
										delayDone = true;
										break;
									} else {
										log.debug("Will delay for {} ms", finalWaitMs);
										long waitPoint = versions.getVersion();
										lock.wait(finalWaitMs);
										// An unchanged version ends the delay even if the wake
										// came from a receive request.
										if (versions.getVersion() == waitPoint) {
											log.debug("No more changes during delay wait, exiting wait");
											delayDone = true;
											break;
										} else {
											log.debug("Got more changes");
										}
									}

								}

							}

						}

					}
					else
					{
						break;
					}

				}

			}

			// Copied under lock so the caller acts on one consistent set of counters.
			theirCopy.copyFrom(versions);

		}

	}

	private void markSending(MediaLibraryVersions sentVersions) {

		long sentVersion = sentVersions.getVersion();

		synchronized (lock) {

			// The thrown exception is not caught by the synchronizer loop.
			if (sentVersion > versions.getVersion()) {
				throw new IllegalArgumentException("Sent version larger than current");
			}

			// Only moves forward: with lastSent 5, an overlapping send of version 4 leaves it at
			// 5.
			if (sentVersion > versions.getLastSentVersion()) {
				versions.setLastSentVersion(sentVersion);
				versions.setLastSentTimestamp(System.currentTimeMillis());
				log.debug("Media state was sent at version {}", sentVersion);
			}

			// A completed send supersedes any pending receive.
			versions.setReceivePending(false);

			lastSentVersions = sentVersions;
		}

	}

	public void sendMediaFileToServer() {
		sendMediaFileToServer(autoUpdateDefaultMedias);
	}
	
	/**
	 * @param asDefaultMedias whether to send Media as default Medias 
	 */
	public void sendMediaFileToServer(final boolean asDefaultMedias) {
		MediaLibraryVersions sentVersions = doSendMediaFileToServer(asDefaultMedias);
		if (sentVersions != null) {
			markSending(sentVersions);
		}
	}

	protected MediaLibraryVersions doSendMediaFileToServer(final boolean asDefaultMedias) {

		synchronized(sequentialLock) {
			return doSendMediaFileToServerInternal(asDefaultMedias);
		}

	}
	
	private MediaLibraryVersions doSendMediaFileToServerInternal(final boolean asDefaultMedias) {
		
		StopWatch sw = new StopWatch();
		
		sw.start();
		
		final MediaLibrary currentLibrary = new DefaultMediaLibrary();

		Callable<MediaLibraryVersions> getMediaCallable;

		// Copying the library and capturing versions in one queued task ties the XML to the
		// version read right after the copy.
		getMediaCallable = () -> {
			currentLibrary.copyFrom(mediaLibrary);
			MediaLibraryVersions versionsCloned = new MediaLibraryVersions();
			synchronized (lock) {
				versionsCloned.copyFrom(versions);
			}
			return versionsCloned;
		};

		final MediaLibraryVersions currentVersions;
		try {
			currentVersions = serialAccessQueue.invokeAndWaitQuietInterruptibly(getMediaCallable);
		} catch (InterruptedException ex) {
			log.trace("Interrupted", ex);
			// Restores the interrupt flag, so the synchronizer's next lock.wait throws at once and
			// the loop re-checks its identity.
			Thread.currentThread().interrupt();
			log.warn("Sending media interrupted (synchronizer is closing), media will not be sent");
			return null;
		}

		// Marshalling and the network call run on the snapshot, outside the serial queue.
		String mediaXml = doSendMediaFileToServerMarshallAndSend(asDefaultMedias, currentLibrary, currentVersions);
		if (mediaXml == null) {
			return null;
		}
		
		sw.stop();		
		
		log.debug("Exit sendMediaFileToServer() after {} ms", sw.getTime());
		
		return currentVersions;
	}

	private String doSendMediaFileToServerMarshallAndSend(
			final boolean asDefaultMedias,
			final MediaLibrary mediaLibrary,
			final MediaLibraryVersions versions) {

		// The version number is written into the XML as a decimal string. A null return only means
		// the marshaller produced nothing; connection exceptions propagate to the caller.
		final String mediaXml = mediaLibraryXmlSerializer.marshallToString(mediaLibrary, Long.toString(versions.getVersion()));
		if (mediaXml == null) {
			log.error("Failed to write XML to string");
			return null;
		}
		
		log.debug("Sending media XML to server");

		connection.getMediaManager().sendMediaXml(mediaXml, asDefaultMedias);

		return mediaXml;
	}

	private void receiveFromServerNow() {
		log.debug("Enter receiveFromServerNow()");
		StopWatch sw = new StopWatch();
		sw.start();

		String mediaXml = connection.getMediaManager().receiveMediaXml();
		log.debug("Received media XML from server");

		final MediaLibrary newLibrary;
		try {
			// A parse failure is logged and the method returns normally, so the caller still
			// reports the receive as done.
			newLibrary = mediaLibraryXmlDeserializer.unmarshallFromString(mediaXml);
			log.debug("Media synchronizer received media list from server");
		} catch (Exception e) {
			log.error("Exception while receiving medias from server" , e);
			return;
		}

		final String finalMediaXml = mediaXml;

		Runnable applyMediaRunnable = () -> {
			synchronized (lock) {

				if (receivePointVersions == null) {
					log.error("Will not apply received library - no receive point versions (THIS IS A BUG)");
					return;
				}

				// Any local change since the receive began wins, and the server copy is dropped.
				if (receivePointVersions.getVersion() != versions.getVersion()) {
					log.warn("Will not apply received library - version increased in the meantime");
					return;
				}

				// lock is held for the whole apply, so change events raised on this thread are
				// ignored, and events from other threads wait and are counted afterwards.
				synchronizerApplyingReceived = true;

				try {
					mediaLibrary.copyFrom(newLibrary);
					mediaLibrary.purgeUnusedMedia();
					mediaLibrary.receivedLibraryApplied();
				} catch (RuntimeException ex) {
					log.warn("Failed to apply media xml [" + finalMediaXml + "]", ex);
					// Logged with the full XML, then rethrown; finally always clears the flag.
					throw ex;
				} finally {
					synchronizerApplyingReceived = false;
				}

				log.debug("Applied received library");
			}
		};

		try {
			serialAccessQueue.invokeAndWaitQuietInterruptibly(applyMediaRunnable);
		} catch (InterruptedException ex) {
			log.trace("Interrupted", ex);
			Thread.currentThread().interrupt();
			log.warn("Sending media interrupted (synchronizer is closing), media will not be applied");
			return;
		}

		sw.stop();
		log.debug("Exit receiveFromServerNow() after {} ms", sw.getTime());
	}

}
