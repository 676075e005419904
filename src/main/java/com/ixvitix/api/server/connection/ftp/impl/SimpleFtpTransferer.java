package com.ixvitix.api.server.connection.ftp.impl;

import com.ixvitix.api.file.FileUtils;
import com.ixvitix.api.server.connection.ftp.FtpConnection;
import com.ixvitix.api.server.connection.ftp.FtpConnectionSource;
import com.ixvitix.api.server.connection.ftp.Transferrable;
import com.ixvitix.api.server.connection.transfer.TransferMonitor;
import com.ixvitix.api.server.connection.transfer.Transferer;
import com.ixvitix.api.server.connection.transfer.WaitingTransferer;
import com.ixvitix.api.util.ApiUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleFtpTransferer implements Transferer, WaitingTransferer {
	
	private static final Logger log = LoggerFactory.getLogger(SimpleFtpTransferer.class);
	
	private final FtpConnectionSource connectionSource;
	
	public SimpleFtpTransferer(FtpConnectionSource connectionSource) {
		this.connectionSource = connectionSource;
	}
	
	@Override
	public void upload(File localFile, String serverPath, TransferMonitor monitor)
			throws IOException {
		// Checked before a pool connection is taken, so a bad local file never holds a pool slot.
		if (!localFile.exists()) {
			throw new FileNotFoundException("Local file [" + localFile.getAbsolutePath() + "] does not exist");
		} else if (!localFile.isFile()) {
			throw new FileNotFoundException("Local file [" + localFile.getAbsolutePath() + "] is not a regular file");
		} else if (!localFile.canRead()) {
			throw new FileNotFoundException("Local file [" + localFile.getAbsolutePath() + "] is not readable");
		}
		
		// Waits up to the source's default timeout; an exhausted pool surfaces as IOException.
		FtpConnection ftpConnection =
				this.connectionSource.getOpenConnection();
		String tempUploadPath = null;
		try {
			// Directories are created before the upload, since the temp file is placed relative to
			// serverPath.
			ftpConnection.ensureDirectoryTreeForFile(serverPath);
			tempUploadPath = 
					ftpConnection.uploadFileToUniqueTempFile(localFile, serverPath, monitor);
			
			// Move the file to its final (server-side) path.
			ftpConnection.move(tempUploadPath, serverPath);
			// Nulled after a successful move so the finally block does not delete the now-moved
			// path; it deletes only after a failed upload or move.
			tempUploadPath = null;
		} finally {
			if (tempUploadPath != null) {
				try {
					ftpConnection.delete(tempUploadPath);
				} catch (Exception ex) {
					// Do not fail process if temporary file cannot not be deleted
					log.debug("Failed to clean up temporary file", ex);
				}
			}
			try {
				// Returns the connection to the pool; the pool's close() checks its health.
				ftpConnection.close();
			} catch (Exception ex) {
				// Do not fail process if connection cannot be closed
				log.debug("Failed to close FTP connection", ex);
			}
		}
	}
	
	@Override
	public void download(String serverPath, File localFile,
			TransferMonitor monitor) throws IOException {
		FtpConnection ftpConnection =
				this.connectionSource.getOpenConnection();
		File tempDownloadFile = null;
		try {
			// Download the file to a temporary path on local drive.
			String tempDownloadPath =  
					ftpConnection.downloadFileToUniqueTempFile(
							serverPath, localFile, monitor);
			tempDownloadFile = new File(tempDownloadPath);
			
			// Move the temporary file to its final (local) path.
			try {
				FileUtils.move(tempDownloadFile, localFile);
				// Nulled so the finally block deletes the temp file only when the download
				// completed but the move failed.
				tempDownloadFile = null;
			} catch (IOException ex) {
				throw new IOException("Failed to create final file [" 
						+ localFile.getAbsolutePath() + "]", ex);
			}
			
		} finally {
			if (tempDownloadFile != null 
					&& tempDownloadFile.exists()) {
				boolean deleteOk = tempDownloadFile.delete();
				if (!deleteOk) {
					log.debug("Failed to clean up temporary file");
				}
			}
			try {
				ftpConnection.close();
			} catch (Exception ex) {
				// Do not fail process if connection cannot be closed
				log.debug("Failed to close FTP connection", ex);
			}
		}
	}
	
	/**
	 * Uses one pooled connection for the whole batch. The first failure stops the loop; files
	 * moved before it stay in place and the exception propagates.
	 */
	public void download(List<Transferrable> transfers, TransferMonitor monitor) throws IOException {
		FtpConnection ftpConnection =
				this.connectionSource.getOpenConnection();
		File tempDownloadFile = null;
		
		try {
			for (Transferrable transferrable : transfers) {
				try {
					File localFile = new File(transferrable.getLocalPath());
					
					// Download the file to a temporary file on local drive
					String tempDownloadPath = 
							ftpConnection.downloadFileToUniqueTempFile(
									transferrable.getRemotePath(), localFile, monitor);
					tempDownloadFile = new File(tempDownloadPath);
					
					// Move the temporary file to its final (local) destination.
					try {
						FileUtils.move(tempDownloadFile, localFile);
						// Reset per item, so a later item's cleanup never touches an earlier,
						// already moved file.
						tempDownloadFile = null;
					} catch (IOException ex) {
						throw new IOException("Failed to create final file [" 
								+ localFile.getAbsolutePath() + "]", ex);
					}
				} finally {
					if (tempDownloadFile != null && tempDownloadFile.exists()) {
						boolean deleteOk = tempDownloadFile.delete();
						if (!deleteOk) {
							log.debug("Failed to clean up temporary file");
						}
					}
				}
			}
		} finally {
			try {
				ftpConnection.close();
			} catch (Exception ex) {
				// Do not fail process if connection cannot be closed
				log.debug("Failed to close FTP connection", ex);
			}
		}
	}
	
	@Override
	public void downloadWhenReady(String serverPath, File localFile,
			long pollIntervalMs, long maxWaitMs, TransferMonitor monitor) 
					throws IOException, CancellationException, TimeoutException { 
		// The connection stays borrowed for the whole wait, taking one pool slot until the file
		// arrives or the wait ends.
		FtpConnection ftpConnection =
				this.connectionSource.getOpenConnection();
		File tempDownloadFile = null;
		try {
			FTPFile stat = ftpConnection.listFile(serverPath);
			if (stat == null) {
				// No such file on server: wait for it to appear.
				long waitStart = System.currentTimeMillis();
				// Cancel and time limit are checked before each sleep, so the wait can overrun
				// maxWaitMs by up to one interval. With maxWaitMs 5000 and pollIntervalMs 2000,
				// files are listed at about 2000, 4000 and 6000, and the throw comes at about
				// 6000.
				while (stat == null) {
					// Check for cancellation signal from monitor.
					if (monitor != null && monitor.isCancelled()) {
						throw new CancellationException("Wait cancelled");
					}
					
					// Check that wait time does not exceed limit
					if (maxWaitMs > 0L) {
						long waitTimeMs = System.currentTimeMillis() - waitStart;
						if (waitTimeMs > maxWaitMs) {
							throw new TimeoutException("Timeout while waiting for file");
						}
					}
					
					// Wait, then check if file has appeared
					ApiUtils.uninterruptibleSleep(pollIntervalMs);
					
					stat = ftpConnection.listFile(serverPath); 
				}
			}
			
			// Past this point the file is known to exist and is fetched like in download(String,
			// File, TransferMonitor).
			String tempDownloadPath = 
					ftpConnection.downloadFileToUniqueTempFile(serverPath, localFile, monitor);
			tempDownloadFile = new File(tempDownloadPath);
			
			// Move the temporary file to its final (local) path.
			try {
				FileUtils.move(tempDownloadFile, localFile);
				tempDownloadFile = null;
			} catch (IOException ex) {
				throw new IOException("Failed to create final file [" 
						+ localFile.getAbsolutePath() + "]", ex);
			}
			
		} finally {
			if (tempDownloadFile != null && tempDownloadFile.exists()) {
				boolean deleteOk = tempDownloadFile.delete();
				if (!deleteOk) {
					log.debug("Failed to clean up temporary file");
				}
			}
			try {
				ftpConnection.close();
			} catch (Exception ex) {
				// Do not fail process if connection cannot be closed
				log.debug("Failed to close FTP connection", ex);
			}
		}
	}

}
