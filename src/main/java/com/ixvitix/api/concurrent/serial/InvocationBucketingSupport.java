/*
 * Batches runnables into one queued task. The first submit after a flush creates a bucket and
 * queues it, and later submits only append to it. When the queue runs the bucket, it takes the
 * members under the lock and runs them in submission order.
 */
package com.ixvitix.api.concurrent.serial;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvocationBucketingSupport {

    private static final Logger log = LoggerFactory.getLogger(InvocationBucketingSupport.class);

	private final class Bucket implements Runnable {

		private final List<Runnable> members;

		private Bucket(List<Runnable> members) {
			this.members = members;
		}
		@Override
		public void run() {
			List<Runnable> flushedMembers;
			// Copying and resetting under the lock means a submit racing this flush either joins
			// this batch or starts a new bucket.
			synchronized (lock){
				flushedMembers = new ArrayList<>(members);
				members.clear();
				lastBucket = currentBucket;
				currentBucket = null;
			}
			log.debug("Flushing bucket of {} runnables", flushedMembers.size());
			for (Runnable runnable : flushedMembers) {
				runnable.run();
			}
		}
	}

	public InvocationBucketingSupport(SerialAccessQueue queue) {
		this.queue = queue;
	}

	public void submit(Runnable runnable) {
		synchronized (lock){
			if (currentBucket != null) {
				currentBucket.members.add(runnable);
			} else {
				// The last flushed bucket's list, already cleared, is reused as storage instead of
				// allocating another.
				currentBucket = new Bucket(lastBucket != null ? lastBucket.members : new ArrayList<>(INITIAL_BUCKET_SIZE));
				currentBucket.members.add(runnable);
				queue.invokeLater(currentBucket);
			}
		}
	}

	private final Object lock = new Object();

	private Bucket lastBucket;
	private Bucket currentBucket;

	private final SerialAccessQueue queue;

	private static final int INITIAL_BUCKET_SIZE = 32;
}
