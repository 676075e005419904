package com.ixvitix.api.server.connection.ftp;

/**
 * Bean interface for file transfer specifications. Note that the target path specifies the path of the file outcome of the
 * transfer, i.e. the local file path if the transfer is a download or the remote file path if the transfer is an upload.
 */
public interface Transferrable {

	/**
	 * Gets the path of the remote file.
	 * 
	 * @return Path of the remote file.
	 */
	String getRemotePath();
	
	/**
	 * Gets the path of the local file.
	 * 
	 * @return Path of the local file.
	 */
	String getLocalPath();
}
