/*
 * Part of the stand-in for the media server (which is not rebuilt here): the HTTP API of SPX, the
 * graphics controller a server runs, on port 5656 (fixed in the client), when server.properties
 * has spx=true. Projects are the folders of the data folder spx.projects, rundowns the .json files
 * in a project's folder. GET / is the controller's page; GET /api/v1/getprojects answers the
 * project names as a JSON array, or SPX's error object (errno -2, syscall scandir) when the
 * projects folder is missing; GET /api/v1/getrundowns?project=<name> answers the project's rundown
 * names, or that error object for an unknown project.
 */
package mediaserverstub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

final class SpxHttp implements Closeable {
  static final int PORT = 5656;

  private final HttpServer server;
  private final Path projects;

  private SpxHttp(InetAddress bind, Path projects) throws IOException {
    this.projects = projects;
    server = HttpServer.create(new InetSocketAddress(bind, PORT), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** Starts serving when spx=true, else returns null. */
  static SpxHttp start(MediaServerStub stub, Path dataDir, InetAddress bind) {
    if (!Boolean.parseBoolean(stub.property("spx"))) return null;
    try {
      return new SpxHttp(bind, dataDir.resolve(stub.property("spx.projects")));
    } catch (IOException ex) {
      System.err.println("stand-in: SPX not served on port " + PORT + ": " + ex);
      return null;
    }
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getRawQuery();
    if (path.equals("/")) {
      respond(exchange, 200, "text/html", "<html><body>SPX (stand-in)</body></html>");
    } else if (path.equals("/api/v1/getprojects")) {
      respond(exchange, 200, "application/json", names(projects, Files::isDirectory, ""));
    } else if (path.equals("/api/v1/getrundowns") && query != null && query.startsWith("project=")) {
      Path project = projects.resolve(URLDecoder.decode(query.substring("project=".length()), StandardCharsets.UTF_8));
      respond(exchange, 200, "application/json", names(project, f -> f.toString().endsWith(".json"), ".json"));
    } else {
      respond(exchange, 404, "text/plain", "Not found");
    }
  }

  /** The names in a folder as a JSON array, or SPX's error object when the folder is missing. */
  private static String names(Path folder, java.util.function.Predicate<Path> filter, String suffix) throws IOException {
    if (!Files.isDirectory(folder)) {
      return new Gson().toJson(Map.of("errno", -2, "syscall", "scandir", "code", "ENOENT", "path", folder.toString()));
    }
    try (Stream<Path> files = Files.list(folder)) {
      List<String> names = files.filter(filter).map(f -> f.getFileName().toString())
          .map(n -> n.substring(0, n.length() - suffix.length())).sorted().toList();
      return new Gson().toJson(names);
    }
  }

  private static void respond(HttpExchange exchange, int code, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
