package com.ixvitix.api.server.connection.ftp;

import com.ixvitix.api.server.connection.transfer.TransferMonitor;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Interface for FTP connections.
 */
public interface FtpConnection {
	
	/**
	 * Server paths always use this separator, whatever File.separator is on the local machine.
	 */
	String FTP_FILE_SEPARATOR = "/";
	/**
	 * Absolute server path; it begins with FTP_FILE_SEPARATOR and has no trailing separator.
	 */
	String SERVER_ROOT_DIR = "/ixvitix/media";
	
	/**
	 * Checks if this FTP connection is open.
	 * @return True if this FTP connection is open, false otherwise.
	 */
	boolean isOpen();
	
	/**
	 * Checks if this FTP connection is available.
	 * @return True if this FTP connection is available, false otherwise.
	 */
	boolean isAvailable();
	
	/**
	 * Checks if this FTP connection is logging FTP command activity.
	 * 
	 * @return True if this FTP connection is logging FTP command activity, false otherwise.
	 */
	boolean isAuditLogging();
	
	/**
	 * Sets whether this FTP connection is logging FTP command activity.
	 * @param logActivity Whether this FTP connection should be logging FTP command activity.
	 */
	void setAuditLogging(boolean logActivity);
	
	/**
	 * Checks if this FTP connection is logging some connection activity.
	 * 
	 * @return True if this FTP connection is logging some connection activity, false otherwise.
	 */
	boolean isVerbose();
	
	/**
	 * Sets whether this FTP connection should log some connection activity. 
	 * @param logActivity Whether this FTP connection should be logging some connection activity.
	 */
	void setIsVerbose(boolean logActivity);
	
	/**
	 * Gets the working directory of this FTP connection.
	 * 
	 * @return The working directory of this FTP connection.
	 * @throws IOException
	 *             If an I/O error occurs while obtaining the working
	 *             directory.
	 */
	String getWorkingDirectory() throws IOException;
	
	/**
	 * Creates the specified directory.
	 * 
	 * @param parentPath
	 *            Path of the parent directory.
	 * @param name
	 *            Name of the directory.
	 * @throws IOException
	 *             If an I/O error occurs or the directory could not be created.
	 */
	void createDirectory(String parentPath, String name) 
			throws IOException;
	
	/**
	 * Ensures that all directories of a specified directory tree exist.
	 * 
	 * @param path
	 *            Path of the directory tree.
	 * @throws IOException
	 *             If an I/O error occurs or the directory structure could not be created.
	 */
	void ensureDirectoryTree(String path) throws IOException;
	
	/** 
	 * Ensures that the directory tree of a specified file path exists.
	 * @param filePath The path to the file.
	 * @return A path resulting from ensuring the directory tree.
	 * @throws IOException If an I/O error occurs or the directory structure could not be created.
	 */
	String ensureDirectoryTreeForFile(String filePath) throws IOException;
	
	/**
	 * Lists the specified file. 
	 * @param name Path of the file to list.
	 * @return Meta data for the file or <code>null</code> if there is no such file.
	 * @throws IOException If this FTP connection fails to execute the command.
	 */
	FTPFile listFile(String name) throws IOException;
	
	/**
	 * Lists the regular files of a given directory
	 * 
	 * @param path
	 *            Path of the directory to list.
	 * @return The list of regular files found in the specified directory.
	 * @throws IOException If this FTP connection fails to execute the command.
	 */
	List<FTPFile> listFiles(String path) throws IOException;
	
	/**
	 * Lists the sub-directories of a given directory.
	 * 
	 * @param path The path of the directory to list.
	 * @return The list of sub-directories of the specified directory.
	 * @throws IOException If this FTP connection fails to execute the command.
	 */
	List<FTPFile> listDirectories(String path) throws IOException;
	
	/**
	 * Moves the specified file or directory to a target path.
	 * 
	 * @param sourcePath Path of the file or directory to move or rename.
	 * @param targetPath Target path for the file or directory.
	 * @throws IOException Thrown if the move failed.
	 */
	void move(String sourcePath, String targetPath) throws IOException;
	
	/**
	 * Deletes the specified file or directory.
	 * 
	 * @param name Name of file or directory to delete.
	 * @return <code>true</code> if the file was deleted, otherwise <code>false</code>.
	 * @throws IOException If this FTP connection fails to execute the command.
	 */
	boolean delete(String name)
			throws IOException;
	
	/**
	 * Gets the closest existing path and parent of a file or directory.
	 * 
	 * @param path Child of the path whose closest existing parent is queried.
	 * @return The closest existing parent of {@code path}.
	 * @throws IOException If this FTP connection fails to execute the command.
	 */
	String getClosestExistingPath(String path) throws IOException;
	
	/**
	 * Downloads the file specified by the remote path to a unique temporary file for a specified local file.
	 * 
	 * @param serverPath
	 *            Path of the file on the server.
	 * @param localFile
	 *            The local file to download into.
	 * @param monitor
	 *            An optional monitor callback for monitoring the transfer of
	 *            the file.
	 * @return The path of the downloaded temporary file.
	 * @throws IOException If this FTP connection fails to execute the command.
	 */
	String downloadFileToUniqueTempFile(String serverPath, File localFile, TransferMonitor monitor) throws IOException;
	
	/**
	 * Uploads a locally given byte array representing a file's content to an FTP server.
	 * @param data The data to upload.
	 * @param destinationFile The remote file to write.
	 * @param monitor An optional monitor callback for monitoring the transfer of the byte array.
	 * @throws IOException If this FTP connection fails to execute the command.
	 */
	void uploadBytesToFile(byte[] data, String destinationFile, TransferMonitor monitor) throws IOException;
	
	/**
	 * Uploads a locally given file to a unique temporary file for a specified path on the FTP server.
	 * 
	 * @param localFile The file to upload.
	 * @param targetPath The path of the remote file.
	 * @param monitor An optional monitor callback for monitoring the transfer of the file.
	 * @return The path of the uploaded temporary file.
	 * @throws IOException If this FTP connection fails to execute the command.
	 */
	String uploadFileToUniqueTempFile(File localFile, String targetPath, TransferMonitor monitor) throws IOException;
	
	/**
	 * Closes this FTP connection.
	 */
	void close();
}
