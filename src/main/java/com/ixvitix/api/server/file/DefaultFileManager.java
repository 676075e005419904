/*
 * Client-side file manager for one remote server: each public operation checks its arguments,
 * wraps the request in a command, puts it on a FileCommandQueue built over the given DataStream,
 * and blocks until that command's trap records the matching reply or the server response timeout
 * passes. Each command sends its request from doExecute and owns one trap that waits for a single
 * reply type (LIST, COPY, MOVE, DELETE or MKDIR), decodes it through the shared FileServiceClient
 * and stores the result for the waiting caller. A separate error trap on the queue logs ERROR
 * packets. When activity logging is on and the FILEMNGR audit logger accepts INFO, operations also
 * write outgoing and incoming audit records stamped through a time provider fetched once per
 * operation. initialize starts the queue and registers the error trap, and destroy hands shutdown
 * to the queue.
 */
package com.ixvitix.api.server.file;

import com.ixvitix.api.server.InetAddressUtils;
import com.ixvitix.api.server.audit.AuditLogUtils;
import com.ixvitix.api.server.connection.PartialConnectionDeathHandler;
import com.ixvitix.api.server.data.DataChannel;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.client.file.FileListInfo;
import com.ixvitix.api.server.data.client.file.FileMessageHeader;
import com.ixvitix.api.server.data.client.file.FileMessageType;
import com.ixvitix.api.server.data.client.file.FileOpResult;
import com.ixvitix.api.server.data.client.file.FileOpStatus;
import com.ixvitix.api.server.data.client.file.FileServiceClient;
import com.ixvitix.api.server.data.command.AbstractDataCommand;
import com.ixvitix.api.server.data.command.AbstractDataPacketTrap;
import com.ixvitix.api.server.data.command.DataPacketTrap;
import com.ixvitix.api.server.data.command.DataPacketTrapResult;
import com.ixvitix.api.server.time.ServerTimeProvider;
import com.ixvitix.api.util.ObjectSource;

import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of {@link FileManager} that uses {@link FileCommandQueue}.
 */
public class DefaultFileManager implements FileManager {

  /**
   * Diagnostic logger keyed by class; audit records go to the separate FILEMNGR logger below,
   * whose INFO level is one of the two conditions for audit logging.
   */
  private static final Logger log = LoggerFactory.getLogger(DefaultFileManager.class);
  private static final Logger auditLog = LoggerFactory.getLogger("FILEMNGR");

  /**
   * Shared by every command and trap here: it builds each request packet and decodes each reply
   * header, and it is also handed to the command queue.
   */
  private final FileServiceClient serviceClient = new FileServiceClient();
  /**
   * Turns the XML of a LIST reply into the ServerFileTree that stat and tree return.
   */
  private final FileListXmlUnmarshaller fileListXmlUnmarshaller = new FileListXmlUnmarshaller();

  private final String serverId;
  private final String name;
  /**
   * Derived from serverId in the constructor and passed to every audit record as the remote side
   * of the exchange.
   */
  private final String remoteAddress;
  private final FileCommandQueue commandQueue;
  private final ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource;

  /**
   * Volatile, like the timeout below, so a setter call from any thread is seen by the next
   * operation; each operation reads the flag once at its start, so toggling it mid-call does not
   * change that call's logging.
   */
  private volatile boolean logActivity;
  /**
   * Read when waiting for a command and again when each command's trap is constructed, so a new
   * value applies only to commands created after the change.
   */
  private volatile long serverResponseTimeoutMs = DEFAULT_SERVER_RESPONSE_TIMEOUT_MS;

  private static final String NULL_OR_EMPTY_MSG = "Null or empty path";
  private static final String COMMAND_FAILED_MSG = "Failed to execute server command";

  public DefaultFileManager(String serverId,
                            DataStream stream,
                            PartialConnectionDeathHandler deathHandler,
                            ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource) {

    this.serverId = serverId;
    this.name = "FileManager[" + serverId + "]";
    this.remoteAddress = InetAddressUtils.createPaddedAddress(serverId);
    // The queue name is derived from this manager's name; for example, serverId "s1" gives
    // "FileManager[s1]-queue".
    this.commandQueue = new FileCommandQueue(name + "-queue", serviceClient, stream, deathHandler);
    this.serverTimeProviderSource = serverTimeProviderSource;
  }

  @Override
  public void initialize() {
    commandQueue.initialize();
    // The queue is started first and the error trap is added afterward; this trap is registered on
    // the queue itself rather than created by a command.
    commandQueue.addPacketTrap(new ErrorTrap());
  }

  @Override
  public void destroy(boolean stable) {
    commandQueue.destroy(stable);
  }

  public String getServerId() {
    return serverId;
  }

  public String getName() {
    return name;
  }

  public long getServerResponseTimeoutMs() {
    return serverResponseTimeoutMs;
  }

  public void setServerResponseTimeoutMs(long serverResponseTimeoutMs) {
    this.serverResponseTimeoutMs = serverResponseTimeoutMs;
  }

  /**
   * @return true if the file manager operations should be logged to audit file.
   */
  public boolean isLogActivity() {
    return logActivity;
  }

  /**
   * @param logActivity true if the file manager operations should be logged to audit file.
   */
  public void setLogActivity(boolean logActivity) {
    this.logActivity = logActivity;
  }

  @Override
  public ServerFileRep[] roots() {
    // Only one root is offered, and access sends nothing, so this returns without contacting the
    // server.
    return new ServerFileRep[] { access("/ixvitix/media") };
  }

  /**
   * Stat is list with zero recursion.
   *
   * @param path the path
   * @return stat for the path
   */
  @Override
  public ServerFileStat stat(String path) {

    // Validation happens before any command is created, so a bad path never reaches the queue.
    if (path == null || path.isEmpty()) throw new IllegalArgumentException(NULL_OR_EMPTY_MSG);

    // Audit logging needs both the per-manager flag and INFO on the audit logger; checking both up
    // front avoids fetching a time provider and rendering the reply tree when either check fails.
    boolean logActivityNow = isLogActivity() && auditLog.isInfoEnabled();
    if (logActivityNow) {
      return executeStatCommandLogged(path);
    }
    return executeStatCommand(path);
  }

  private ServerFileTree executeStatCommandLogged(String path) {
    // One provider is fetched per operation, so the outgoing and incoming records of this exchange
    // are stamped through the same instance.
    ServerTimeProvider serverTimeProvider = getServerTimeProvider();
    logOutgoing(serverTimeProvider, "STAT", "[{}]", path);
    // Recursion 0 asks for the path itself with no children; passing true lets the trap also
    // record the raw XML.
    ListCommand command = new ListCommand(path, 0, true, serverTimeProvider);
    ServerFileTree tree = executeListCommand(command);
    // The tree is rendered only after the command succeeds; if executeListCommand throws, no
    // incoming record is written.
    String responseString = buildListResponseString(tree);
    logIncoming(serverTimeProvider, "STAT", "{}", responseString);
    return tree;
  }

  private ServerFileTree executeStatCommand(String path) {
    // Without logging the trap never reads the provider, so null is passed.
    ListCommand command = new ListCommand(path, 0, false, null);
    return executeListCommand(command);
  }

  private ServerFileTree executeListCommand(ListCommand command) {
    try {
      // Queueing and waiting share one try block, so a failure to enqueue, an interrupt or a
      // timeout each surface as FileManagerException with the original as cause.
      commandQueue.addCommand(command);
      command.waitUntilComplete(getServerResponseTimeoutMs());
    } catch (Exception ex) {
      throw new FileManagerException(COMMAND_FAILED_MSG, ex);
    }
    // The tree is set by ListResponseTrap when the LIST reply arrives; that trap throws instead of
    // setting it when the server reports an error.
    return command.getTree();
  }

  @Override
  public ServerFileTree tree(String path, int depth) {

    if (path == null || path.isEmpty()) throw new IllegalArgumentException(NULL_OR_EMPTY_MSG);
    // Depth 0 asks for the same thing stat does; list uses depth 1 to get direct children.
    if (depth < 0) throw new IllegalArgumentException("Depth less than zero");

    boolean logActivityNow = isLogActivity() && auditLog.isInfoEnabled();
    if (logActivityNow) {
      return executeTreeCommandLogged(path, depth);
    }
    return executeTreeCommand(path, depth);
  }

  private ServerFileTree executeTreeCommandLogged(String path, int depth) {
    ServerTimeProvider serverTimeProvider = getServerTimeProvider();
    // The depth is recorded as well; path "/ixvitix/media" with depth 2 gives the arguments
    // "[/ixvitix/media], 2".
    logOutgoing(serverTimeProvider, "TREE", "[{}], {}", path, depth);
    ListCommand command = new ListCommand(path, depth, true, serverTimeProvider);
    ServerFileTree tree = executeListCommand(command);
    String responseString = buildListResponseString(tree);
    logIncoming(serverTimeProvider, "TREE", "{}", responseString);
    return tree;
  }

  private ServerFileTree executeTreeCommand(String path, int depth) {
    ListCommand command = new ListCommand(path, depth, false, null);
    return executeListCommand(command);
  }

  @Override
  public ServerFileRep access(String path) {
    return new ServerFileRep(this, path);
  }

  @Override
  public List<ServerFileRep> list(ServerFileRep root) {
    // Passing a null filter keeps every child.
    return list(root, null);
  }

  @Override
  public List<ServerFileRep> list(ServerFileRep root, FilenameFilter filter) {

    // One level of recursion returns the root and its direct children; each child tree is kept in
    // its ServerFileRep together with the parent handle.
    ServerFileTree tree = tree(root.getAbsolutePath(), 1);
    ServerFileTree[] children = tree.getChildren();
    // Sized for the unfiltered case; filtering can only shrink the list.
    List<ServerFileRep> fileReps = new ArrayList<ServerFileRep>(children.length);
    if (filter == null) {
      for (ServerFileTree child : children) {
        fileReps.add(new ServerFileRep(this, child.getPath(), root, child));
      }
    } else {
      for (ServerFileTree child : children) {
        // The filter receives null for the directory and the child's name, so it can judge by name
        // only; a rejected child is left out without changing the order of the rest.
        if (filter.accept(null, child.getName())) {
          fileReps.add(new ServerFileRep(this, child.getPath(), root, child));
        }
      }
    }
    return fileReps;
  }

  @Override
  public void copy(String source, String destination) {

    // Both paths are checked before anything is logged or queued.
    if (source == null || source.isEmpty()) throw new IllegalArgumentException("Null or empty source");
    if (destination == null || destination.isEmpty()) throw new IllegalArgumentException("Null or empty destination");

    boolean logActivityNow = isLogActivity() && auditLog.isInfoEnabled();
    if (logActivityNow) {
      executeCopyCommandLogged(source, destination);
    } else {
      executeCopyCommand(source, destination);
    }
  }

  private void executeCopyCommandLogged(String source, String destination) {
    ServerTimeProvider serverTimeProvider = getServerTimeProvider();
    logOutgoing(serverTimeProvider, "COPY", "[{}] to [{}]", source, destination);
    // The plain path does the work; the "ok" record follows only if it returns, so a failed copy
    // leaves an outgoing record with no incoming one.
    executeCopyCommand(source, destination);
    logIncoming(serverTimeProvider, "COPY", "ok");
  }

  private void executeCopyCommand(String source, String destination) {
    CopyCommand command = new CopyCommand(source, destination);
    try {
      commandQueue.addCommand(command);
      command.waitUntilComplete(getServerResponseTimeoutMs());
    } catch (Exception ex) {
      throw new FileManagerException(COMMAND_FAILED_MSG, ex);
    }
    // The result is set by CopyResponseTrap; an error result becomes a FileManagerException
    // carrying the server's message, and any other result counts as success.
    FileOpResult result = command.getResult();
    if (result.isError()) {
      throw new FileManagerException("Failed to copy file: " + result.getErrorMessage());
    }
  }

  @Override
  public void move(String source, String destination) {

    if (source == null || source.isEmpty()) throw new IllegalArgumentException("Null or empty source");
    if (destination == null || destination.isEmpty()) throw new IllegalArgumentException("Null or empty destination");

    boolean logActivityNow = isLogActivity() && auditLog.isInfoEnabled();
    if (logActivityNow) {
      executeMoveCommandLogged(source, destination);
    } else {
      executeMoveCommand(source, destination);
    }
  }

  private void executeMoveCommandLogged(String source, String destination) {
    ServerTimeProvider serverTimeProvider = getServerTimeProvider();
    logOutgoing(serverTimeProvider, "MOVE", "[{}] to [{}]", source, destination);
    executeMoveCommand(source, destination);
    // As with copy, the "ok" record is written only when the move did not throw.
    logIncoming(serverTimeProvider, "MOVE", "ok");
  }

  private void executeMoveCommand(String source, String destination) {
    MoveCommand command = new MoveCommand(source, destination);
    try {
      commandQueue.addCommand(command);
      command.waitUntilComplete(getServerResponseTimeoutMs());
    } catch (Exception ex) {
      throw new FileManagerException(COMMAND_FAILED_MSG, ex);
    }
    // An error result becomes a FileManagerException carrying the server's message; any other
    // result counts as success.
    FileOpResult result = command.getResult();
    if (result.isError()) {
      throw new FileManagerException("Failed to move file: " + result.getErrorMessage());
    }
  }

  @Override
  public boolean delete(String path) {

    if (path == null || path.isEmpty()) throw new IllegalArgumentException(NULL_OR_EMPTY_MSG);

    boolean logActivityNow = isLogActivity() && auditLog.isInfoEnabled();
    if (logActivityNow) {
      return executeDeleteProcessLogged(path);
    }
    return executeDeleteProcess(path);
  }

  private boolean executeDeleteProcessLogged(String path) {
    ServerTimeProvider serverTimeProvider = getServerTimeProvider();
    logOutgoing(serverTimeProvider, "DELETE", "[{}]", path);
    boolean wasDeleted = executeDeleteCommand(path);
    // The main result is logged before the sidecar deletes are queued, and only outgoing records
    // are written for those, since their results are never awaited.
    logIncoming(serverTimeProvider, "DELETE", "{}", wasDeleted);
    // Sidecar files are removed only when the main delete reported OK, so a false result leaves
    // any thumbnail and metadata in place.
    if (wasDeleted) {
      String thumbnailPath = createThumbnailPath(path);
      logOutgoing(serverTimeProvider, "DELETE_THUMB", "[{}]", thumbnailPath);
      executeDeleteThumbnailCommand(thumbnailPath);
      String metadataPath = createMetadataPath(path);
      logOutgoing(serverTimeProvider, "DELETE_METADATA", "[{}]", metadataPath);
      executeDeleteMetadataCommand(metadataPath);
    }
    return wasDeleted;
  }

  private boolean executeDeleteProcess(String path) {
    boolean wasDeleted = executeDeleteCommand(path);
    if (wasDeleted) {
      String thumbnailPath = createThumbnailPath(path);
      executeDeleteThumbnailCommand(thumbnailPath);
      String metadataPath = createMetadataPath(path);
      executeDeleteMetadataCommand(metadataPath);
    }
    return wasDeleted;
  }

  private String createThumbnailPath(String path) {
    // Sidecar names are the full path plus a suffix. For example, "/ixvitix/media/a.jpg" becomes
    // "/ixvitix/media/a.jpg.thumb".
    return path + ".thumb";
  }

  private String createMetadataPath(String path) {
    // For example, "/ixvitix/media/a.jpg" becomes "/ixvitix/media/a.jpg.meta".
    return path + ".meta";
  }

  private boolean executeDeleteCommand(String path) {
    DeleteCommand command = new DeleteCommand(path);
    try {
      commandQueue.addCommand(command);
      command.waitUntilComplete(getServerResponseTimeoutMs());
    } catch (Exception ex) {
      throw new FileManagerException(COMMAND_FAILED_MSG, ex);
    }
    FileOpResult result = command.getResult();
    if (result.isError()) {
      throw new FileManagerException("Failed to delete file [" + path + "]: " + result.getErrorMessage());
    }
    // A result that is neither an error nor OK yields false instead of an exception, and the
    // sidecar deletes are then skipped.
    return result.getStatus() == FileOpStatus.OK;
  }

  private void executeDeleteThumbnailCommand(String thumbnailPath) {
    // Queued without waiting for the result
    DeleteCommand thumbnailCommand = new DeleteCommand(thumbnailPath);
    // addCommand is called outside any try block, so a failure to enqueue propagates as thrown
    // rather than as FileManagerException, and the server's answer to this delete is never read.
    commandQueue.addCommand(thumbnailCommand);
  }

  private void executeDeleteMetadataCommand(String metadataPath) {
    // Queued without waiting for the result
    DeleteCommand command = new DeleteCommand(metadataPath);
    // As with the thumbnail, the reply to this delete is never read.
    commandQueue.addCommand(command);
  }

  @Override
  public boolean mkdir(String path) {

    if (path == null || path.isEmpty()) throw new IllegalArgumentException(NULL_OR_EMPTY_MSG);

    boolean logActivityNow = isLogActivity() && auditLog.isInfoEnabled();
    if (logActivityNow) {
      return executeMkdirCommandLogged(path);
    }
    return executeMkdirCommand(path);
  }

  private boolean executeMkdirCommandLogged(String path) {
    ServerTimeProvider serverTimeProvider = getServerTimeProvider();
    logOutgoing(serverTimeProvider, "MKDIR", "[{}]", path);
    boolean wasCreated = executeMkdirCommand(path);
    logIncoming(serverTimeProvider, "MKDIR", "{}", wasCreated);
    return wasCreated;
  }

  private boolean executeMkdirCommand(String path) {
    MkdirCommand command = new MkdirCommand(path);
    try {
      commandQueue.addCommand(command);
      command.waitUntilComplete(getServerResponseTimeoutMs());
    } catch (Exception ex) {
      throw new FileManagerException(COMMAND_FAILED_MSG, ex);
    }
    FileOpResult result = command.getResult();
    if (result.isError()) {
      throw new FileManagerException("Failed to mkdir: " + result.getErrorMessage());
    }
    // Any non-error result counts as created, so this either returns true or throws.
    return true;
  }

  // Inner classes ===================================================================================================

  private class ListCommand extends AbstractDataCommand<FileMessageHeader> {

    /**
     * The trap field below is initialized when the command is created, so its timeout is the
     * server response timeout at that moment.
     */
    private final String path;
    private final int recursion;
    private final boolean logActivityNow;
    private final ServerTimeProvider serverTimeProvider;

    /**
     * Written by the trap and read by executeListCommand after waiting; volatile so the write is
     * visible to the caller whichever thread runs the trap.
     */
    private volatile ServerFileTree tree;
    private final ListResponseTrap trap = new ListResponseTrap();

    protected ListCommand(String path,
                          int recursion,
                          boolean logActivityNow,
                          ServerTimeProvider serverTimeProvider) {
      this.path = path;
      this.recursion = recursion;
      this.logActivityNow = logActivityNow;
      this.serverTimeProvider = serverTimeProvider;
    }

    @Override
    protected DataPacketTrap<FileMessageHeader> createTrap() {
      // Returns the same trap instance on every call, so the tree it fills is the one getTree
      // reads.
      return trap;
    }

    @Override
    protected void doExecute(DataChannel channel) {
      // Sends without waiting; the reply is matched by the trap, not returned here.
      channel.sendPacketNoWait(serviceClient.createListRequestPacket(path, recursion));
    }

    public ServerFileTree getTree() {
      return tree;
    }

    // Object impl ===================================================================================================

    @Override
    public String toString() {
      return "LIST{" + recursion + ", " + path + "}";
    }

    // Inner classes =================================================================================================

    private class ListResponseTrap extends AbstractDataPacketTrap<FileMessageHeader> {

      protected ListResponseTrap() {
        // Captures the manager's timeout at the time the enclosing command is built.
        super(getServerResponseTimeoutMs());
      }

      @Override
      protected DataPacketTrapResult doTrap(DataPacket packet, FileMessageHeader header) {

        // Packets of any other type are left alone.
        if (header.getType() != FileMessageType.LIST) return DataPacketTrapResult.IGNORED;

        FileListInfo response = serviceClient.handleListResponsePacket(header);
        if (response.isError()) {
          // An error reply is thrown from inside the trap, so tree stays null; the message names
          // the path and recursion, not the server's error text.
          throw new FileManagerException("Failed to list contents for path [" + path + "] with recursion " + recursion);
        }
        if (logActivityNow) {
          // The raw XML is logged before parsing, so it is recorded even if unmarshalling then
          // throws.
          logIncoming(serverTimeProvider, "LIST_XML", "\n{}\n", response.getXml());
        }
        // tree is assigned before SATISFIED is returned.
        tree = parse(response);
        return DataPacketTrapResult.SATISFIED;
      }

      private ServerFileTree parse(FileListInfo response) {
        return fileListXmlUnmarshaller.unmarshallFromString(response.getXml());
      }

      // Object impl ===============================================================================================

      @Override
      public String toString() {
        // Delegating to the command keeps trap diagnostics identical to the command's own form,
        // for example "LIST{0, /ixvitix/media}".
        return ListCommand.this.toString();
      }
    }
  }

  private class CopyCommand extends AbstractDataCommand<FileMessageHeader> {

    /**
     * Source and target are sent as given; no normalization or existence check happens on this
     * side.
     */
    private final String sourcePath;
    private final String targetPath;

    /**
     * Filled by the trap with whatever the service client decoded, error or not; the caller
     * decides what an error means.
     */
    private volatile FileOpResult result;
    private final CopyResponseTrap trap = new CopyResponseTrap();

    protected CopyCommand(String sourcePath, String targetPath) {
      this.sourcePath = sourcePath;
      this.targetPath = targetPath;
    }

    @Override
    protected DataPacketTrap<FileMessageHeader> createTrap() {
      return trap;
    }

    @Override
    protected void doExecute(DataChannel channel) {
      // Sends without waiting; the COPY reply is picked up by the trap.
      channel.sendPacketNoWait(serviceClient.createCopyRequestPacket(sourcePath, targetPath));
    }

    public FileOpResult getResult() {
      return result;
    }

    // Object impl ===================================================================================================

    @Override
    public String toString() {
      return "COPY{" + sourcePath + " => " + targetPath + "}";
    }

    // Inner classes =================================================================================================

    private class CopyResponseTrap extends AbstractDataPacketTrap<FileMessageHeader> {

      protected CopyResponseTrap() {
        super(getServerResponseTimeoutMs());
      }

      @Override
      protected DataPacketTrapResult doTrap(DataPacket packet, FileMessageHeader header) {
        if (header.getType() != FileMessageType.COPY) return DataPacketTrapResult.IGNORED;
        // Unlike the list trap, error replies are stored rather than thrown, and
        // executeCopyCommand turns them into exceptions.
        result = serviceClient.handleCopyResponsePacket(header);
        return DataPacketTrapResult.SATISFIED;
      }

      // Object impl ===============================================================================================

      @Override
      public String toString() {
        return CopyCommand.this.toString();
      }
    }
  }

  private class MoveCommand extends AbstractDataCommand<FileMessageHeader> {

    private final String sourcePath;
    private final String targetPath;

    /**
     * Set by the trap and read by executeMoveCommand after the wait.
     */
    private volatile FileOpResult result;
    private final MoveResponseTrap trap = new MoveResponseTrap();

    protected MoveCommand(String sourcePath, String targetPath) {
      this.sourcePath = sourcePath;
      this.targetPath = targetPath;
    }

    @Override
    protected DataPacketTrap<FileMessageHeader> createTrap() {
      return trap;
    }

    @Override
    protected void doExecute(DataChannel channel) {
      channel.sendPacketNoWait(serviceClient.createMoveRequestPacket(sourcePath, targetPath));
    }

    public FileOpResult getResult() {
      return result;
    }

    // Object impl ===================================================================================================

    @Override
    public String toString() {
      return "MOVE{" + sourcePath + " => " + targetPath + "}";
    }

    // Inner classes =================================================================================================

    private class MoveResponseTrap extends AbstractDataPacketTrap<FileMessageHeader> {

      protected MoveResponseTrap() {
        super(getServerResponseTimeoutMs());
      }

      @Override
      protected DataPacketTrapResult doTrap(DataPacket packet, FileMessageHeader header) {
        if (header.getType() != FileMessageType.MOVE) return DataPacketTrapResult.IGNORED;
        // Error replies are stored as they are; executeMoveCommand raises them.
        result = serviceClient.handleMoveResponsePacket(header);
        return DataPacketTrapResult.SATISFIED;
      }

      // Object impl ===============================================================================================

      @Override
      public String toString() {
        return MoveCommand.this.toString();
      }
    }
  }

  private class DeleteCommand extends AbstractDataCommand<FileMessageHeader> {

    private final String path;

    /**
     * Set by the trap; the main delete waits for it, while sidecar deletes built from the same
     * class never read it.
     */
    private volatile FileOpResult result;
    private final DeleteResponseTrap trap = new DeleteResponseTrap();

    protected DeleteCommand(String path) {
      this.path = path;
    }

    @Override
    protected DataPacketTrap<FileMessageHeader> createTrap() {
      return trap;
    }

    @Override
    protected void doExecute(DataChannel channel) {
      channel.sendPacketNoWait(serviceClient.createDeleteRequestPacket(path));
    }

    public FileOpResult getResult() {
      return result;
    }

    // Object impl ===================================================================================================

    @Override
    public String toString() {
      return "DELETE{" + path + "}";
    }

    // Inner classes =================================================================================================

    private class DeleteResponseTrap extends AbstractDataPacketTrap<FileMessageHeader> {

      protected DeleteResponseTrap() {
        super(getServerResponseTimeoutMs());
      }

      @Override
      protected DataPacketTrapResult doTrap(DataPacket packet, FileMessageHeader header) {
        if (header.getType() != FileMessageType.DELETE) return DataPacketTrapResult.IGNORED;
        // Error and non-error replies both land here; executeDeleteCommand tells OK apart from
        // other statuses.
        result = serviceClient.handleDeleteResponsePacket(header);
        return DataPacketTrapResult.SATISFIED;
      }

      // Object impl ===============================================================================================

      @Override
      public String toString() {
        return DeleteCommand.this.toString();
      }
    }
  }

  private class MkdirCommand extends AbstractDataCommand<FileMessageHeader> {

    private final String path;

    /**
     * Set by the trap; executeMkdirCommand checks only isError on it.
     */
    private volatile FileOpResult result;
    private final MkdirResponseTrap trap = new MkdirResponseTrap();

    protected MkdirCommand(String path) {
      this.path = path;
    }

    @Override
    protected DataPacketTrap<FileMessageHeader> createTrap() {
      return trap;
    }

    @Override
    protected void doExecute(DataChannel channel) {
      channel.sendPacketNoWait(serviceClient.createMkdirRequestPacket(path));
    }

    public FileOpResult getResult() {
      return result;
    }

    // Object impl ===================================================================================================

    @Override
    public String toString() {
      return "MKDIR{" + path + "}";
    }

    // Inner classes =================================================================================================

    private class MkdirResponseTrap extends AbstractDataPacketTrap<FileMessageHeader> {

      protected MkdirResponseTrap() {
        super(getServerResponseTimeoutMs());
      }

      @Override
      protected DataPacketTrapResult doTrap(DataPacket packet, FileMessageHeader header) {
        if (header.getType() != FileMessageType.MKDIR) return DataPacketTrapResult.IGNORED;
        result = serviceClient.handleMkdirResponsePacket(header);
        return DataPacketTrapResult.SATISFIED;
      }

      // Object impl ===============================================================================================

      @Override
      public String toString() {
        return MkdirCommand.this.toString();
      }
    }
  }

  /**
   * Built with the no-argument superclass constructor, unlike the command traps, which pass the
   * response timeout.
   */
  private class ErrorTrap extends AbstractDataPacketTrap<FileMessageHeader> {

    @Override
    protected DataPacketTrapResult doTrap(DataPacket packet, FileMessageHeader header) {

      // Only ERROR packets are handled here; all other types are ignored.
      if (header.getType() != FileMessageType.ERROR) return DataPacketTrapResult.IGNORED;

      // The audit record is written without checking logActivity, so server errors reach
      // logIncoming even when activity logging is off.
      ServerTimeProvider serverTimeProvider = getServerTimeProvider();
      String error = serviceClient.handleError(header);
      log.error("File manager server error received [{}]", error);
      logIncoming(serverTimeProvider, "ERROR", "{}", error);
      // Returns CONSUMED, where each command trap returns SATISFIED after storing its result.
      return DataPacketTrapResult.CONSUMED;
    }

    // Object impl =====================================================================================================

    @Override
    public String toString() {
      return "FM.ERROR";
    }
  }

  // Private =========================================================================================================

  private ServerTimeProvider getServerTimeProvider() {
    // getObject is called anew on each call, so the provider is looked up again for every
    // operation.
    return serverTimeProviderSource.getObject();
  }

  private void logOutgoing(ServerTimeProvider serverTimeProvider,
                           String operationName,
                           String argumentPattern,
                           Object... arguments) {
    // Each record carries this manager's remoteAddress along with the operation name, the argument
    // pattern and its arguments.
    AuditLogUtils.logOutgoing(auditLog,
                              serverTimeProvider,
                              remoteAddress,
                              operationName,
                              argumentPattern,
                              arguments);
  }

  private void logIncoming(ServerTimeProvider serverTimeProvider,
                           String operationName,
                           String argumentPattern,
                           Object... arguments) {
    AuditLogUtils.logIncoming(auditLog,
                              serverTimeProvider,
                              remoteAddress,
                              operationName,
                              argumentPattern,
                              arguments);
  }

  private String buildListResponseString(ServerFileTree tree) {
    StringBuilder builder = new StringBuilder();
    // A leading newline starts the tree on its own line, with the root indented one tab.
    builder.append("\n");
    buildListResponseString(tree, "\t", builder);
    return builder.toString();
  }

  private void buildListResponseString(ServerFileTree tree, String indent, StringBuilder builder) {
    // Each node becomes one line; a found node with location L, name a.jpg, size 10 and type T
    // renders as a tab then "[L] / [a.jpg], s: 10, t: T", and a missing one as a tab then
    // "NOT_FOUND: [L] / [a.jpg]" with no size or type.
    builder.append(indent);
    boolean found = tree.isFound();
    if (!found) {
      builder.append("NOT_FOUND: ");
    }
    builder.append("[").append(tree.getLocation()).append("] ").append("/")
                       .append(" [").append(tree.getName()).append("]");
    if (found) {
      builder.append(", s: ").append(tree.getSize()).append(", t: ").append(tree.getType());
    }
    builder.append("\n");
    // Children are rendered depth-first one tab deeper, so a depth-2 tree shows grandchildren at
    // three tabs.
    if (tree.hasChildren()) {
      String nextIndent = indent + "\t";
      ServerFileTree[] children = tree.getChildren();
      for (ServerFileTree child : children) {
        buildListResponseString(child, nextIndent, builder);
      }
    }
  }
}
