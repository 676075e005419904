/*
 * Wraps one Apache Commons Net FTPClient as a connection that logs in with retries, creates and
 * lists remote directories, and moves files up and down with progress reporting. open or
 * connectAndLogin must run first: it connects, logs in, then sets passive mode, a 1 MiB buffer and
 * binary type, and every later call goes through that same client. Listings, path probing and
 * transfers change the server-side working directory and leave it changed, so the working
 * directory is state shared between calls. Each transfer opens a data stream and copies through
 * StreamUtils, with a TransferToStreamCopyMonitorAdapter feeding the caller's TransferMonitor. It
 * then closes the stream and reads the server's completion reply. When a ServerTimeProvider source
 * is given, protocol traffic also goes to a separate audit logger through AuditLogWriter, gated by
 * the audit flag.
 */
package com.ixvitix.api.server.connection.ftp.impl;

import com.ixvitix.api.error.ImplementationError;
import com.ixvitix.api.file.FileUtils;
import com.ixvitix.api.file.StreamCopyMonitor;
import com.ixvitix.api.file.StreamUtils;
import com.ixvitix.api.server.InetAddressUtils;
import com.ixvitix.api.server.audit.AuditLogUtils;
import com.ixvitix.api.server.connection.ftp.PhysicalFtpConnection;
import com.ixvitix.api.server.connection.transfer.TransferMonitor;
import com.ixvitix.api.server.time.ServerTimeProvider;
import com.ixvitix.api.util.ApiUtils;
import com.ixvitix.api.util.ObjectSource;
import com.ixvitix.api.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance keeps its client for its whole life, so close followed by open reconnects the same
 * FTPClient with the same credentials.
 */
public class FtpConnectionImpl implements PhysicalFtpConnection {
  private static final Logger log = LoggerFactory.getLogger(FtpConnectionImpl.class);

  /**
   * Receives only the protocol commands and replies written by AuditLogWriter, and is kept apart
   * from the class logger by its fixed name FTP.
   */
  private static final Logger auditLog;
  static {
    auditLog = LoggerFactory.getLogger("FTP");
  }

  /**
   * Counts total login attempts, not extra retries: login throws after the fifth attempt that ends
   * in an IOException.
   */
  private static final int MAX_LOGIN_RETRIES = 5;

  /**
   * Created once in the constructor and reused for every open/close cycle and every operation.
   */
  private final FTPClient ftpClient;
  private final String serverIp;
  private final String userName;
  private final String password;
  private final Integer connectTimeout;
  /**
   * Computed once from serverIp and passed with each audit line.
   */
  private final String remoteAddress;
  /**
   * May be null, and then no audit listener is installed at all.
   */
  private final ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource;
  /**
   * Both flags are volatile, so a change made from another thread is seen by the next log decision
   * without locking.
   */
  private volatile boolean logAudit;
  private volatile boolean isVerbose;

  /**
   * Ten seconds, or 10,000 ms, used by the shorter constructor as both the connect timeout and the
   * default socket timeout.
   */
  private final static int DEFAULT_DEFAULT_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(10);

  public FtpConnectionImpl(String serverIp, String userName, String password,
      ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource) {
    this(serverIp, userName, password, serverTimeProviderSource, DEFAULT_DEFAULT_TIMEOUT);
  }

  /**
   * Nothing touches the network here, and connecting waits for open. A null connectTimeout leaves
   * FTPClient's own timeouts unchanged.
   */
  public FtpConnectionImpl(String serverIp, String userName, String password,
      ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource, Integer connectTimeout) {
    this.serverIp = serverIp;
    this.userName = userName;
    this.password = password;
    this.remoteAddress = InetAddressUtils.createPaddedAddress(serverIp);

    this.serverTimeProviderSource = serverTimeProviderSource;
    this.connectTimeout = connectTimeout;
    this.ftpClient = new FTPClient();
    configureFtpClient();
  }

  private void configureFtpClient() {
    // Set before connecting, so commands and replies, including path names, are exchanged as
    // UTF-8.
    ftpClient.setControlEncoding("UTF-8");
    // Without a time source no listener exists, so setAuditLogging then has no effect. With one,
    // the listener is always attached and AuditLogWriter checks the flag on every write.
    if (serverTimeProviderSource != null) {
      // login details are masked in the audit log
      ftpClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(new AuditLogWriter()), true));
    }
    if (connectTimeout != null) {
      // The same value bounds the initial connect and becomes the socket timeout for later reads
      // on the connection.
      ftpClient.setConnectTimeout(connectTimeout);
      ftpClient.setDefaultTimeout(connectTimeout);
    }
  }

  @Override
  public boolean isAuditLogging() {
    return logAudit;
  }

  @Override
  public void setAuditLogging(boolean logActivity) {
    this.logAudit = logActivity;
  }

  @Override
  public boolean isVerbose() {
    return isVerbose;
  }

  @Override
  public void setIsVerbose(boolean isVerbose) {
    this.isVerbose = isVerbose;
  }

  @Override
  public void open() throws IOException {
    // Calling open on an instance that is already connected does nothing apart from the verbose
    // log line.
    if (isOpen() == false) {
      connectAndLogin();
    } else {
      if (isVerbose()) {
        log.info("Already connected");
      }
    }
  }

  /**
   * Cleanup is nested to match progress. A failed connect throws before any try block, and a
   * rejected or failed login only disconnects. A failure in post-login configuration logs out and
   * then disconnects. On success the connection stays open.
   */
  public void connectAndLogin() throws IOException {
    boolean allSuccessful = false;
    connect();
    try {
      boolean loginOk = login();
      // login returns false for a negative server reply, which is not retried; only IOExceptions
      // are retried.
      if (loginOk == false) {
        throw new IOException("Connection rejected (login failed)");
      }
      try {
        configureConnectionAfterLogin();
        allSuccessful = true;
      } finally {
        if (allSuccessful == false) {
          logout();
        }
      }
    } finally {
      if (allSuccessful == false) {
        disconnect();
      }
    }
    // getStatus sends a STAT command to the server, so it runs only when info logging is enabled,
    // and its result is printed only in verbose mode.
    if (allSuccessful && log.isInfoEnabled()) {
      String status = ftpClient.getStatus();
      String trimmedStatus = StringUtils.safeTrim(status);
      if (isVerbose()) {
        log.info("Server status [{}]", trimmedStatus);
      }
    }
  }

  private void connect() throws IOException {
    ftpClient.connect(serverIp);
    if (isVerbose()) {
      log.info("Connected to server [{}]", serverIp);
    }
  }

  /**
   * Loops until the server answers the login at all. Each IOException sleeps 100 ms and counts as
   * one attempt. With MAX_LOGIN_RETRIES at 5, attempts 1 to 4 are retried and the fifth throws the
   * wrapped exception, after five sleeps in total.
   */
  private boolean login() throws IOException {
    boolean loginResponseReceived = false;
    int loginRetries = 0;
    boolean loginOk = false;
    do {
      try {
        // With no user name the anonymous login is used. It sends the given password when that is
        // non-empty and a fixed placeholder address otherwise.
        if (userName != null) {
          loginOk = ftpClient.login(userName, password);
        } else {
          loginOk = ftpClient.login("anonymous",
              (password != null && password.isEmpty() == false ? password : "nobody@ftp-client.example"));
        }
        loginResponseReceived = true;
      } catch (IOException ex) {
        log.warn("Failed to login to the FTP server, try " + (loginRetries + 1) + " of " + MAX_LOGIN_RETRIES, ex);
        // wait a bit
        ApiUtils.uninterruptibleSleep(100);
        if (loginRetries + 1 >= MAX_LOGIN_RETRIES) {
          throw new IOException("Failed to login to the FTP server", ex);
        } else {
          loginRetries++;
        }
      }
    } while (!loginResponseReceived);


    // Holds the reply text of the login command. It is logged at info on success in verbose mode,
    // and always at error on rejection.
    String loginResult = StringUtils.safeTrim(ftpClient.getReplyString());
    if (loginOk) {
      if (isVerbose()) {
        log.info("Login ok, result [{}]", loginResult);
      }
    } else {
      log.error("Login failed, result [{}]", loginResult);
    }
    return loginOk;
  }

  /**
   * Applied after every login rather than in the constructor, because FTPClient returns its data
   * connection mode and file type to their defaults when it connects.
   */
  private void configureConnectionAfterLogin() throws IOException {
    ftpClient.enterLocalPassiveMode();
    // Sets 1 MiB, or 1,048,576 bytes. The transfer methods also pass getBufferSize as the chunk
    // size to StreamUtils.copyStream.
    ftpClient.setBufferSize(1024 * 1024);
    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
  }

  @Override
  public void close() {
    // Closing an instance that is not connected only logs a warning and does not throw.
    if (isOpen()) {
      logoutAndDisconnect();
    } else {
      log.warn("Not connected");
    }
  }

  /**
   * logout swallows its own failures, so disconnect always runs afterwards.
   */
  private void logoutAndDisconnect() {
    logout();
    disconnect();
  }

  /**
   * Errors are logged rather than thrown, so the cleanup paths in connectAndLogin and close can go
   * on to disconnect.
   */
  private void logout() {
    try {
      ftpClient.logout();
      if (isVerbose()) {
        log.info("FTP logout ok");
      }
    } catch (IOException ex) {
      log.error("Failed to logout from FTP, proceeding to disconnect", ex);
    }
  }

  /**
   * Errors are logged rather than thrown, so callers in finally blocks never replace an earlier
   * exception with this one.
   */
  private void disconnect() {
    try {
      ftpClient.disconnect();
      if (isVerbose()) {
        log.info("Disconnected from server [{}]", serverIp);
      }
    } catch (IOException ex) {
      log.error("Failed to disconnect from FTP", ex);
    }
  }

  @Override
  public boolean isOpen() {
    // Reflects only the control socket state and sends nothing to the server.
    return ftpClient.isConnected();
  }

  @Override
  public boolean isAvailable() {
    return ftpClient.isAvailable();
  }

  /**
   * Exposes the shared client to subclasses; anything done through it changes the same connection
   * and working directory.
   */
  protected FTPClient getFtpClient() {
    return ftpClient;
  }

  /**
   * Returns an empty string when the server gave no reply lines, so callers can use string methods
   * on the result without a null check.
   */
  private String getFirstReplyString() {
    String[] replyStrings = ftpClient.getReplyStrings();
    if (replyStrings != null && replyStrings.length != 0) {
      return replyStrings[0];
    }
    return "";
  }

  @Override
  public void createDirectory(String parent, String name) throws IOException {
    // Joins with exactly one slash: parent /a or /a/ with name b both give /a/b, and a null parent
    // gives just b.
    String fullName = (parent != null ? parent + (parent.endsWith("/") ? "" : "/") : "") + name;
    boolean mkdirOk = ftpClient.makeDirectory(fullName);
    if (!mkdirOk) {
      int replyCode = ftpClient.getReplyCode();
      String replyString = getFirstReplyString();
      // A 550 reply whose first line contains file exists, in any letter case, gets its own
      // message, so callers can tell an existing directory from other refusals.
      if (replyCode == 550 && (replyString.toLowerCase().contains("file exists"))) {
        throw new IOException("Directory already exists: " + fullName);
      }
      throw new IOException("Failed to create directory: " + fullName + " [" + replyString + "]");
    }
  }

  @Override
  public void ensureDirectoryTree(String path) throws IOException {
    boolean absolute = path.startsWith("/");
    String dir = "";
    String[] tmp = path.split("/");
    for (int i = 0; i < tmp.length; i++) {
      if (tmp[i].isEmpty() == false && dir.equalsIgnoreCase("/") == false) {
        dir += (absolute == false && dir.isEmpty() ? "" : "/") + tmp[i];
        boolean mkdirOk = ftpClient.makeDirectory(dir);
        if (!mkdirOk) {
          // A false result is only traced and the walk goes on, so a level that cannot be made
          // does not stop the later ones.
          log.trace(dir + " " + ftpClient.getReplyString());
        }
      }
    }
  }

  @Override
  public String ensureDirectoryTreeForFile(String path) throws IOException {
    boolean absolute = path.startsWith("/");
    String dir = "";
    String[] tmp = path.split("/");
    for (int i = 0; i < tmp.length - 1; i++) {
      if (tmp[i].isEmpty() == false && dir.equalsIgnoreCase("/") == false) {
        dir += (absolute == false && dir.isEmpty() ? "" : "/") + tmp[i];
        if (!ftpClient.makeDirectory(dir)) {
          log.trace(dir + " " + ftpClient.getReplyString());
        }
      }
    }
    return tmp[tmp.length - 1];
  }

  @Override
  public FTPFile listFile(String path) throws IOException {
    // Uses MLST on a single path; the download treats a null result as file not found.
    return ftpClient.mlistFile(path);
  }

  @Override
  public List<FTPFile> listFiles(String path) throws IOException {
    // Changes the working directory to path and leaves it there, then lists that directory. The
    // result is a new ArrayList, so callers may modify it.
    if (ftpClient.changeWorkingDirectory(path) == false) {
      throw new IOException("Failed to change to directory [" + path + "]");
    }
    FTPFile[] files = ftpClient.listFiles();
    return new ArrayList<FTPFile>(Arrays.asList(files));
  }

  @Override
  public List<FTPFile> listDirectories(String path) throws IOException {
    // Same side effect as listFiles: the working directory stays at path afterwards.
    if (ftpClient.changeWorkingDirectory(path) == false) {
      throw new IOException("Failed to change to directory [" + path + "]");
    }
    FTPFile[] directories = ftpClient.listDirectories();
    return new ArrayList<FTPFile>(Arrays.asList(directories));
  }

  /** Reads the server's end-of-transfer reply; a false result is traced and thrown as an IOException. */
  private void completePendingCommand() throws IOException {
    if (ftpClient.completePendingCommand() == false) {
      log.trace("Completing FTP command failed!");
      throw new IOException("Completing FTP command failed [" + StringUtils.safeTrim(ftpClient.getReplyString()) + "]");
    }
  }

  @Override
  public void move(String sourcePath, String targetPath) throws IOException {
    // Renames on the server with RNFR and RNTO, and puts the trimmed reply text into the
    // exception.
    if (ftpClient.rename(sourcePath, targetPath) == false) {
      throw new IOException("Failed to move [" + sourcePath + "] to [" + targetPath + "] ["
          + StringUtils.safeTrim(ftpClient.getReplyString()) + "]");
    }
  }

  @Override
  public boolean delete(String path) throws IOException {
    boolean deleted = ftpClient.deleteFile(path);
    if (!deleted) {
      int replyCode = ftpClient.getReplyCode();
      if (replyCode == 550) {
        if (isVerbose()) {
          log.debug("File not deleted [{}], server returned {}", path, replyCode);
        }
        return true;
      }
    }
    return deleted;
  }

  @Override
  public String getWorkingDirectory() throws IOException {
    return ftpClient.printWorkingDirectory();
  }

  @Override
  public String getClosestExistingPath(String path) throws IOException {
    boolean cdResult = ftpClient.changeWorkingDirectory(path);
    if (cdResult) {
      return path;
    }
    String[] pathTree = FileUtils.getPathTree(path, true, "/");
    for (int i = 1; i < pathTree.length; i++) {
      cdResult = ftpClient.changeWorkingDirectory(pathTree[i]);
      if (cdResult) {
        return pathTree[i];
      }
    }
    throw new IOException("Failed to change to directory with parent, starting from: " + path + " ["
        + ftpClient.getReplyString().trim() + "]");
  }

  @Override
  public String downloadFileToUniqueTempFile(String sourcePath, File target, TransferMonitor monitor)
      throws IOException {
    if (sourcePath.startsWith("/") == false) {
      throw new IllegalArgumentException("Absolute source path is required");
    }
    if (isVerbose()) {
      log.debug("Downloading from path [{}]", sourcePath);
    }
    String parentPath = FileUtils.getParentPath(sourcePath, "/");
    String fileName = FileUtils.getFileName(sourcePath, "/");
    String[] splitExtension = FileUtils.splitExtension(fileName);
    // The prefix always has at least three characters, which File.createTempFile requires. A name
    // split into report and csv gives prefix __report_ and suffix .csv; a null extension makes
    // createTempFile use .tmp.
    String baseTempFileName = "__" + splitExtension[0] + "_";
    String extension = splitExtension[1] != null ? "." + splitExtension[1] : null;


    if (ftpClient.changeWorkingDirectory(parentPath) == false) {
      throw new IOException("Failed to change to parent directory [" + parentPath + "]");
    }
    File targetParent = target.getParentFile();
    // Missing local parent directories are created first. A null parent makes createTempFile use
    // the system temp directory.
    if (targetParent != null && targetParent.exists() == false) {
      boolean mkdirsOk = targetParent.mkdirs();
      if (mkdirsOk == false) {
        throw new IOException("Failed to create directory [" + targetParent.getAbsolutePath() + "]");
      }
    }
    OutputStream targetStream = null;
    boolean transferOk = false;
    File tempFile = null;
    try {
      // Looked up relative to the working directory set above; its size becomes the expected byte
      // count for the monitor and the short-copy check.
      FTPFile file = listFile(fileName);
      if (file == null) {
        throw new FileNotFoundException("File [" + sourcePath + "] not found");
      }
      long transferLength = file.getSize();

      tempFile = File.createTempFile(baseTempFileName, extension, targetParent);
      if (isVerbose()) {
        log.debug("Using temp target file [" + tempFile.getAbsolutePath() + "]");
      }
      targetStream = new FileOutputStream(tempFile);

      // A 1xx preliminary reply means the data connection is open; anything else is thrown with
      // the server's reply text.
      InputStream ftpInputStream = ftpClient.retrieveFileStream(fileName);
      boolean complete = false;
      try {
        int reply = ftpClient.getReplyCode();
        if (!FTPReply.isPositivePreliminary(reply)) {
          String errorStr = ftpClient.getReplyString();
          log.info(errorStr);
          throw new IOException(errorStr);
        }
        String replyString = ftpClient.getReplyString();
        if (isVerbose()) {
          log.debug(replyString);
        }
        if (ftpInputStream == null) {
          throw new IOException(
              "Failed to open stream, no error reported, reply string is [" + replyString + "]");
        }
        ftpInputStream = new BufferedInputStream(ftpInputStream);

        if (monitor != null) {
          monitor.setTotalBytes(transferLength);
        }

        StreamCopyMonitor streamCopyMonitor = new TransferToStreamCopyMonitorAdapter(monitor);
        long transferredLength =
            StreamUtils.copyStream(ftpInputStream, targetStream, true, ftpClient.getBufferSize(), streamCopyMonitor);

        // A short copy only produces a warning; success is decided by the completion reply below.
        if (transferLength != transferredLength) {
          log.warn("Only {} of {} bytes transferred, cancellation or other problem", transferredLength, transferLength);
        }

        if (isVerbose()) {
          log.debug("Transfer finished, closing ftp file streams");
        }
      } finally {
        try {
          if (null != ftpInputStream) {
            ftpInputStream.close();
          }
        } catch (IOException ex) {
          log.warn("Failed to close output stream", ex);
        }
        /*
         * For FTP, we need to complete after a stream operation once a data stream was opened
         */
        if (null != ftpInputStream) {
          try {
            complete = ftpClient.completePendingCommand();
            if (!complete) {
              log.warn("Complete pending command returned false");
            }
          } catch (IOException ex) {
            log.warn("Failed to complete command", ex);
          }
        }
      }
      // complete stays false when no stream was opened, when the server's final reply was
      // negative, or when reading that reply failed. Each of these ends in an IOException, and the
      // temp file is removed.
      if (!complete) {
        throw new IOException("Failed to complete download [" + StringUtils.safeTrim(ftpClient.getReplyString()) + "]");
      }
      transferOk = true;
    } finally {
      try {
        if (null != targetStream) {
          targetStream.close();
        }
      } catch (IOException ex) {
        log.warn("Failed to close input stream", ex);
      }
      // Only the file made by createTempFile in this call is deleted, and only when the transfer
      // did not finish.
      if (transferOk == false && tempFile != null && tempFile.exists()) {
        boolean deleteOk = tempFile.delete();
        if (deleteOk == false) {
          log.warn("Failed to delete temp file");
        }
      }
    }
    if (tempFile == null) {
      // sanity check
      throw new ImplementationError("Sanity check failed - no temp file created");
    }
    return tempFile.getAbsolutePath();
  }

  @Override
  public void uploadBytesToFile(byte[] content, String targetPath, TransferMonitor monitor) throws IOException {
    if (targetPath.startsWith("/") == false) {
      throw new IllegalArgumentException("Absolute target path is required");
    }
    if (isVerbose()) {
      log.debug("Uploading to path [{}]", targetPath);
    }
    String parentPath = FileUtils.getParentPath(targetPath, "/");
    String fileName = FileUtils.getFileName(targetPath, "/");
    if (ftpClient.changeWorkingDirectory(parentPath) == false) {
      throw new IOException("Failed to change to parent directory [" + parentPath + "]");
    }
    long transferLength = content.length;
    ByteArrayInputStream sourceStream = new ByteArrayInputStream(content);
    try {
      // The 1xx reply is checked before the null stream, so a refusal surfaces with the server's
      // text rather than the generic message.
      OutputStream ftpOutputStream = ftpClient.storeFileStream(fileName);
      try {
        int reply = ftpClient.getReplyCode();
        if (!FTPReply.isPositivePreliminary(reply)) {
          String errorStr = ftpClient.getReplyString();
          log.info(errorStr);
          throw new IOException(errorStr);
        }
        if (ftpOutputStream == null) {
          throw new IOException(
              "Failed to open stream, no error reported, reply string is [" + ftpClient.getReplyString() + "]");
        }
        String replyString = ftpClient.getReplyString();
        if (isVerbose()) {
          log.debug(replyString);
        }
        ftpOutputStream = new BufferedOutputStream(ftpOutputStream);

        if (monitor != null) {
          monitor.setTotalBytes(transferLength);
        }

        StreamCopyMonitor streamCopyMonitor = new TransferToStreamCopyMonitorAdapter(monitor);
        long transferredLength =
            StreamUtils.copyStream(sourceStream, ftpOutputStream, true, ftpClient.getBufferSize(), streamCopyMonitor);

        if (transferLength != transferredLength) {
          log.warn("Only {} of {} bytes transferred, cancellation or other problem", transferredLength, transferLength);
        }

        if (isVerbose()) {
          log.debug("Transfer finished, closing ftp file streams");
        }
      } finally {
        try {
          if (null != ftpOutputStream) {
            ftpOutputStream.close();
          }
        } catch (IOException ex) {
          log.warn("Failed to close output stream", ex);
        }
      }
    } finally {
      try {
        sourceStream.close();
      } catch (IOException ex) {
        log.warn("Failed to close input stream", ex);
      }
    }
    // The stream is already closed at this point, as completePendingCommand requires. A false
    // result is traced and thrown as an IOException.
    completePendingCommand();
  }

  @Override
  public String uploadFileToUniqueTempFile(File source, String targetPath, TransferMonitor monitor) throws IOException {
    if (targetPath.startsWith("/") == false) {
      throw new IllegalArgumentException("Absolute target path is required");
    } else if (source.canRead() == false) {
      if (source.exists() == false) {
        throw new FileNotFoundException("Source file [" + source.getAbsolutePath() + "] does not exist");
      } else {
        throw new IOException("Source file [" + source.getAbsolutePath() + "] is not readable");
      }
    }
    if (isVerbose()) {
      log.debug("Uploading to path [{}]", targetPath);
    }
    String parentPath = FileUtils.getParentPath(targetPath, "/");
    String fileName = FileUtils.getFileName(targetPath, "/");
    if (ftpClient.changeWorkingDirectory(parentPath) == false) {
      throw new IOException("Failed to change to parent directory [" + parentPath + "]");
    }
    long transferLength = source.length();
    InputStream sourceStream = new FileInputStream(source);
    String resultPath;
    try {
      OutputStream ftpOutputStream = ftpClient.storeUniqueFileStream(fileName);
      try {
        int reply = ftpClient.getReplyCode();
        if (!FTPReply.isPositivePreliminary(reply)) {
          String errorStr = ftpClient.getReplyString();
          log.info(errorStr);
          throw new IOException(errorStr);
        }
        if (ftpOutputStream == null) {
          throw new IOException(
              "Failed to open stream, no error reported, reply string is [" + ftpClient.getReplyString() + "]");
        }
        String replyString = ftpClient.getReplyString();
        if (isVerbose()) {
          log.debug(replyString);
        }
        // STOU lets the server pick the stored name, and this code takes it from the second
        // space-separated token of the first reply line, or the third when the second is "FILE:".
        // For example, a first line "150 abc123" with parentPath "/in" gives "/in/abc123". The
        // requested fileName is only a hint.
        String[] replyParts = replyString.split("\r\n");
        String[] firstLineParts = replyParts[0].split(" ");
        if (firstLineParts.length < 2) {
          throw new IOException(
              "Unparsable server reply (at least two space separated strings expected on line 1) ["
                  + replyString + "]");
        }
        int nameIndex = (firstLineParts.length > 2 && "FILE:".equalsIgnoreCase(firstLineParts[1])) ? 2 : 1;
        resultPath = parentPath + "/" + firstLineParts[nameIndex];

        ftpOutputStream = new BufferedOutputStream(ftpOutputStream);

        if (monitor != null) {
          monitor.setTotalBytes(transferLength);
        }

        StreamCopyMonitor streamCopyMonitor = new TransferToStreamCopyMonitorAdapter(monitor);
        long transferredLength =
            StreamUtils.copyStream(sourceStream, ftpOutputStream, true, ftpClient.getBufferSize(), streamCopyMonitor);

        if (transferLength != transferredLength) {
          log.warn("Only {} of {} bytes transferred, cancellation or other problem", transferredLength, transferLength);
        }

        if (isVerbose()) {
          log.debug("Transfer finished, closing ftp file streams");
        }
      } finally {
        try {
          if (null != ftpOutputStream) {
            ftpOutputStream.close();
          }
        } catch (IOException ex) {
          log.warn("Failed to close output stream", ex);
        }
      }
    } finally {
      try {
        sourceStream.close();
      } catch (IOException ex) {
        log.warn("Failed to close input stream", ex);
      }
    }
    // Runs only after both streams are closed and no exception has escaped, and it reads the
    // transfer's final reply.
    completePendingCommand();
    return resultPath;
  }

  public void uploadFile(File source, String targetPath, TransferMonitor monitor) throws IOException {
    if (targetPath.startsWith("/") == false) {
      throw new IllegalArgumentException("Absolute target path is required");
    } else if (source.canRead() == false) {
      if (source.exists() == false) {
        throw new FileNotFoundException("Source file [" + source.getAbsolutePath() + "] does not exist");
      } else {
        throw new IOException("Source file [" + source.getAbsolutePath() + "] is not readable");
      }
    }
    if (isVerbose()) {
      log.debug("Uploading to path [{}]", targetPath);
    }
    String parentPath = FileUtils.getParentPath(targetPath, "/");
    String fileName = FileUtils.getFileName(targetPath, "/");
    if (ftpClient.changeWorkingDirectory(parentPath) == false) {
      throw new IOException("Failed to change to parent directory [" + parentPath + "]");
    }
    long transferLength = source.length();
    InputStream sourceStream = new FileInputStream(source);
    try {
      OutputStream ftpOutputStream = ftpClient.storeFileStream(fileName);
      try {
        int reply = ftpClient.getReplyCode();
        if (!FTPReply.isPositivePreliminary(reply)) {
          String errorStr = ftpClient.getReplyString();
          log.info(errorStr);
          throw new IOException(errorStr);
        }
        if (ftpOutputStream == null) {
          throw new IOException(
              "Failed to open stream, no error reported, reply string is [" + ftpClient.getReplyString() + "]");
        }
        ftpOutputStream = new BufferedOutputStream(ftpOutputStream);

        if (monitor != null) {
          monitor.setTotalBytes(transferLength);
        }

        StreamCopyMonitor streamCopyMonitor = new TransferToStreamCopyMonitorAdapter(monitor);
        long transferredLength =
            StreamUtils.copyStream(sourceStream, ftpOutputStream, true, ftpClient.getBufferSize(), streamCopyMonitor);

        if (transferLength != transferredLength) {
          log.warn("Only {} of {} bytes transferred, cancellation or other problem", transferredLength, transferLength);
        }

        if (isVerbose()) {
          log.debug("Transfer finished, closing ftp file streams");
        }
      } finally {
        try {
          if (null != ftpOutputStream) {
            ftpOutputStream.close();
          }
        } catch (IOException ex) {
          log.warn("Failed to close output stream", ex);
        }
      }
    } finally {
      try {
        sourceStream.close();
      } catch (IOException ex) {
        log.warn("Failed to close input stream", ex);
      }
    }
    completePendingCommand();
  }

  /**
   * Bridges StreamUtils progress callbacks to an optional TransferMonitor, turning per-chunk
   * counts into the running total that the monitor receives.
   */
  private static class TransferToStreamCopyMonitorAdapter implements StreamCopyMonitor {
    private long totalTransferredBytes;
    private final TransferMonitor transferMonitor;

    protected TransferToStreamCopyMonitorAdapter(TransferMonitor transferMonitor) {
      this.transferMonitor = transferMonitor;
    }

    @Override
    public boolean isCancelled() {
      // With no monitor, the copy can never be cancelled.
      if (transferMonitor == null) {
        return false;
      }
      return transferMonitor.isCancelled();
    }

    @Override
    public void addCopiedBytes(long bytes) {
      // Chunks of 4096 and 1000 bytes report 4096 and then 5096. A new adapter is made for each
      // transfer, so the total starts at zero each time.
      totalTransferredBytes += bytes;
      if (transferMonitor != null) {
        transferMonitor.setTransferredBytes(totalTransferredBytes);
      }
    }
  };

  /**
   * Receives each text chunk printed by PrintCommandListener and forwards it as one audit entry.
   * It holds no buffer, so close and flush do nothing.
   */
  private class AuditLogWriter extends Writer {

    @Override
    public void close() throws IOException {
    }

    @Override
    public void flush() throws IOException {
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
      // Checked on every write, so setAuditLogging starts or stops audit output at once.
      // serverTimeProviderSource is non-null here, because this writer is only installed when it
      // exists.
      boolean logActivityNow = isAuditLogging() && auditLog.isInfoEnabled();
      if (logActivityNow) {
        ServerTimeProvider serverTimeProvider = serverTimeProviderSource.getObject();
        String message = new String(cbuf, off, len);
        // Surrounding whitespace, such as a trailing line break, is trimmed off before the chunk
        // becomes an audit entry.
        AuditLogUtils.logIncomingOrOutgoing(auditLog, serverTimeProvider, remoteAddress, null, "[{}]",
            StringUtils.safeTrim(message));
      }
    }

  }

}
