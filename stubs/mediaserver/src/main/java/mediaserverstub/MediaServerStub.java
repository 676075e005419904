/*
 * Stand-in for the media server, which is not rebuilt here: a small plain server that plays it for
 * the client library's tests, its example and manual runs. It listens on a text port (commands and
 * the message feed) and a data port (binary packets), optionally answers the locator on UDP
 * multicast, and computes every answer from its own state and the data files in
 * stubs/mediaserver/data (server.properties, model.txt, media_library.xml). Its media root stands
 * for the server's /ixvitix/media, served by FTP and the file manager service. It runs no system
 * command.
 *
 * Start: bash stubs/mediaserver/run.sh [--text-port 11000] [--data-port 11001] [--<key> <value>]...
 * where each --a-b option sets the key a.b of server.properties; --data-dir names the data folder.
 */
package mediaserverstub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MediaServerStub {
  static final int CTRLSTATUS = 13, CTRLINFO = 14, ENUMOBJECTS = 15, NUMOBJS = 19, SERVERRUNNING = 21, TIMING_STATE = 31;
  private static final Pattern SET = Pattern.compile("set\\s+(\\S+)\\s+(\\S+)\\s+(.*)");

  private final Path dataDir;
  private final Properties overrides;
  private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "stand-in timer"));
  private final List<TextClient> textClients = new CopyOnWriteArrayList<>();
  private final CountDownLatch stopped = new CountDownLatch(1);
  private volatile Properties properties;
  private volatile ControlModel model;
  private volatile ServerSocket textServer;
  private volatile int textPort;
  private volatile boolean running;
  private volatile Path mediaRoot;
  private final FileManagerService fileManager = new FileManagerService(this);
  private final Thumbnails thumbnails = new Thumbnails(this);
  private MediaLibraryService mediaLibrary;
  private FtpService ftp;
  private DataPort dataPort;
  private Locator locator;
  private java.io.Closeable spx, vioso;

  private MediaServerStub(Path dataDir, Properties overrides) {
    this.dataDir = dataDir;
    this.overrides = overrides;
  }

  public static void main(String[] args) throws Exception {
    MediaServerStub stub = start(args);
    System.out.println("Stand-in media server [" + stub.property("name") + "] on text port " + stub.getTextPort()
        + ", data port " + stub.getDataPort() + (stub.locator != null ? ", locator on" : ""));
    stub.stopped.await();
  }

  /** Starts a stand-in with the command line options (port 0 picks a free port). */
  public static MediaServerStub start(String... args) throws IOException {
    Properties overrides = new Properties();
    Path dataDir = Path.of("stubs/mediaserver/data");
    for (int i = 0; i + 1 < args.length; i += 2) {
      if (args[i].equals("--data-dir")) dataDir = Path.of(args[i + 1]);
      else overrides.setProperty(args[i].replaceFirst("^--", "").replace('-', '.'), args[i + 1]);
    }
    MediaServerStub stub = new MediaServerStub(dataDir, overrides);
    stub.up();
    stub.timer.scheduleAtFixedRate(stub::keepAlive, 5, 5, TimeUnit.SECONDS);
    return stub;
  }

  /** Reads the data files and opens the ports, as a server does when it starts. */
  private synchronized void up() throws IOException {
    Properties p = new Properties();
    try (var in = Files.newBufferedReader(dataDir.resolve("server.properties"))) {
      p.load(in);
    }
    p.putAll(overrides);
    properties = p;
    model = new ControlModel(dataDir.resolve(property("model")));
    mediaRoot = Files.createDirectories(dataDir.resolve(property("media.root")));
    Files.createDirectories(mediaRoot.resolve(".system")); // where clients put media library files
    if (mediaLibrary == null) mediaLibrary = new MediaLibraryService(this, dataDir.resolve(property("media.library")));
    try {
      ftp = new FtpService(this, property("bind"), Integer.parseInt(property("ftp.port")));
    } catch (IOException ex) {
      System.err.println("stand-in: " + ex.getMessage() + ": " + ex.getCause());
    }
    InetAddress bind = InetAddress.getByName(property("bind"));
    textServer = new ServerSocket();
    textServer.setReuseAddress(true);
    textServer.bind(new InetSocketAddress(bind, textPort != 0 ? textPort : Integer.parseInt(property("text.port"))));
    textPort = textServer.getLocalPort();
    dataPort = new DataPort(this, bind, dataPort != null ? dataPort.port() : Integer.parseInt(property("data.port")));
    if (Boolean.parseBoolean(property("locator")) && locator == null) locator = new Locator(this);
    spx = SpxHttp.start(this, dataDir, bind);
    vioso = ViosoHttp.start(this, dataDir, bind);
    running = true;
    ServerSocket server = textServer;
    daemon(() -> acceptText(server), "stand-in text accept").start();
  }

  /** Closes the ports and drops every client. */
  private synchronized void down() {
    running = false;
    close(textServer);
    for (TextClient client : textClients) client.close();
    if (dataPort != null) dataPort.close();
    if (ftp != null) ftp.close();
    close(spx);
    close(vioso);
  }

  /** Stops the stand-in, as poweroff does. */
  public void stop() {
    down();
    if (locator != null) locator.close();
    timer.shutdownNow();
    stopped.countDown();
  }

  /** Drops all clients and comes back up after the restart delay, as a restarted server does. */
  synchronized void restart() {
    if (!running) return; // quit comes twice
    down();
    timer.schedule(() -> {
      try {
        up();
      } catch (IOException ex) {
        System.err.println("stand-in: restart failed: " + ex);
      }
    }, Long.parseLong(property("restart.delay.ms")), TimeUnit.MILLISECONDS);
  }

  public int getTextPort() {
    return textPort;
  }

  public int getDataPort() {
    return dataPort.port();
  }

  /** The folder that stands for the server's /ixvitix/media. */
  public Path getMediaRoot() {
    return mediaRoot;
  }

  public boolean isRunning() {
    return running;
  }

  String property(String key) {
    return properties.getProperty(key);
  }

  private void acceptText(ServerSocket server) {
    while (!server.isClosed()) {
      try {
        TextClient client = new TextClient(server.accept());
        textClients.add(client);
        daemon(client::run, "stand-in text " + client.socket.getRemoteSocketAddress()).start();
      } catch (IOException ex) {
        // closed
      }
    }
  }

  /** A line at least every 10 s keeps the client's read timeout from firing. */
  private void keepAlive() {
    for (TextClient client : textClients) client.send("");
  }

  /** Sends a message of the server (source 0) to every receiving client. */
  void announce(int type, String text) {
    notifyReceiving(0, type, text);
  }

  FileManagerService fileManager() {
    return fileManager;
  }

  Thumbnails thumbnails() {
    return thumbnails;
  }

  MediaLibraryService mediaLibrary() {
    return mediaLibrary;
  }

  private void notifyReceiving(int source, int type, String text) {
    for (TextClient client : textClients) if (client.receiving) client.send(msg(source, type, text));
  }

  static String msg(int source, int type, String text) {
    return "MSG(0," + source + "," + type + "," + text + ")";
  }

  static Thread daemon(Runnable runnable, String name) {
    Thread thread = new Thread(runnable, name);
    thread.setDaemon(true);
    return thread;
  }

  static void close(java.io.Closeable closeable) {
    try {
      if (closeable != null) closeable.close();
    } catch (IOException ex) {
      // already closed
    }
  }

  /** One client on the text port. */
  private final class TextClient {
    private final Socket socket;
    private final Writer out;
    private volatile boolean receiving;
    private volatile boolean partialCtrlStatus;

    private TextClient(Socket socket) throws IOException {
      this.socket = socket;
      this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    private synchronized void send(String line) {
      try {
        out.write(line + "\n");
        out.flush();
      } catch (IOException ex) {
        close();
      }
    }

    private void close() {
      textClients.remove(this);
      MediaServerStub.close(socket);
    }

    private void run() {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
          if (!line.isBlank()) command(line.trim());
        }
      } catch (IOException ex) {
        // client gone
      } finally {
        close();
      }
    }

    private void command(String line) {
      String[] words = line.split("\\s+", 2);
      String argument = words.length > 1 ? words[1] : "";
      switch (words[0]) {
        case "wait_startup" -> send(msg(0, SERVERRUNNING, "server running"));
        case "receiving" -> receiving = !argument.equals("none");
        case "set_local" -> partialCtrlStatus = argument.contains("partial_ctrl_status_allowed=1");
        case "loglevel", "transaction", "parse" -> { } // accepted
        case "loadxml" -> mediaLibrary.load(argument);
        case "enum_objects" -> {
          send(msg(0, NUMOBJS, Integer.toString(model.objects().size())));
          send(msg(0, ENUMOBJECTS, model.enumObjects()));
        }
        case "ctrl_info" -> model.objects().forEach(o -> send(msg(o.id(), CTRLINFO, model.ctrlInfo(o))));
        case "ctrl_status" -> model.objects().forEach(o -> send(msg(o.id(), CTRLSTATUS, model.ctrlStatus(o))));
        case "set" -> set(line);
        case "input_info", "ndi_find", "net_timebase_locate", "get_playback_schedule" -> send(TextQueries.answer(dataDir.resolve(property(words[0])), words[0], argument));
        case "quit" -> restart();
        case "poweroff" -> stop();
        case "system" -> System.err.println("stand-in: system command not run: " + argument);
        default -> System.err.println("stand-in: unknown command: " + line);
      }
    }

    /** Changes the model and reports the change to every receiving client, in its chosen style. */
    private void set(String line) {
      Matcher m = SET.matcher(line);
      ControlModel.ObjectDef object = m.matches() ? model.object(m.group(1)) : null;
      ControlModel.ControlDef control = object != null ? object.controls().get(m.group(2)) : null;
      if (control == null) {
        System.err.println("stand-in: set for an unknown control: " + line);
        return;
      }
      List<String> changed = model.set(object, control, m.group(3));
      if (changed.isEmpty()) return;
      String lines = model.controlStatus(object, control, changed);
      String objectLine = "object name=\"" + object.name() + "\",id=" + object.id() + ControlModel.NL;
      for (TextClient client : textClients) {
        if (client.receiving) client.send(msg(object.id(), CTRLSTATUS, client.partialCtrlStatus ? lines : objectLine + lines));
      }
      for (String name : changed) {
        double fade = control.parameters().get(name).fadeSeconds();
        if (fade <= 0) continue;
        String source = "source=" + object.name() + "." + control.name() + "." + name;
        String timing = ",timing=0/" + fade + "/0";
        notifyReceiving(object.id(), TIMING_STATE, source + ",state=Fading,progress=0" + timing);
        timer.schedule(() -> notifyReceiving(object.id(), TIMING_STATE, source + ",state=Done,progress=" + fade + timing),
            (long) (fade * 1000), TimeUnit.MILLISECONDS);
      }
    }
  }
}
