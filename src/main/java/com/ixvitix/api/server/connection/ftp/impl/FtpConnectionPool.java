/*
 * Keeps a bounded list of FTP connections to one server and hands them out as wrappers whose
 * close() returns them to the list instead of ending the session. The list, each entry's free and
 * dirty flags, the logging flags and the stopped flag are changed under poolLock, which is also
 * the monitor that waiting acquirers block on. start() fills the list and schedules a daemon timer
 * that drops free entries opened at least 60 seconds ago and tops the list back up; stop() empties
 * it and wakes waiters so they fail. A connection its holder never closes stays taken and is not
 * reused.
 */
package com.ixvitix.api.server.connection.ftp.impl;

import com.ixvitix.api.server.connection.ftp.FtpConnection;
import com.ixvitix.api.server.connection.ftp.FtpConnectionSource;
import com.ixvitix.api.server.connection.ftp.PhysicalFtpConnection;
import com.ixvitix.api.server.connection.transfer.TransferMonitor;
import com.ixvitix.api.server.time.ServerTimeProvider;
import com.ixvitix.api.util.ObjectSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpConnectionPool implements FtpConnectionSource {
	
	private static final Logger log = LoggerFactory.getLogger(FtpConnectionPool.class);

	private final String name;

	
	private final String serverIp;
	private final String serverUser;
	private final String serverPassword;
	
	private final ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource;

	/**
	 * Guards all pool state and is the object acquirers wait on; close(), the timer task and
	 * stop() notify it.
	 */
	private final Object poolLock = new Object();
	/**
	 * Used by the no-argument getOpenConnection(); zero or less makes acquisition wait without
	 * limit.
	 */
	private long connectionAcqusitionTimeoutMs = DEFAULT_CONNECTION_ACQUISITION_TIMEOUT_MS;
	private int poolSize = 3;
	/**
	 * Maximum age in milliseconds of an inner connection, measured from when take() opened it, not
	 * from its last use.
	 */
	private final int poolConnectionTTL = 60000;

	/**
	 * Taken entries stay in the list; entries leave when the acquisition sweep finds them dirty,
	 * when the timer expires them, or when destroyPool() clears the list.
	 */
	private final ArrayList<PooledConnection> pool = new ArrayList<PooledConnection>();
	private Timer managementTimer;
	
	/**
	 * Grows by one per created entry and is reset to 0 by start(); here it only labels entries in
	 * log messages.
	 */
	private long nextConnectionId;

	private boolean auditLogging;
	private boolean isVerbose;
	/**
	 * Set by stop() and cleared by start(); while set, getOpenConnection() throws and the timer
	 * task returns at once.
	 */
	private boolean stopped;

	public FtpConnectionPool(String name, String serverIp, String serverUser, String serverPassword,
			ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource, int poolSize) {
		this.name = name;
		this.serverIp = serverIp;
		this.serverUser = serverUser;
		this.serverPassword = serverPassword;
		this.serverTimeProviderSource = serverTimeProviderSource;
		this.poolSize = poolSize;
	}
	
	public long getConnectionAcqusitionTimeoutMs() {
		synchronized (poolLock) {
			return connectionAcqusitionTimeoutMs;
		}
	}
	
	public void setConnectionAcqusitionTimeoutMs(
			long connectionAcqusitionTimeoutMs) {
		synchronized (poolLock) {
			this.connectionAcqusitionTimeoutMs = connectionAcqusitionTimeoutMs;
		}
	}
	
	public boolean isAuditLogging() {
		synchronized (poolLock) {
			return auditLogging;
		}
	}

	/**
	 * Only a real change is pushed to existing entries; entries created later copy the flag in
	 * addToPool().
	 */
	public void setAuditLogging(boolean logActivity) {
		synchronized (poolLock) {
			if (auditLogging != logActivity) {
				auditLogging = logActivity;
				propagateLogAudit();
			}
		}
	}
	
	/**
	 * The caller must hold poolLock, since this walks the shared list.
	 */
	private void propagateLogAudit() {
		for (PooledConnection pooledConnection : pool) {
			pooledConnection.setAuditLogging(auditLogging);
		}
	}

	public boolean isVerbose() {
		synchronized (poolLock) {
			return isVerbose;
		}
	}

	public void setIsVerbose(boolean isVerbose) {
		synchronized (poolLock) {
			if (this.isVerbose != isVerbose) {
				this.isVerbose = isVerbose;
				propagateIsVerbose();
			}
		}
	}
	
	private void propagateIsVerbose() {
		for (PooledConnection pooledConnection : pool) {
			pooledConnection.setIsVerbose(this.isVerbose);
		}
	}
	
	@Override
	public FtpConnection getOpenConnection() throws IOException {
		return getOpenConnection(getConnectionAcqusitionTimeoutMs());
	}
	
	/**
	 * Each pass tops the list up to poolSize, returns the first entry whose take() succeeds, then
	 * removes dirty entries and either loops or waits. The whole search, including any connection
	 * opening inside take(), runs holding poolLock; wait() releases it so close() can return
	 * entries.
	 */
	@Override
	public FtpConnection getOpenConnection(long timeoutMillis) throws IOException {
		synchronized (poolLock) {
			long start = System.currentTimeMillis();

			while (true) {
				if (stopped) {
					throw new IOException("Pool has been shut down");
				}

				// Records whether this pass created entries, so a shortfall from this pass's own
				// failed opens leads to a wait rather than an immediate retry.
				boolean refilled = pool.size() < poolSize;
				if (refilled) {
					addToPool(poolSize - pool.size());
				}

				// List order decides which free entry is taken, so earlier entries are reused
				// first.
				for (PooledConnection connection : pool) {
					if (connection.take()) {
						return connection;
					}
				}

				Iterator<PooledConnection> iterator = pool.iterator();
				while (iterator.hasNext()) {
					PooledConnection connection = iterator.next();
					if (connection.isDirty()) {
						log.debug("Removing dirty connection {}", connection.connectionId);
						iterator.remove();
					}
				}

				long elapsed = System.currentTimeMillis() - start;
				// With timeoutMillis 10000, elapsed 10000 does not throw; the wait below gets 1 ms
				// and the next pass sees elapsed above 10000 and throws.
				if (timeoutMillis > 0L && elapsed > timeoutMillis) {
					throw new IOException("Timeout");
				}

				// Entries were just removed that this pass did not create, so loop straight back
				// to refill; fresh entries that failed wait for a notify or the timer's refill.
				if (pool.size() < poolSize && !refilled) {
					continue;
				}

				try {
					if (timeoutMillis > 0L) {
						// The added 1 keeps the argument positive, since elapsed is at most
						// timeoutMillis here and wait(0) would wait forever.
						poolLock.wait(timeoutMillis + 1L - elapsed);
					} else {
						// Woken by close(), invalidateAndFree(), the timer's refill or stop().
						poolLock.wait();
					}
				} catch (InterruptedException ex) {
					// Restores the interrupt flag before turning the interruption into an
					// IOException.
					Thread.currentThread().interrupt();
					throw new IOException("Interrupted", ex);
				}
			}
		}
	}
	
	/**
	 * Discards existing entries, fills the list with poolSize new ones and schedules expiry on a
	 * daemon timer named after the pool, first after 10 seconds, then every 10 seconds.
	 */
	public void start() {
		synchronized (poolLock) {
			stopped = false;
			nextConnectionId = 0L;
			createPool();
			
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					invalidateTimedOutConnections();
				}
			};
			managementTimer = new Timer(name + "-timer", true);
			managementTimer.schedule(task, 10000L, 10000L);
		}
	}

	/**
	 * Invalidates every entry, including ones held by callers, then wakes all waiters so each sees
	 * stopped and throws.
	 */
	public void stop() {
		synchronized (poolLock) {
			stopped = true;
			if (managementTimer != null) {
				managementTimer.cancel();
				managementTimer = null;
			}
			
			destroyPool();
			poolLock.notifyAll();
		}
	}

	/**
	 * Only free entries expire here; a taken entry past its TTL is dropped by its own close().
	 * Example: an entry opened at t=0 and left free goes at the first run at or after t=60000, a
	 * replacement is added and waiters are woken.
	 */
	private void invalidateTimedOutConnections() {
		synchronized (poolLock) {
			if (stopped) {
				return;
			}
			
			long now = System.currentTimeMillis();
			Iterator<PooledConnection> iterator = pool.iterator();
			while (iterator.hasNext()) {
				PooledConnection connection = iterator.next();
				if (connection.isFree() && connection.isTimedOut(now)) {
					log.debug("FTP connection {} timed out", connection.connectionId);
					connection.invalidate();
					iterator.remove();
				}
			}
			if (pool.size() < poolSize) {
				addToPool(poolSize - pool.size());
				poolLock.notifyAll();
			}
		}
	}

	private void createPool() {
		destroyPool();
		addToPool(this.poolSize);
	}

	/**
	 * New entries copy the current logging flags so they match entries that got earlier
	 * propagation; callers hold poolLock.
	 */
	private void addToPool(int count) {
		for (int i = 0; i < count; i++) {
			long nextId = nextConnectionId++;
			FtpConnectionImpl physicalConnection = 
					new FtpConnectionImpl(this.serverIp, this.serverUser, this.serverPassword, this.serverTimeProviderSource);
			PooledConnection pooledConnection = new PooledConnection(nextId, physicalConnection);
			pooledConnection.setAuditLogging(this.auditLogging);
			pooledConnection.setIsVerbose(this.isVerbose);
			pool.add(pooledConnection);
			log.debug("Added new FTP connection {}", pooledConnection.connectionId);
		}
	}

	/**
	 * Entries held by callers are closed underneath them; no longer in the list, they are never
	 * handed out again.
	 */
	private void destroyPool() {
		for (PooledConnection connection : pool) {
			connection.invalidate();
		}
		pool.clear();
	}

	/**
	 * Handed to callers: forwards each FTP operation to its inner connection and tracks free (not
	 * taken) and dirty (closed for good, awaiting removal). A dirty entry is never taken again.
	 */
	private class PooledConnection implements FtpConnection {

		private final long connectionId;
		private final PhysicalFtpConnection inner;
		/**
		 * -1 while the inner connection is not open; set when take() opens it and reset by
		 * safeCloseInner().
		 */
		private long innerOpenedTimestamp = -1L;
		private boolean dirty;
		private boolean free;

		protected PooledConnection(long connectionId, PhysicalFtpConnection inner) {
			this.connectionId = connectionId;
			this.inner = inner;
			this.free = true;
		}
		
		/**
		 * Example: opened at 1000000 ms, the entry counts as timed out from 1060000 ms on; an
		 * entry that is not open never times out.
		 */
		private boolean isTimedOut(long now) {
			return (innerOpenedTimestamp >= 0L 
					&& (now - innerOpenedTimestamp >= poolConnectionTTL));
		}
		
		@Override
		public boolean isAuditLogging() {
			return inner.isAuditLogging();
		}
		
		@Override
		public void setAuditLogging(boolean logActivity) {
			inner.setAuditLogging(logActivity);
		}
		
		@Override
		public boolean isVerbose() {
			return inner.isVerbose();
		}
		
		@Override
		public void setIsVerbose(boolean logActivity) {
			inner.setIsVerbose(logActivity);
		}
		
		/**
		 * Returns the entry instead of ending the session after checking age, availability and a
		 * working-directory round trip; any failure closes the inner connection, marks the entry
		 * dirty and free and wakes one waiter. The checks run outside poolLock; only the state
		 * change takes it.
		 */
		@Override
		public void close() {
			if (isTimedOut(System.currentTimeMillis())) {
				if (isVerbose) {
					log.debug("FTP connection {} timed out after return", connectionId);
				}
				invalidateAndFree();
				return;
			} else if (!this.inner.isAvailable()) {
				if (isVerbose) {
					log.debug("FTP connection {} not available after return", connectionId);
				}
				invalidateAndFree();
				return;
			} else {
				try {
					// Ensure FTP controller can be reached
					this.inner.getWorkingDirectory();
				} catch (IOException ex) {
					if (isVerbose) {
						log.warn("FTP connection [" + connectionId +"] not functional after return", ex);
					}
					invalidateAndFree();
					return;
				}
			}
			
			synchronized (poolLock) {
				free = true;
				// One notify suffices because exactly one entry became free.
				poolLock.notify();
			}
		}

		/**
		 * Opens the inner connection lazily, stamps the open time for TTL checks and claims the
		 * entry only if it is available; a failed open or unavailable connection marks it dirty so
		 * the acquisition sweep removes it.
		 */
		public boolean take() {
			synchronized (poolLock) {
				if (dirty || !free) {
					return false;
				}

				if (!this.inner.isOpen()) {
					try {
						this.inner.open();
						this.innerOpenedTimestamp = System.currentTimeMillis();
					} catch (IOException ex) {
						log.warn("Failed to open FTP connection", ex);
						this.dirty = true;
						return false;
					}
				}

				if (!this.inner.isAvailable()) {
					log.warn("FTP connection {} open but not available", connectionId);
					safeCloseInner();
					this.dirty = true;
					return false;
				}

				free = false;
				return true;
			}
		}

		/**
		 * A dirty entry never counts as free, even when invalidateAndFree() set its free flag.
		 */
		public boolean isFree() {
			synchronized (poolLock) {
				return !dirty && free;
			}
		}
		
		public boolean isDirty() {
			synchronized (poolLock) {
				return dirty;
			}
		}

		/**
		 * Unlike invalidateAndFree() it leaves the free flag alone and wakes nobody; a second call
		 * does nothing.
		 */
		public void invalidate() {
			synchronized (poolLock) {
				if (!dirty) {
					safeCloseInner();
					dirty = true;
				}
			}
		}
		
		// Marks the pooled connection as dirty and notifies a waiting thread so that
		// it can be replaced
		private void invalidateAndFree() {
			synchronized (poolLock) {
				if (!dirty) {
					safeCloseInner();
					dirty = true;
					free = true;
					poolLock.notify();
				}
			}
		}
		
		// Swallows any exception thrown by closing the inner connection 
		private void safeCloseInner() {
			// Reset before closing so the entry stops counting toward the TTL even if close()
			// throws.
			this.innerOpenedTimestamp = -1L;
			try {
				this.inner.close();
			} catch (Exception ex) {
				log.warn("Failed to close inner connection", ex);
			}
		}

		/**
		 * These operations forward straight to the inner connection; IOExceptions reach the
		 * caller, and the entry's health is judged only when the caller calls close().
		 */
		@Override
		public FTPFile listFile(String path) throws IOException {
			return this.inner.listFile(path);
		}
		
		@Override
		public List<FTPFile> listFiles(String path) throws IOException {
			return this.inner.listFiles(path);
		}
		
		@Override
		public List<FTPFile> listDirectories(String path) throws IOException {
			return this.inner.listDirectories(path);
		}

		@Override
		public boolean delete(String name) throws IOException {
			return this.inner.delete(name);
		}
		
		@Override
		public void move(String sourcePath, String targetPath) throws IOException {
			this.inner.move(sourcePath, targetPath);
		}
		
		@Override
		public boolean isOpen() {
			return this.inner.isOpen();
		}

		@Override
		public boolean isAvailable() {
			return this.inner.isAvailable();
		}

		@Override
		public String getWorkingDirectory() throws IOException {
			return this.inner.getWorkingDirectory();
		}
		
		@Override
		public String getClosestExistingPath(String path) 
				throws IOException {
			return this.inner.getClosestExistingPath(path);
		}

		@Override
		public String ensureDirectoryTreeForFile(String serverPath) 
				throws IOException {
			return this.inner.ensureDirectoryTreeForFile(serverPath);
		}

		@Override
		public void ensureDirectoryTree(String path) throws IOException {
			this.inner.ensureDirectoryTree(path);
		}

		@Override
		public void createDirectory(String parentPath, String name) 
				throws IOException {
			this.inner.createDirectory(parentPath, name);
		}
		
		@Override
		public String downloadFileToUniqueTempFile(String serverPath,
				File localFile, TransferMonitor monitor) throws IOException {
			return this.inner.downloadFileToUniqueTempFile(serverPath, localFile, monitor);
		}
		
		@Override
		public void uploadBytesToFile(byte[] data, String destinationFile, TransferMonitor monitor) 
				throws IOException {
			this.inner.uploadBytesToFile(data, destinationFile, monitor);
		}
		
		@Override
		public String uploadFileToUniqueTempFile(File localFile, String serverPath, TransferMonitor monitor) throws IOException {
			return this.inner.uploadFileToUniqueTempFile(localFile, serverPath, monitor);
		}
		
	}
}
