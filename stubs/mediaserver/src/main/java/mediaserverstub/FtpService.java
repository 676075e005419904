/*
 * Part of the stand-in for the media server (which is not rebuilt here): its FTP server on
 * ftp.port (21, which the client's code fixes), Apache FtpServer with the login the client gives
 * (picmedia). The FTP root holds ixvitix/media, a link to the media root, so FTP and the file
 * manager service show one tree. Replaced: STOU, which stores under a fresh name without spaces in
 * the client's folder (made from the name asked for, "ftp.dat" for a folder) and names it in the
 * first reply line as "150 <name>" (the library answers "150 FILE: <path>", stores into a folder
 * asked for and keeps the name asked for when it is free). A file stored (STOR) or renamed
 * (RNTO) into place has arrived (Thumbnails).
 */
package mediaserverstub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.STOU;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.mina.core.future.WriteFuture;

final class FtpService {
  private static final AtomicLong UNIQUE = new AtomicLong(System.currentTimeMillis());

  private final FtpServer server;
  private final Path root;

  FtpService(MediaServerStub stub, String bind, int port) throws IOException {
    root = Files.createTempDirectory("stand-in-ftp");
    Files.createDirectories(root.resolve("ixvitix"));
    Files.createSymbolicLink(root.resolve("ixvitix/media"), stub.getMediaRoot().toAbsolutePath());
    FtpServerFactory factory = new FtpServerFactory();
    ListenerFactory listener = new ListenerFactory();
    listener.setServerAddress(bind);
    listener.setPort(port);
    factory.addListener("default", listener.createListener());
    CommandFactoryFactory commands = new CommandFactoryFactory();
    commands.addCommand("STOU", new Stou());
    factory.setCommandFactory(commands.createCommandFactory());
    factory.setFtplets(new HashMap<>(Map.of("arrivals", new DefaultFtplet() {
      @Override
      public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) throws FtpException {
        return arrived(session, request);
      }

      @Override
      public FtpletResult onRenameEnd(FtpSession session, FtpRequest request) throws FtpException {
        return arrived(session, request);
      }

      private FtpletResult arrived(FtpSession session, FtpRequest request) throws FtpException {
        String path = session.getFileSystemView().getFile(request.getArgument()).getAbsolutePath();
        Path file = FileManagerService.local(stub.getMediaRoot(), path);
        if (file != null) stub.thumbnails().arrived(path, file);
        return FtpletResult.DEFAULT;
      }
    })));
    BaseUser user = new BaseUser();
    user.setName("picmedia");
    user.setPassword("PASSWORD_PLACEHOLDER");
    user.setHomeDirectory(root.toString());
    user.setAuthorities(List.of(new WritePermission()));
    try {
      factory.getUserManager().save(user);
      server = factory.createServer();
      server.start();
    } catch (FtpException | RuntimeException ex) {
      throw new IOException("FTP server not started on port " + port, ex);
    }
  }

  void close() {
    server.stop();
    for (String path : new String[] {"ixvitix/media", "ixvitix", ""}) root.resolve(path).toFile().delete();
  }

  /** STOU as the media server answers it. */
  private static final class Stou extends STOU {
    @Override
    public void execute(FtpIoSession session, FtpServerContext context, FtpRequest request) throws IOException, FtpException {
      super.execute(new FtpIoSession(session, context) {
        @Override
        public WriteFuture write(Object message) {
          FtpReply reply = (FtpReply) message;
          return super.write(reply.getCode() != 150 ? reply
              : new DefaultFtpReply(150, reply.getMessage().replaceFirst("^FILE: (.*/)?", "")));
        }
      }, context, request);
    }

    /** A fresh name without spaces (the client reads the name up to one) in the client's folder. */
    @Override
    protected FtpFile getUniqueFile(FtpIoSession session, FtpFile file) throws FtpException {
      return session.getFileSystemView().getFile(file.getName().replaceAll("\\s", "_") + "." + UNIQUE.incrementAndGet());
    }
  }
}
