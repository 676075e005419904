/*
 * Part of the stand-in for the media server (which is not rebuilt here): the HTTP API of its Vioso
 * calibration service (version 3.5.2) on port 80 (fixed in the client), when server.properties has
 * vioso=true, over a folder of its own, vioso.root (made at start). Under
 * /service/vioso_calibration: GET files answers {"files":[names]}; POST file stores the multipart
 * part file_encoded under its URL-encoded file name; GET file?file=<name> answers the file, or 410
 * when it is not there; POST delete (form field file) deletes it, or answers 410; POST stop
 * (leave the calibration mode) answers 200. Other routes answer 404.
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
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

final class ViosoHttp implements Closeable {
  static final int PORT = 80;
  private static final String BASE = "/service/vioso_calibration/";
  private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
  private static final Pattern FILE_NAME = Pattern.compile("name=\"file_encoded\"; filename=\"([^\"]*)\"");

  private final HttpServer server;
  private final Path folder;

  private ViosoHttp(InetAddress bind, Path folder) throws IOException {
    this.folder = Files.createDirectories(folder);
    server = HttpServer.create(new InetSocketAddress(bind, PORT), 0);
    server.createContext(BASE, this::handle);
    server.start();
  }

  /** Starts serving when vioso=true, else returns null. */
  static ViosoHttp start(MediaServerStub stub, Path dataDir, InetAddress bind) {
    if (!Boolean.parseBoolean(stub.property("vioso"))) return null;
    try {
      return new ViosoHttp(bind, dataDir.resolve(stub.property("vioso.root")));
    } catch (IOException ex) {
      System.err.println("stand-in: Vioso calibration not served on port " + PORT + ": " + ex);
      return null;
    }
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(BASE.length());
    byte[] body = exchange.getRequestBody().readAllBytes();
    switch (route) {
      case "GET files" -> {
        try (Stream<Path> files = Files.list(folder)) {
          respond(exchange, 200, new Gson().toJson(Map.of("files", files.map(f -> f.getFileName().toString()).sorted().toList())).getBytes(StandardCharsets.UTF_8));
        }
      }
      case "POST file" -> {
        // the part's bytes run from its header's blank line to the CRLF before the closing boundary
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Matcher boundary = BOUNDARY.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        Matcher name = FILE_NAME.matcher(text);
        if (!boundary.find() || !name.find()) {
          respond(exchange, 400, "No part file_encoded".getBytes(StandardCharsets.UTF_8));
          return;
        }
        int start = text.indexOf("\r\n\r\n", name.end()) + 4;
        int end = text.indexOf("\r\n--" + boundary.group(1), start);
        Files.write(file(URLDecoder.decode(name.group(1), StandardCharsets.UTF_8)), text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        respond(exchange, 200, new byte[0]);
      }
      case "GET file", "POST delete" -> {
        String form = route.startsWith("GET") ? exchange.getRequestURI().getRawQuery() : new String(body, StandardCharsets.UTF_8);
        Path file = form != null && form.startsWith("file=") ? file(URLDecoder.decode(form.substring(5), StandardCharsets.UTF_8)) : null;
        if (file == null || !Files.isRegularFile(file)) {
          respond(exchange, 410, "No such file".getBytes(StandardCharsets.UTF_8));
        } else if (route.startsWith("GET")) {
          respond(exchange, 200, Files.readAllBytes(file));
        } else {
          Files.delete(file);
          respond(exchange, 200, new byte[0]);
        }
      }
      case "POST stop" -> respond(exchange, 200, new byte[0]);
      default -> respond(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
    }
  }

  /** A file of the folder by its plain name (any folder part is dropped). */
  private Path file(String name) {
    return folder.resolve(Path.of(name).getFileName().toString());
  }

  private static void respond(HttpExchange exchange, int code, byte[] body) throws IOException {
    exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
