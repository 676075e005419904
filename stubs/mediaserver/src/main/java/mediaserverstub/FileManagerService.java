/*
 * Part of the stand-in for the media server (which is not rebuilt here): the file manager service
 * (data service 3) over the media root, the folder that stands for the server's /ixvitix/media.
 * Requests and replies start with an int message id; strings are UTF-16LE ended by 00 00.
 * LIST (1) answers the XML that FileListXmlUnmarshaller reads, COPY (3), MOVE (5) and MKDIR (9)
 * answer [byte ok] and a message on failure, DELETE (7) answers status 0 (failed, then a message),
 * 1 (deleted) or 2 (nothing there), an unknown id gets ERROR (0) with a message. A file copied or
 * moved into place has arrived (Thumbnails).
 */
package mediaserverstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

final class FileManagerService {
  static final int SERVICE = 3;
  static final String ROOT = "/ixvitix/media";

  private final MediaServerStub stub;

  FileManagerService(MediaServerStub stub) {
    this.stub = stub;
  }

  /** The local file of a server path, null for a path outside /ixvitix/media. */
  static Path local(Path mediaRoot, String serverPath) {
    if (!(serverPath + "/").startsWith(ROOT + "/")) return null;
    Path path = mediaRoot.resolve(serverPath.substring(ROOT.length()).replaceFirst("^/+", "")).normalize();
    return path.startsWith(mediaRoot) ? path : null;
  }

  byte[] answer(int message, ByteBuffer request) throws IOException {
    Path root = stub.getMediaRoot();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (message == 1) {
      int recursion = request.getInt();
      String path = utf16(request);
      Path file = local(root, path);
      writeInt(out, 2);
      writeUtf16(out, path);
      writeUtf16(out, file == null ? "" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + listXml(path, file, recursion));
      return out.toByteArray();
    }
    String first = message == 3 || message == 5 || message == 7 || message == 9 ? utf16(request) : null;
    String second = message == 3 || message == 5 ? utf16(request) : null;
    Path source = first == null ? null : local(root, first);
    Path target = second == null ? null : local(root, second);
    writeInt(out, message == 3 || message == 5 || message == 7 || message == 9 ? message + 1 : 0);
    try {
      if (first == null) throw new IOException("Unknown message " + message);
      if (source == null || (second != null && target == null)) throw new NoSuchFileException(ROOT);
      switch (message) {
        case 3 -> Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
        case 5 -> Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        case 9 -> Files.createDirectory(source);
        default -> {
          if (!Files.exists(source)) {
            out.write(2);
            return out.toByteArray();
          }
          Files.delete(source);
        }
      }
      out.write(1);
      if (target != null) stub.thumbnails().arrived(second, target);
    } catch (IOException ex) {
      if (first == null) {
        writeUtf16(out, ex.getMessage());
      } else {
        out.write(0);
        writeUtf16(out, ex.getClass().getSimpleName() + ": " + first + (second != null ? " -> " + second : ""));
      }
    }
    return out.toByteArray();
  }

  /** One file element with its children down to the recursion depth; found="false" if missing. */
  private static String listXml(String path, Path file, int recursion) throws IOException {
    if (!Files.exists(file)) return "<file path=\"" + escape(path) + "\" found=\"false\"/>";
    boolean dir = Files.isDirectory(file);
    StringBuilder xml = new StringBuilder("<file path=\"" + escape(path) + "\" type=\"" + (dir ? "dir" : "file")
        + "\" size=\"" + (dir ? 0 : Files.size(file)) + "\">");
    if (dir && recursion > 0) {
      try (Stream<Path> children = Files.list(file)) {
        for (Path child : children.sorted().toList()) {
          xml.append(listXml(path.replaceFirst("/$", "") + "/" + child.getFileName(), child, recursion - 1));
        }
      }
    }
    return xml.append("</file>").toString();
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  static String utf16(ByteBuffer buffer) {
    int start = buffer.position();
    while (buffer.getShort() != 0) {
      // up to the 00 00 end
    }
    return new String(buffer.array(), start, buffer.position() - start - 2, StandardCharsets.UTF_16LE);
  }

  static void writeUtf16(ByteArrayOutputStream out, String text) {
    out.writeBytes(text.getBytes(StandardCharsets.UTF_16LE));
    out.write(0);
    out.write(0);
  }

  static void writeInt(ByteArrayOutputStream out, int value) {
    out.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
  }
}
