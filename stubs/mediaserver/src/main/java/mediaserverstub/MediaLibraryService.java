/*
 * Part of the stand-in for the media server (which is not rebuilt here): the media library service
 * (data service 5). It holds one library document, first the data file named by media.library
 * (stubs/mediaserver/data/media_library.xml), answers GET_ALL_LIBS (3) with SEND_ALL_LIBS (6) and
 * the document (UTF-16LE ended by 00 00), any other message with ERROR (0). The text command
 * "loadxml source1, <server path>" loads the file there (as uploaded over FTP) and announces
 * MEDIALIBRARY_CHANGED on the text port.
 */
package mediaserverstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

final class MediaLibraryService {
  static final int SERVICE = 5, MEDIALIBRARY_CHANGED = 22;

  private final MediaServerStub stub;
  private volatile String xml;

  MediaLibraryService(MediaServerStub stub, Path dataFile) throws IOException {
    this.stub = stub;
    this.xml = Files.readString(dataFile, StandardCharsets.UTF_8);
  }

  byte[] answer(int message) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    FileManagerService.writeInt(out, message == 3 ? 6 : 0);
    FileManagerService.writeUtf16(out, message == 3 ? xml : "Unknown message " + message);
    return out.toByteArray();
  }

  /** The argument of loadxml: "source1, /ixvitix/media/.system/media_library.xml". */
  void load(String argument) {
    String serverPath = argument.replaceFirst("^[^,]*,\\s*", "");
    Path file = FileManagerService.local(stub.getMediaRoot(), serverPath);
    try {
      if (file == null) throw new IOException("outside " + FileManagerService.ROOT);
      xml = Files.readString(file, StandardCharsets.UTF_8);
      stub.announce(MEDIALIBRARY_CHANGED, serverPath);
    } catch (IOException ex) {
      System.err.println("stand-in: loadxml " + serverPath + " failed: " + ex);
    }
  }
}
