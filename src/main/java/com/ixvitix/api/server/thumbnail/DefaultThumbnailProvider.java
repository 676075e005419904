/*
 * Serves thumbnail images for media files from an in-memory cache, then from local disk, and
 * otherwise queues a job for a daemon downloader thread that fetches the large thumbnail over FTP
 * and, when a smaller size was asked for, rescales it to PNG. getThumbnail returns null for queued
 * work; the downloader later loads the file into the shared cache and notifies registered
 * listeners on its own thread. The downloader reference is guarded by lock, and the thread keeps
 * running only while it is still the stored downloader, so stop clears that reference before
 * interrupting and joining it. Failed jobs are parked in an expiring cache and requeued when the
 * server sends a matching FILE_CREATED message. initialize starts the thread and attaches it as a
 * message handler; destroy detaches and stops it.
 */
package com.ixvitix.api.server.thumbnail;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ixvitix.api.file.FileUtils;
import com.ixvitix.api.server.connection.ClosedServerConnectionException;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.connection.ftp.FtpConnection;
import com.ixvitix.api.server.connection.ftp.FtpConnectionSource;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageType;
import com.ixvitix.api.server.message.handler.ServerMessageHandler;
import com.ixvitix.api.util.ApiUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultThumbnailProvider implements ThumbnailProvider {

	private static final long THUMBNAIL_CACHE_SIZE = 1000;
	private static final long FAILED_JOBS_CACHE_SIZE = 2048;
	/**
	 * Five minutes expressed in seconds (300), matched by TimeUnit.SECONDS where the failed-jobs
	 * cache is built; after this a failed job is forgotten and a new request may try it again.
	 */
	private static final long FAILED_JOBS_CACHE_EXPIRY = TimeUnit.MINUTES
			.toSeconds(5);
	/**
	 * Pause in milliseconds before each pass over the pending jobs; jobs queued during the pause
	 * are handled in the same pass and share its FTP connection.
	 */
	private static final long THUMBNAIL_JOB_SLEEP = 125;

	private static final Logger log = LoggerFactory
			.getLogger(DefaultThumbnailProvider.class);

	private final ServerConnection connection;
	private final Object lock = new Object();
	/**
	 * Written by initialize and stop and read by the run loop, processJob fallback and
	 * getThumbnail, always inside synchronized(lock); null means no downloader is running.
	 */
	private MyThumbnailDownloader thumbnailDownloader; // guarded by lock
	/**
	 * Keyed by job.key and bounded to THUMBNAIL_CACHE_SIZE entries; filled only by loadAndCache
	 * after a successful ImageIO read.
	 */
	private final Cache<String, Image> thumbnailCache;
	private final EventListenerList listenerList = new EventListenerList();

	private final class MyThumbnailDownloader extends Thread implements ServerMessageHandler {

		/**
		 * Pending jobs keyed by job.key; addJob uses putIfAbsent so repeat requests for a pending
		 * thumbnail do not duplicate it, while replaceJob overwrites an entry with a resize or
		 * retry job.
		 */
		private final ConcurrentHashMap<String, ThumbnailJob> thumbnailJobs;
		/**
		 * Keyed by defaultRemotePath rather than key, so every job sharing that path is skipped by
		 * isFailed until the entry expires or a FILE_CREATED message for the path removes it.
		 */
		private final Cache<String, ThumbnailJob> failedJobs;

		private final static String RESIZE_FORMAT = "png";

		private MyThumbnailDownloader() {
			
			super("MyThumbnailDownloader");
			log.debug("MyThumbnailDownloader created");
			
			this.thumbnailJobs = new ConcurrentHashMap<String, ThumbnailJob>();
			this.failedJobs = CacheBuilder.newBuilder()
					.maximumSize(FAILED_JOBS_CACHE_SIZE)
					.expireAfterWrite(FAILED_JOBS_CACHE_EXPIRY, TimeUnit.SECONDS).build();

			// Print image formats and check that RESIZE_FORMAT is among them
			boolean requestedFormatSupported = false;
			StringBuilder builder = new StringBuilder();
			// A missing PNG writer is only logged; construction continues either way.
			for(String format : ImageIO.getWriterFormatNames()) {
				builder.append(format).append(' ');
				if (format.equalsIgnoreCase(RESIZE_FORMAT)) {
					requestedFormatSupported = true;
				}
			}
			log.debug("Image.IO writer supports " + builder.toString());

			if (!requestedFormatSupported) {
				log.error("Requested resize format " + RESIZE_FORMAT
						+ " is not supported, unable to continue!");
			}

			// run as daemon in the background
			setDaemon(true);
			
			// As a daemon the thread does not keep the JVM alive; anything escaping run is logged
			// through this handler.
			this.setUncaughtExceptionHandler((t, e) -> log.error("Uncaught exception in MyThumbnailDownloader", e));

		}

		@Override
		public void run() {
			while (true) {

				synchronized(lock) {
					// stop sets the field to null before interrupting, so once this thread is no
					// longer the stored downloader the loop exits.
					if (Thread.currentThread() != thumbnailDownloader) {
						return;
					}
				}

				try {
					Thread.sleep(THUMBNAIL_JOB_SLEEP);
					// values() is a live view of the map, so removals made by processJobs remove
					// the pending jobs themselves.
					Collection<ThumbnailJob> values = thumbnailJobs
							.values();
					processJobs(values);
				} catch (InterruptedException ex) {
					log.trace("Interrupted", ex);
					// Restoring the interrupt flag makes the next sleep throw at once, so the loop
					// returns quickly to the ownership check above.
					Thread.currentThread().interrupt();
				} catch (Exception ex) {
					// be picky here but make sure you really consume all
					// exceptions that might arise (e.g. NPEs)
					log.error("Exception during processJobs: "
									+ ex.getMessage(), ex);
				}
			}
		}

		public void addJob(ThumbnailJob job) {
			thumbnailJobs.putIfAbsent(job.key, job);
		}

		public void replaceJob(ThumbnailJob job) {
			thumbnailJobs.put(job.key, job);
		}

		@Override
		public boolean handle(ServerMessage message) {

			if (message.getType() == ServerMessageType.FILE_CREATED) {
				String path = message.getMessageText();
				retryFailedJob(path);
			}

			// Allow other handlers to use same message
			return false;
		}

		/**
		 * Process all thumbnail jobs in given collection.
		 * 
		 * @param jobs
		 */
		private void processJobs(Collection<ThumbnailJob> jobs) {

			// Counting up front lets an empty map skip acquiring the FTP connection source.
			final int jobCountAtStart = jobs.size();
			if (jobCountAtStart < 1) {
				return;
			}

			FtpConnection ftpConnection = null;
			final FtpConnectionSource ftpConnectionSource;
			try {
				ftpConnectionSource = connection.getFtpConnectionSource();
			} catch (ClosedServerConnectionException ex) {
				log.info("Server connection closed, discarding all pending thumbnail jobs",
								ex);
				// Clearing the live values view empties the pending map, so every queued request
				// is dropped rather than retried on each pass.
				jobs.clear();
				return;
			} catch (Exception ex) {
				log.error("Unexpected exception while acquiring ftp connection source. Discarding all pending thumbnail jobs",
								ex);
				jobs.clear();
				return;
			}

			try {

				for (ThumbnailJob job : jobs) {

					// Each job is removed before it is handled, which the ConcurrentHashMap view
					// allows during iteration; a job that then fails is not retried unless
					// replaceJob puts it back.
					jobs.remove(job);

					if (isFailed(job)) {
						continue;
					}

					// Remove if not large thumbnail
					if (job.size != ThumbnailSize.LARGE) {
						// This depends on job size so I can't move it into
						// ThumbnailJob
						thumbnailNotAvailableFromServer(job);
						continue;
					}

					// Only LARGE jobs reach here; one whose local file already exists skips the
					// FTP step in processJob and is just loaded, or resized when resizeTo is set.
					File localFile = new File(job.localPath);
					boolean noLocalFile = !localFile.exists();

					// Get ftp connection as late as possible to avoid
					// unnecessary reconnects
					if (noLocalFile && ftpConnection == null) {
						try {
							// Opened at most once per pass and reused by later jobs; the finally
							// below closes it.
							ftpConnection = ftpConnectionSource
									.getOpenConnection();
						} catch (IOException ex) {
							log.error("Unable to open FTP Connection for processing thumbnail jobs. Exception: "
											+ ex);
							// Returning here drops the current job, already removed, while jobs
							// not yet visited stay in the map for the next pass.
							return;
						}
					}

					processJob(job, localFile, noLocalFile, ftpConnection);

				}
			} finally {
				if (ftpConnection != null) {
					// Close / return Ftp connection into the connection
					// source if there was
					// open.
					ftpConnection.close();
				}
			}
		}
		
		
		private void processJob(ThumbnailJob job, File localFile, boolean noLocalFile, FtpConnection ftpConnection) {
			
			File tempDownloadFile = null;
			try {
				if (noLocalFile) {

					// NB these checks are not guaranteed to be synchronized,
					// and may mislead the logic here
					try {
						// A null listing is taken to mean the server has no such file, which leads
						// to the resize fallback or a failed entry instead of a download.
						if (ftpConnection.listFile(job.remotePath) == null) {
							thumbnailNotAvailableFromServer(job);
							return;
						}
					} catch (IOException ex) {
						log.warn("FTP exception: " + ex.getLocalizedMessage(),
								ex);
						return;
					}

					String tempDownloadPath;
					try {
						// The download goes to a unique temporary file whose path is returned, and
						// is only afterwards moved to localFile.
						tempDownloadPath = ftpConnection.downloadFileToUniqueTempFile(
								job.remotePath, localFile, null);
					} catch (IOException ex) {
						log.warn(
								"FTP Download exception: "
										+ ex.getLocalizedMessage(), ex);
						return;
					}

					// Move the downloaded file into place
					tempDownloadFile = new File(tempDownloadPath);
					try {
						FileUtils.move(tempDownloadFile, localFile);
					} catch (IOException ex) {
						log.warn("Unable to move downloaded file into place. "
								+ ex.getLocalizedMessage(), ex);
						return;
					}

				}

				// With no resizeTo the large file itself is loaded; otherwise it is first rescaled
				// to resizeToPath and that result loaded.
				if (job.resizeTo == null) {
					loadAndCacheAndFire(job);
				} else {
					try {
						resizeThumbnail(job);
						loadAndCacheAndFire(job);
					} catch (IOException ioex) {
						log.warn("Unable to resize thumbnail: "
								+ ioex.getLocalizedMessage(), ioex);
					} catch (InvalidLocalFileException ilfe) {
						log.warn(ilfe.getLocalizedMessage());
					}
				}

				// Cleanup below only applies to early returns and failures
				tempDownloadFile = null;
			} finally {

				// tempDownloadFile is still set only when an early return or exception skipped the
				// reset above; the exists check covers a file already moved into place.
				if (tempDownloadFile != null && tempDownloadFile.exists()) {
					boolean deleteOk = tempDownloadFile.delete();
					if (!deleteOk) {
						log.debug("Failed to clean up temporary file");
					}
				}
				
			}
			
		}

		/**
		 * Reached for non-LARGE jobs and for files the server does not list. A job without
		 * resizeTo becomes a resize job: done at once when isCachedOrLocal finds the image,
		 * otherwise queued in place of the original for the next pass to download. A job that
		 * already had resizeTo is failed.
		 */
		private void thumbnailNotAvailableFromServer(ThumbnailJob job) {

			if (job.resizeTo == null) {
				// We need to resize large thumbnail to smaller.
				ThumbnailJob resizeJob = job.toResizeJob();
				if (isCachedOrLocal(job)) {
					try {
						resizeThumbnail(resizeJob);
						loadAndCacheAndFire(resizeJob);
					} catch (InvalidLocalFileException ilfe) {
						log.warn(ilfe.getLocalizedMessage());
					} catch (IOException ioex) {
						log.warn("Unable to resize thumbnail: "
								+ ioex.getLocalizedMessage());
					} catch (Exception ex) {
						// Generic exception catch to avoid job being to stuck
						// to queue
						log.warn("Unable to resize thumbnail " + job.getLocalPath() + " : " + ex.getClass().getName() + " : " + ex.getLocalizedMessage());
					}
				} else {
					MyThumbnailDownloader downloader;
					// Read under lock because stop may have cleared the downloader; with none left
					// the resize job is dropped.
					synchronized (lock) {
						downloader = thumbnailDownloader;
					}
					if (downloader != null) {
						// thumbnailDownloader could become empty since we
						// started.
						// Replace job so that new job is now to download
						// original thumbnail and rescale it.
						downloader.replaceJob(resizeJob);
					}
				}
			} else {
				// Fell thru non-large size thumbnail. Thumbnail not available
				// on a server
				failJob(job);
			}

		}

		private void failJob(ThumbnailJob job) {
			// Keyed by defaultRemotePath so isFailed and the FILE_CREATED lookup in retryFailedJob
			// use the same key.
			failedJobs.put(job.defaultRemotePath, job);
		}

		/**
		 * File created events retry the matching failed job
		 */
		private void retryFailedJob(String key) {
			ThumbnailJob failedJob = failedJobs.getIfPresent(key);
			if (failedJob != null) {

				log.debug("Retrying job: " + failedJob.key);

				// Invalidated before requeueing so the next pass's isFailed check does not skip it
				// again.
				failedJobs.invalidate(key);

				// Retry job
				replaceJob(failedJob);
			}
		}

		private boolean isCachedOrLocal(ThumbnailJob job) {
			return isCached(job) || isLocal(job);
		}

		private boolean isCached(ThumbnailJob job) {
			Image image = thumbnailCache.getIfPresent(job.key);
			return image != null;
		}

		private boolean isLocal(ThumbnailJob job) {
			File localFile = new File(job.localPath);
			return localFile.exists();
		}

		private boolean isFailed(ThumbnailJob job) {
			return null != failedJobs.getIfPresent(job
					.defaultRemotePath);
		}

		private void resizeThumbnail(ThumbnailJob job) throws IOException,
				InvalidLocalFileException {
			BufferedImage source;
			// A cached image is reused, so only an uncached source is read from localPath;
			// ImageIO.read returns null when no installed reader recognises the file, reported as
			// InvalidLocalFileException.
			Image image = thumbnailCache.getIfPresent(job.key);

			if (image != null) {
				source = toBufferedImage(image);
			} else {
				source = ImageIO.read(new File(job.localPath));

				if (source == null) {
					throw new InvalidLocalFileException(
							"Reading local thumbnail failed. Path: "
									+ job.localPath);
				}
			}

			int[] newSize = getScaledWidthAndHeight(source, job);
			BufferedImage scaled = getScaledInstance(source, newSize[0],
					newSize[1], RenderingHints.VALUE_INTERPOLATION_BILINEAR,
					true);

			// Written as PNG to resizeToPath whatever the source format; loadAndCache then reads
			// it back.
			ImageIO.write(scaled, RESIZE_FORMAT, new File(job.resizeToPath));
		}

	}

	public DefaultThumbnailProvider(ServerConnection connection) {

		this.connection = connection;

		// Bounded to THUMBNAIL_CACHE_SIZE images with no expiry; clearCache empties it.
		this.thumbnailCache = CacheBuilder.newBuilder()
				.maximumSize(THUMBNAIL_CACHE_SIZE).build();
	}

	@Override
	public void initialize() {
		synchronized (lock) {

			// A second call keeps the existing downloader.
			if (thumbnailDownloader != null) {
				log.warn("Already started");
				return;
			}

			log.debug("Starting thumbnailDownloader");

			this.thumbnailDownloader = new MyThumbnailDownloader();
			if (connection == null) {
				log.warn("Connection become null during start, unable to attach message handler");
			} else {
				connection.addMessageHandler(thumbnailDownloader, 50);
				thumbnailDownloader.start();
			}
		}
	}

	@Override
	public Image getThumbnail(String mediaFile, ThumbnailSize size) {

		// Null or empty input gives null without touching the cache or the queue.
		if (mediaFile == null || mediaFile.equals("")) {
			return null;
		}

		if (ThumbnailFolder.getThumbnailsFolder() == null) {
			throw new ThumbnailException("ThumbnailFolder is not set");
		}

		// The job's key is the lookup key for both the memory cache and the pending map.
		ThumbnailJob job = new ThumbnailJob(mediaFile,
				size);

		
		// Try to get thumbnail from memory
		Image thumbnail = thumbnailCache.getIfPresent(job.key);
		if (thumbnail != null) {
			return thumbnail;
		}

		// Try to get thumbnail from local disk
		File thumbnailFile = new File(job.localPath);
		// A file already on disk is loaded on the caller's thread and cached; no listener event is
		// fired for it.
		if (thumbnailFile.exists()) {
			// Get thumbnail directly from file.
			return loadAndCache(job);
		} else {
			MyThumbnailDownloader downloader;
			synchronized (lock) {
				// Starts a downloader if none is running, e.g. after destroy; initialize takes the
				// same lock again, which Java monitors allow.
				if (thumbnailDownloader == null) {
					// Paused?
					log.warn("ThumbnailDownloader is null! Calling start()");
					this.initialize();
				}
				downloader = thumbnailDownloader;
			}
			// The caller gets null now and learns of the thumbnail through thumbnailAvailable,
			// fired on the downloader thread.
			downloader.addJob(job);
			// TODO: implement job return value and
			// "not available from server"
			return null;
		}
	}

	@Override
	public void clearCache() {
		thumbnailCache.invalidateAll();
	}

	public static void clearCacheFolder() {
		ThumbnailFolder.clearThumbnailsFolder();
	}

	private void loadAndCacheAndFire(ThumbnailJob job) {
		Image image = loadAndCache(job);
		// Notify listeners only when the thumbnail was loaded
		if (image != null) {
			fireThumbnailAvailable(job);
		}
	}

	private Image loadAndCache(ThumbnailJob key) {
		File thumbnailFile = new File(key.getResizeOrLocalPath());

		// NB this code has no 0-length file checking now

		Image thumbnail;
		try {
			thumbnail = ImageIO.read(thumbnailFile);

			// ImageIO.read returns null for an unrecognised format; nothing is cached then, so a
			// later request reads the disk again.
			if (thumbnail == null) {
				log.warn("ImageIO.read returned null");
				return null;
			} else {
				thumbnailCache.put(key.key, thumbnail);
				return thumbnail;
			}
		} catch (IOException ex) {
			log.error("Unable to read thumbnail " + thumbnailFile.getName()
					+ " from a local disk (IOException): "
					+ ex.getLocalizedMessage());
			return null;
		} catch (IndexOutOfBoundsException ex) {
			log.error("Unable to read thumbnail " + thumbnailFile.getName()
					+ " from a local disk (IndexOutOfBoundsException): "
					+ ex.getLocalizedMessage());
			return null;
		} catch (NullPointerException nex) {
			log.error("Error while reading thumbnail " + thumbnailFile.getName()
					+ " from a local disk (NullPointerException): "
					+ nex.getLocalizedMessage());
			return null;
		}
	}

	@Override
	public void addThumbnailListener(ThumbnailListener listener) {
		listenerList.add(ThumbnailListener.class, listener);
	}

	@Override
	public void removeThumbnailListener(ThumbnailListener listener) {
		listenerList.remove(ThumbnailListener.class, listener);
	}

	private void fireThumbnailAvailable(ThumbnailJob job) {
		// Listeners are told the size that was asked for: resizeTo for a rescaled job, else the
		// job's own size.
		if (job.resizeTo == null) {
			fireThumbnailAvailable(job.mediaFile, job.size);
		} else {
			fireThumbnailAvailable(job.mediaFile, job.resizeTo);
		}
	}

	protected void fireThumbnailAvailable(String mediaFile,
			ThumbnailSize size) {

		// getListeners returns a new array, so listeners added or removed during dispatch do not
		// affect this round.
		ThumbnailListener[] listeners = listenerList
				.getListeners(ThumbnailListener.class);
		if (listeners.length > 0) {
			for (ThumbnailListener listener : listeners) {
				listener.thumbnailAvailable(mediaFile, size);
			}
		}
	}

	@Override
	public void destroy(boolean connectionStable) {
		// connectionStable is ignored; the downloader is stopped either way.
		stop();
	}

	private void stop() {

		MyThumbnailDownloader toStop;

		synchronized (lock) {
			if (connection == null) {
				log.warn("Connection is null before message handler could be removed");
			} else {
				connection.removeMessageHandler(thumbnailDownloader);
			}

			toStop = thumbnailDownloader;
			thumbnailDownloader = null;
		}
		
		// The join happens outside the lock because the run loop must take lock to see the null
		// field and exit; joining while holding it would block both threads.
		if (toStop != null) {
			toStop.thumbnailJobs.clear();
			// On the downloader thread itself, e.g. a listener calling destroy, a join would wait
			// on itself; the null field still ends its loop at the next check.
			if (toStop != Thread.currentThread()) {
				toStop.interrupt();
				ApiUtils.uninterruptibleJoin(toStop);
			} else {
				log.warn("Stop called from currentThread, not stopping");
			}
		}

	}

	/**
	 * Fits the longer edge to resizeTo.getSize() and scales the other in proportion: 800x600 at
	 * size 200 gives ratio 4.0, so 200x150.
	 */
	private int[] getScaledWidthAndHeight(BufferedImage img, ThumbnailJob job) {
		int newWidth;
		int newHeight;

		int w = img.getWidth();
		int h = img.getHeight();

		int size = job.resizeTo.getSize();

		if (w >= h) {
			double scaleRatio = (double) w / size;
			newWidth = size;
			// The ratio is 0 only when the longer edge is 0; both edges then become size.
			if (scaleRatio == 0) {
				log.warn("scaleRatio == 0.0");
				newHeight = size;
			} else {
				newHeight = (int) Math.round(h / scaleRatio);
			}
		} else {
			double scaleRatio = (double) h / size;
			newHeight = size;
			if (scaleRatio == 0) {
				log.warn("scaleRatio == 0.0");
				newWidth = size;
			} else {
				newWidth = (int) Math.round(w / scaleRatio);
			}
		}

		// Clamps extreme aspect ratios to a valid image: 1000x1 at size 100 gives height
		// round(0.1) = 0, raised to 1.
		if (newWidth < 1) {
			newWidth = 1;
		}
		if (newHeight < 1) {
			newHeight = 1;
		}

		int[] results = new int[2];
		results[0] = newWidth;
		results[1] = newHeight;

		return results;

	}

	private BufferedImage getScaledInstance(BufferedImage img,
			int targetWidth, int targetHeight, Object hint,
			boolean higherQuality) {

		int type = (img.getTransparency() == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB
				: BufferedImage.TYPE_INT_ARGB;
		BufferedImage ret = (BufferedImage) img;
		int w, h;
		// If either edge is already at or below target, one drawImage pass is used, which also
		// covers enlarging; otherwise each pass halves the edges, so 1600x1200 to 200x150 draws
		// 800x600, 400x300, then 200x150.
		if (img.getHeight() <= targetHeight || img.getWidth() <= targetWidth) {
			higherQuality = false;
		}

		if (higherQuality) {
			// Use multi-step technique: start with original size, then
			// scale down in multiple passes with drawImage()
			// until the target size is reached
			w = img.getWidth();
			h = img.getHeight();
		} else {
			// Use one-step technique: scale directly from original
			// size to target size with a single drawImage() call
			w = targetWidth;
			h = targetHeight;
		}

		do {
			if (higherQuality && w > targetWidth) {
				w /= 2;
				// Halving stops at the target: width 1000 toward 300 goes 500, then 250 raised to
				// 300.
				if (w < targetWidth) {
					w = targetWidth;
				}
			}

			if (higherQuality && h > targetHeight) {
				h /= 2;
				if (h < targetHeight) {
					h = targetHeight;
				}
			}

			// Each pass draws the previous result into a new image of the chosen type; in
			// single-step mode w and h already equal the target, so the loop runs once.
			BufferedImage tmp = new BufferedImage(w, h, type);
			Graphics2D g2 = tmp.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
			g2.drawImage(ret, 0, 0, w, h, null);
			g2.dispose();

			ret = tmp;
		} while (w != targetWidth || h != targetHeight);

		return ret;
	}

	/**
	 * Converts a given Image into a BufferedImage
	 *
	 * @param img
	 *            The Image to be converted
	 * @return The converted BufferedImage
	 */
	private BufferedImage toBufferedImage(Image img) {
		// A BufferedImage is returned as is; any other image is drawn onto a new RGB image, which
		// drops alpha.
		if (img instanceof BufferedImage) {
			return (BufferedImage) img;
		}

		if (img == null) {
			throw new IllegalArgumentException(
					"Implementation error! Converting null is not possible");
		}

		BufferedImage bimage = new BufferedImage(img.getWidth(null),
				img.getHeight(null), BufferedImage.TYPE_INT_RGB);

		// Draw the image on to the buffered image
		Graphics bGr = bimage.getGraphics();
		bGr.drawImage(img, 0, 0, null);
		bGr.dispose();

		// Return the buffered image
		return bimage;
	}

	/**
	 * Signals a local file that ImageIO could not decode; both callers catch it and log only its
	 * message.
	 */
	private static class InvalidLocalFileException extends Exception {

		public InvalidLocalFileException(String string) {
			super(string);
		}

	}

}
