/*
 * Part of the stand-in for the media server (which is not rebuilt here): its locator. It listens on
 * UDP multicast 224.0.0.180:11009 and answers "HELLO\0" to the sender with 114 bytes: "IXVITIX
 * SERVER", the data protocol version (int), then its ip, name and release version, each a
 * zero-padded 32-byte UTF-8 field. The ip is this host's address on the way back to the sender.
 */
package mediaserverstub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

final class Locator {
  private final MediaServerStub stub;
  private final MulticastSocket socket;

  Locator(MediaServerStub stub) throws IOException {
    this.stub = stub;
    socket = new MulticastSocket(11009);
    InetSocketAddress group = new InetSocketAddress(InetAddress.getByName("224.0.0.180"), 0);
    for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
      if (ni.isUp() && ni.supportsMulticast() && !ni.isLoopback()) socket.joinGroup(group, ni);
    }
    MediaServerStub.daemon(this::run, "stand-in locator").start();
  }

  void close() {
    socket.close();
  }

  private void run() {
    byte[] buffer = new byte[64];
    while (!socket.isClosed()) {
      try {
        DatagramPacket hello = new DatagramPacket(buffer, buffer.length);
        socket.receive(hello);
        if (!new String(buffer, 0, hello.getLength(), StandardCharsets.US_ASCII).equals("HELLO\0")) continue;
        byte[] reply = reply(hello.getAddress());
        socket.send(new DatagramPacket(reply, reply.length, hello.getSocketAddress()));
      } catch (IOException ex) {
        // closed, or a reply that could not be sent
      }
    }
  }

  private byte[] reply(InetAddress sender) throws IOException {
    String ip;
    try (DatagramSocket route = new DatagramSocket()) {
      route.connect(sender, 11009);
      ip = route.getLocalAddress().getHostAddress();
    }
    ByteBuffer b = ByteBuffer.allocate(14 + 4 + 3 * 32);
    b.put("IXVITIX SERVER".getBytes(StandardCharsets.US_ASCII));
    b.putInt(Integer.parseInt(stub.property("data.protocol.version")));
    for (String field : new String[] {ip, stub.property("name"), stub.property("release.version")}) {
      b.put(Arrays.copyOf(field.getBytes(StandardCharsets.UTF_8), 32));
    }
    return b.array();
  }
}
