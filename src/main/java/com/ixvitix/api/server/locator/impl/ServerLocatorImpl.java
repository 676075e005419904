package com.ixvitix.api.server.locator.impl;

import com.ixvitix.api.error.ImplementationError;
import com.ixvitix.api.server.ServerInfo;
import com.ixvitix.api.server.ServerInfoBuilder;
import com.ixvitix.api.server.StaticServerAddress;
import com.ixvitix.api.server.data.client.DataPacketSizer;
import com.ixvitix.api.server.locator.ServerLocator;
import com.ixvitix.api.util.StringEncodingUtils;
import com.ixvitix.api.util.WakeOnLanUtils;
import com.ixvitix.api.version.VersionNumber;
import com.ixvitix.api.version.VersionNumberImpl;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends HELLO to the multicast group from every IPv4 interface in parallel. Replies are collected
 * for responseWaitMs and duplicates are merged.
 */
public class ServerLocatorImpl implements ServerLocator {
  private static final Logger log = LoggerFactory.getLogger(ServerLocatorImpl.class);

  public static final String DEFAULT_LOCATOR_MULTICAST_IP = "224.0.0.180";
  public static final int DEFAULT_LOCATOR_PORT = 11009;

  private static final int DEFAULT_RESPONSE_WAIT_TIME_MS = 1000;
  private static final int FAKE_DATA_PROTOCOL_VERSION = 999;
  private static final String UNKNOWN_VALUE = "<unknown>";

  /**
   * Parsed once at class load. A failure there surfaces as ImplementationError, and the class does
   * not load.
   */
  private static final InetAddress defaultLocatorMulticastIp = createDefaultMulticastAddress();

  // Receive buffer, larger than the expected response size
  private static final int RESPONSE_BUFFER_SIZE = 2 * 1024;

  // IPV6 address is 39 characters max (8 quartets of 4 hex + 7 colons).
  // IPV4 address is 15 characters max (4 octets of 3 digits + 3 dots)
  private static final int RESPONSE_IP_SIZE = 32;
  private static final int RESPONSE_NAME_SIZE = 32;
  private static final int RESPONSE_VERSION_SIZE = 32;
  /**
   * The parser reads 14 magic bytes, a 4-byte int, and three 32-byte fields, 114 bytes in all.
   * Replies must have exactly this size.
   */
  private static final int RESPONSE_SIZE = calculateResponseSize();

  private static final Charset ASCII = Charset.forName("US-ASCII");

  /**
   * Sent as 6 ASCII bytes, including the trailing NUL.
   */
  private static final String HELLO_STRING = "HELLO\0";
  private static final byte[] HELLO_STRING_BYTES = HELLO_STRING.getBytes(ASCII);

  private static final String HELLO_RESPONSE_STRING = "IXVITIX SERVER";

  private final InetAddress multicastAddress;
  private final int multicastPort;
  private final long responseWaitMs;

  private final ExecutorService executor = Executors.newCachedThreadPool();

  /**
   * Creates locator with defaults
   */
  public ServerLocatorImpl() {
    this(defaultLocatorMulticastIp, DEFAULT_LOCATOR_PORT, DEFAULT_RESPONSE_WAIT_TIME_MS);
  }

  public ServerLocatorImpl(int responseWaitMs) {
    this(defaultLocatorMulticastIp, DEFAULT_LOCATOR_PORT, responseWaitMs);
  }

  public ServerLocatorImpl(String multicastAddress, int multicastPort, long responseWaitMs)
      throws UnknownHostException {
    this(InetAddress.getByName(multicastAddress), multicastPort, responseWaitMs);
  }

  /**
   * responseWaitMs is not checked. Zero or a negative value means no receive is attempted, and
   * each interface yields an empty set.
   */
  public ServerLocatorImpl(InetAddress multicastAddress, int multicastPort, long responseWaitMs) {
    if (multicastAddress == null) {
      throw new IllegalArgumentException("Null address");
    }
    if (!multicastAddress.isMulticastAddress()) {
      throw new IllegalArgumentException("Not multicast address");
    }
    // Valid ports are 1 to 65535.
    if (multicastPort < 1 || multicastPort > 0xFFFF) {
      throw new IllegalArgumentException("Invalid port");
    }
    this.multicastAddress = multicastAddress;
    this.multicastPort = multicastPort;
    this.responseWaitMs = responseWaitMs;
  }

  @Override
  public List<ServerInfo> locateServers() throws IOException {
    // Concurrent calls are serialized. The per-interface tasks of one call share multicastPort,
    // which MulticastSocket allows by enabling address reuse.
    synchronized (this) {
      return locateServersInternal();
    }
  }

  /**
   * Attempts to contact all servers available on this computer's NICs multicast.
   * 
   * @return List of all found servers.
   */
  private List<ServerInfo> locateServersInternal() {
    // Servers seen through several interfaces collapse into one entry under ServerInfo equality.
    // The order of first discovery is kept.
    LinkedHashSet<ServerInfo> resultSet = new LinkedHashSet<ServerInfo>();

    // Send multicast messages from all available addresses
    List<Future<Set<ServerInfo>>> futures = new ArrayList<Future<Set<ServerInfo>>>();
    List<InterfaceAddress> myAddresses;
    try {
      myAddresses = WakeOnLanUtils.listAddresses();
    } catch (SocketException ex) {
      log.error("Unable to list addresses, cannot proceed. Error: " + ex.getMessage());
      // If interfaces cannot be listed, the result is an empty list rather than an exception.
      return new ArrayList<ServerInfo>(resultSet);
    }
    for (InterfaceAddress interfaceAddress : myAddresses) {
      InetAddress address = interfaceAddress.getAddress();
      if (address instanceof Inet6Address) {
        // Skip IPv6
        continue;
      }
      // Tasks run concurrently, so the total wait is about one responseWaitMs, not one per
      // interface.
      futures.add(executor.submit(new MulticastFromInetAddress(address)));
    }
    // Collect all responses
    for (Future<Set<ServerInfo>> future : futures) {
      Set<ServerInfo> infos;
      try {
        infos = future.get();
      } catch (InterruptedException ex) {
        log.error("Multicasting was interrupted, cannot proceed. Error: " + ex.getMessage());
        Thread.currentThread().interrupt();
        // On interrupt, the results gathered so far are returned and the remaining tasks are left
        // running.
        return new ArrayList<ServerInfo>(resultSet);
      } catch (ExecutionException ex) {
        // One failing interface does not discard results already gathered or still to come from
        // the others.
        log.error("Multicasting execution encountered error. Ignoring results from a tread. Error: " + ex.getMessage());
        // Please note that we have partial results, but we've skipped results from one thread.
        continue;
      }
      resultSet.addAll(infos);
    }

    return new ArrayList<ServerInfo>(resultSet);
  }

  private class MulticastFromInetAddress implements Callable<Set<ServerInfo>> {
    private final InetAddress inetAddress;

    public MulticastFromInetAddress(InetAddress inetAddress) {
      this.inetAddress = inetAddress;
    }

    /**
     * Calls locateServersInternal(InetAddress) for separate run on other thread.
     * 
     * @return Set of ServerInfos
     */
    @Override
    public Set<ServerInfo> call() throws Exception {
      return locateServersInternal(inetAddress);
    }

    /**
     * Attempt to find all servers available on the network reachable via inetAddress. Max waiting time to gather all
     * responses is {@link ServerLocatorImpl#responseWaitMs}.
     * 
     * @param inetAddress local network interface address via which to multicast for servers
     * @return Set of ServerInfos
     */
    private Set<ServerInfo> locateServersInternal(InetAddress inetAddress) throws IOException {
      LinkedHashSet<ServerInfo> resultSet = new LinkedHashSet<ServerInfo>();

      MulticastSocket socket = null;
      try {
        socket = new MulticastSocket(multicastPort);

        // true disables local loopback of multicast datagrams
        socket.setLoopbackMode(true);
        // A null address leaves the system default interface in place.
        if (inetAddress != null) {
          try {
            socket.setInterface(inetAddress);
          } catch (SocketException ex) {
            log.error("SocketException while setting interface. Cannot send multicast from address: " + inetAddress
                + ", error: " + ex.getMessage());
            // Closed and nulled here, so the finally block does not try to leave a group that was
            // never joined.
            socket.close();
            socket = null;
            return resultSet;
          }
        }
        // Join the group from this address
        socket.joinGroup(multicastAddress);
        log.debug("Locating servers from address: " + inetAddress);
        // Send hello message to the multicast group
        DatagramPacket helloPacket = new DatagramPacket(HELLO_STRING_BYTES, HELLO_STRING_BYTES.length, multicastAddress,
            multicastPort);
        socket.send(helloPacket);

        // Read hello reply messages that come within set time frame
        StopWatch sw = new StopWatch();
        sw.start();
        while (true) {
          // The window is measured from after the send. For example, with 1000 ms and a reply at
          // 300 ms, the next wait is 700 ms.
          long remaining = responseWaitMs - sw.getTime();
          // This guard keeps 0 from reaching setSoTimeout, where 0 would mean waiting forever.
          if (remaining <= 0) {
            break;
          }
          // Finds Ixvitix Server responses that fulfill the HELLO response format
          socket.setSoTimeout((int) remaining);
          ServerInfo serverInfo = receiveHelloReply(socket);
          if (serverInfo != null) {
            boolean added = resultSet.add(serverInfo);
            if (added) {
              log.info("On address " + socket.getInterface() + ", added server: " + serverInfo.getAddress().getIp());
            }
          } else {
            log.debug("Wasn't able to parse response into ServerInfo. Our address: " + socket.getInterface());
          }
        }
      } catch (SocketTimeoutException ex) {
        // Expected
        log.trace("Expected socket timeout received", ex);
      } finally {
        if (socket != null) {
          try {
            // Also runs when joinGroup failed, and the resulting IOException is only logged.
            socket.leaveGroup(multicastAddress);
          } catch (IOException ex) {
            log.warn("Failed to leave group", ex);
          }
          socket.close();
        }
      }

      return resultSet;
    }
  }

  private ServerInfo receiveHelloReply(MulticastSocket socket) throws IOException {
    // Datagrams over 2048 bytes arrive truncated to 2048, so they still fail the exact size check
    // below.
    byte[] responseBuffer = new byte[RESPONSE_BUFFER_SIZE];
    // Receive the packet - limited to size of responseBuffer
    DatagramPacket responsePacket = new DatagramPacket(responseBuffer, responseBuffer.length);
    socket.receive(responsePacket);

    if (responsePacket.getLength() != RESPONSE_SIZE) {
      // Does not match expectations.
      log.info("A response with invalid size {} (expected {}), discarding", responsePacket.getLength(), RESPONSE_SIZE);
      return null;
    }

    // Process received response
    ByteBuffer buffer = ByteBuffer.wrap(responseBuffer, 0, RESPONSE_SIZE);
    // Assume big endian byte order
    buffer.order(ByteOrder.BIG_ENDIAN);

    // Strings of fixed length are padded with trailing zeros.
    // 1) Slice to roughly the correct size (we know the string length)
    // 2) Set limit or get a substring to fix the size
    // 3) Read string using string decoder
    // 4) Skip remaining space
    int magicLength = HELLO_RESPONSE_STRING.length();
    // slice starts at the current position, and the limit keeps the decoder within the 14 magic
    // bytes.
    ByteBuffer stringBuffer = buffer.slice();
    stringBuffer.limit(magicLength);
    String magicString = StringEncodingUtils.decodeString(stringBuffer, ASCII);
    if (!HELLO_RESPONSE_STRING.equals(magicString)) {
      // Does not match expectations.
      log.info("A response with invalid magic [{}], discarding", magicString);
      return null;
    }
    // slice leaves this buffer's position unchanged, so each field is skipped here by hand.
    buffer.position(buffer.position() + magicLength);

    // The big-endian int at offset 14 is logged but not stored.
    int dataProtocolVersion = buffer.getInt();
    log.debug("Server data protocol version [{}]", dataProtocolVersion);

    stringBuffer = buffer.slice();
    stringBuffer.limit(RESPONSE_IP_SIZE);
    // The fields sit at offsets 18, 50 and 82 and are 32 bytes each. Each is cut at the first zero
    // byte and trimmed.
    String ip = StringEncodingUtils.decodeZeroTerminatedUTF8Quiet(stringBuffer).trim();

    log.debug("Server ip [{}]", ip);
    buffer.position(buffer.position() + RESPONSE_IP_SIZE);

    stringBuffer = buffer.slice();
    stringBuffer.limit(RESPONSE_NAME_SIZE);
    String name = StringEncodingUtils.decodeZeroTerminatedUTF8Quiet(stringBuffer).trim();
    log.debug("Server name [{}]", name);
    buffer.position(buffer.position() + RESPONSE_NAME_SIZE);

    stringBuffer = buffer.slice();
    stringBuffer.limit(RESPONSE_VERSION_SIZE);
    // The last field, so the position is not advanced.
    String versionString = StringEncodingUtils.decodeZeroTerminatedUTF8Quiet(stringBuffer).trim();
    log.debug("Server version [{}]", versionString);

    ServerInfoBuilder builder = new ServerInfoBuilder();
    builder.setAddress(new StaticServerAddress(ip));
    builder.setName(name);
    // The reply carries no protocol data, so fixed placeholders are used and the client is marked
    // as accepted.
    builder.setServerDataProtocolVersion(FAKE_DATA_PROTOCOL_VERSION);
    builder.setServerMinAcceptedDataProtocolVersion(FAKE_DATA_PROTOCOL_VERSION);
    builder.setClientDataProtocolVersionAccepted(Boolean.TRUE);
    builder.setBinaryApiCommitId(UNKNOWN_VALUE);
    builder.setServerCommitId(UNKNOWN_VALUE);
    // The single version string stands for all four version fields.
    VersionNumber version = new VersionNumberImpl(versionString);
    builder.setServerReleaseVersion(version);
    builder.setServerProtocolVersion(version);
    builder.setServerMinAcceptedProtocolVersion(version);
    builder.setServerImplementationVersion(version);
    builder.setMacAddresses(Collections.emptyList());
    return builder.build();
  }

  public static int calculateResponseSize() {
    DataPacketSizer sizer = new DataPacketSizer();
    sizer.add(HELLO_RESPONSE_STRING.length());
    sizer.addInt();
    sizer.add(RESPONSE_IP_SIZE);
    sizer.add(RESPONSE_NAME_SIZE);
    sizer.add(RESPONSE_VERSION_SIZE);
    return sizer.getSize();
  }

  private static InetAddress createDefaultMulticastAddress() {
    try {
      return InetAddress.getByName(DEFAULT_LOCATOR_MULTICAST_IP);
    } catch (UnknownHostException ex) {
      // Thrown during class initialization, so the class fails to load.
      throw new ImplementationError("Default multicast IP could not be parsed", ex);
    }
  }
}
