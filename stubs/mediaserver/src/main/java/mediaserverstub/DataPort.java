/*
 * Part of the stand-in for the media server (which is not rebuilt here): its data port. Packets
 * are a 30-byte header (magic "PICAPKT\0", header version 0, service type, channel, length) and a
 * payload; each reply goes back on the request's channel and service type. Served: SERVERINFO
 * (server info XML from server.properties, this host's MAC addresses), CLOCKSYNC (this host's clock)
 * and PNP (routed by handler name: "echo" answers in kind, any other name gets an "error" message);
 * FILEMANAGER and MEDIALIBMANAGER in their own classes (FileManagerService, MediaLibraryService),
 * ENCODERSERVER and COUNTERSERVER (EncoderService, CounterService).
 */
package mediaserverstub;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class DataPort {
  private static final long MAGIC = 0x50494341504B5400L;
  private static final int CLOCKSYNC = 6, SERVERINFO = 8, PNP = 9;

  private final MediaServerStub stub;
  private final ServerSocket server;
  private final List<Socket> clients = new CopyOnWriteArrayList<>();
  private final EncoderService encoder;
  private final CounterService counters;

  DataPort(MediaServerStub stub, InetAddress bind, int port) throws IOException {
    this.stub = stub;
    encoder = new EncoderService(stub);
    counters = new CounterService(Long.parseLong(stub.property("counters.sample.ms")));
    server = new ServerSocket();
    server.setReuseAddress(true);
    server.bind(new InetSocketAddress(bind, port));
    MediaServerStub.daemon(this::accept, "stand-in data accept").start();
  }

  int port() {
    return server.getLocalPort();
  }

  void close() {
    MediaServerStub.close(server);
    clients.forEach(MediaServerStub::close);
    encoder.close();
    counters.close();
  }

  private void accept() {
    while (!server.isClosed()) {
      try {
        Socket socket = server.accept();
        clients.add(socket);
        MediaServerStub.daemon(() -> serve(socket), "stand-in data " + socket.getRemoteSocketAddress()).start();
      } catch (IOException ex) {
        // closed
      }
    }
  }

  private void serve(Socket socket) {
    try (DataInputStream in = new DataInputStream(socket.getInputStream());
         DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
      while (true) {
        if (in.readLong() != MAGIC) throw new IOException("bad magic");
        in.readShort(); // header version
        int type = in.readInt();
        long channel = in.readLong();
        byte[] payload = new byte[(int) in.readLong()];
        in.readFully(payload);
        byte[] reply = answer(type, ByteBuffer.wrap(payload), later -> write(out, type, channel, later));
        if (reply != null) write(out, type, channel, reply);
      }
    } catch (IOException ex) {
      // client gone or port closed
    } finally {
      clients.remove(socket);
      MediaServerStub.close(socket);
    }
  }

  private static void write(DataOutputStream out, int type, long channel, byte[] payload) throws IOException {
    synchronized (out) {
      out.writeLong(MAGIC);
      out.writeShort(0);
      out.writeInt(type);
      out.writeLong(channel);
      out.writeLong(payload.length);
      out.write(payload);
      out.flush();
    }
  }

  private byte[] answer(int type, ByteBuffer request, EncoderService.Channel channel) throws IOException {
    if (type == EncoderService.ENCODERSERVER) return encoder.answer(request, channel);
    if (type == CounterService.COUNTERSERVER) return counters.answer(request);
    int message = type == PNP ? -1 : request.getInt();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    if (type == SERVERINFO && message == 1) {
      int clientDataProtocol = request.getInt();
      int minAccepted = Integer.parseInt(stub.property("data.protocol.min.accepted.version"));
      out.writeInt(1);
      out.writeInt(Integer.parseInt(stub.property("data.protocol.version")));
      out.writeInt(minAccepted);
      out.writeByte(clientDataProtocol >= minAccepted ? 1 : 0);
      out.write(serverInfoXml().getBytes(StandardCharsets.UTF_8));
      out.writeByte(0);
    } else if (type == SERVERINFO && message == 3) {
      out.writeInt(3);
      for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        byte[] mac = ni.getHardwareAddress();
        if (!ni.isLoopback() && mac != null && mac.length == 6) out.write(mac);
      }
    } else if (type == CLOCKSYNC && message == 1) {
      Instant now = Instant.now(); // this host's clock, in ns since the epoch
      out.writeInt(2);
      out.writeLong(request.getLong());
      out.writeLong(now.getEpochSecond() * 1_000_000_000L + now.getNano());
    } else if (type == PNP) {
      return pnp(request);
    } else if (type == FileManagerService.SERVICE) {
      return stub.fileManager().answer(message, request);
    } else if (type == MediaLibraryService.SERVICE) {
      return stub.mediaLibrary().answer(message);
    } else {
      System.err.println("stand-in: data service " + type + " message " + message + " not served");
      return null;
    }
    return bytes.toByteArray();
  }

  private String serverInfoXml() {
    String release = stub.property("release.version");
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<server xmlns=\"http://ixvitix.com/showtime/serverInfo/2.0\">"
        + "<name>" + escape(stub.property("name")) + "</name>"
        + (release == null || release.isBlank() ? "" : "<release><version>" + escape(release) + "</version></release>")
        + "<protocol><version>" + escape(stub.property("protocol.version")) + "</version>"
        + "<minAcceptedVersion>" + escape(stub.property("protocol.min.accepted.version")) + "</minAcceptedVersion></protocol>"
        + "<implementation><version>" + escape(stub.property("implementation.version")) + "</version></implementation>"
        + "</server>";
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * A request is [long total][PNPHeader][payload]: the header's fields come in field order, so its
   * payload_size (field 3) is read before any payload byte, and the header is what lies between
   * the long and the last payload_size bytes. The reply is [long header length][PNPHeader][payload].
   */
  private static byte[] pnp(ByteBuffer request) throws IOException {
    long total = request.getLong();
    byte[] frame = request.array();
    PnpHeader probe = PnpHeader.read(CodedInputStream.newInstance(frame, 8, frame.length - 8), true);
    int headerLength = (int) (total - 8 - probe.payloadSize);
    PnpHeader header = PnpHeader.read(CodedInputStream.newInstance(frame, 8, headerLength), false);
    byte[] payload = java.util.Arrays.copyOfRange(frame, 8 + headerLength, (int) total);
    PnpHeader reply = header.handler.equals("echo") ? header
        : new PnpHeader("error", header.id, 0, "No handler [" + header.handler + "]");
    byte[] replyPayload = reply == header ? payload : new byte[0];
    ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
    CodedOutputStream coded = CodedOutputStream.newInstance(headerBytes);
    coded.writeString(1, reply.handler);
    coded.writeInt64(2, reply.id);
    coded.writeInt64(3, replyPayload.length);
    coded.writeString(4, reply.message);
    coded.flush();
    ByteBuffer out = ByteBuffer.allocate(8 + headerBytes.size() + replyPayload.length);
    out.putLong(headerBytes.size()).put(headerBytes.toByteArray()).put(replyPayload);
    return out.array();
  }

  /** The PNPHeader message: handler = 1, id = 2, payload_size = 3, message = 4. */
  private record PnpHeader(String handler, long id, long payloadSize, String message) {
    static PnpHeader read(CodedInputStream in, boolean untilPayloadSize) throws IOException {
      String handler = "", message = "";
      long id = 0, payloadSize = 0;
      for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
        switch (tag >>> 3) {
          case 1 -> handler = in.readString();
          case 2 -> id = in.readInt64();
          case 3 -> payloadSize = in.readInt64();
          case 4 -> message = in.readString();
          default -> in.skipField(tag);
        }
        if (untilPayloadSize && tag >>> 3 == 3) break;
      }
      return new PnpHeader(handler, id, payloadSize, message);
    }
  }
}
