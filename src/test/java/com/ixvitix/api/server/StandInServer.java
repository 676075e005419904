package com.ixvitix.api.server;

import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.connection.impl.DefaultServerConnectionSource;
import com.ixvitix.api.server.version.ClientInfo;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import mediaserverstub.MediaServerStub;

/**
 * The stand-in media server (stubs/mediaserver) started in-process on free ports, and connections
 * to it as a caller gets them. Closing destroys the connections and stops the stand-in.
 */
public final class StandInServer implements AutoCloseable {
  public final MediaServerStub server;
  private final List<ServerConnection> connections = new ArrayList<>();

  /** Options as on the stand-in's command line, e.g. "--protocol-version", "2.0.0". */
  public StandInServer(String... options) throws IOException {
    server = MediaServerStub.start(Stream.concat(Stream.of("--text-port", "0", "--data-port", "0"), Stream.of(options))
        .toArray(String[]::new));
  }

  public ServerConnection connection() throws IOException {
    ServerConnection connection = new DefaultServerConnectionSource(ClientInfo.API_CLIENT_INFO)
        .getConnection(new StaticServerAddress("127.0.0.1", server.getTextPort(), server.getDataPort()));
    connections.add(connection);
    return connection;
  }

  public ServerConnection connected() throws IOException {
    ServerConnection connection = connection();
    if (!connection.connect(10_000)) throw new IllegalStateException("Connect aborted");
    return connection;
  }

  /** Waits up to 5 s for a condition that a server message brings about. */
  public static boolean await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    return condition.getAsBoolean();
  }

  @Override
  public void close() {
    connections.forEach(ServerConnection::destroy);
    server.stop();
  }
}
