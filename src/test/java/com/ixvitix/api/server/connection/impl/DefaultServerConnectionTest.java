/*
 * Drives a connection to the StandInServer through its states: connect, reading server info and
 * the compatibility decision, disconnect and reconnect. It also covers refusal of a protocol 2.0.0
 * server, recovery after a timed-out connect, command and message waiting, and server restart and
 * shutdown. Where the tests look at observed states or at states changed by the server, they poll
 * with StandInServer.await.
 */
package com.ixvitix.api.server.connection.impl;

import static com.ixvitix.api.server.StandInServer.await;
import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.server.ServerInfo;
import com.ixvitix.api.server.StandInServer;
import com.ixvitix.api.server.connection.ClosedServerConnectionException;
import com.ixvitix.api.server.connection.ServerCompatibilityDecision.DecisionAction;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.connection.ServerConnectionException;
import com.ixvitix.api.server.connection.ServerConnectionTimeoutException;
import com.ixvitix.api.server.connection.StandardServerCompatibilityProblemType;
import com.ixvitix.api.server.connection.stateful.ConnectionState;
import com.ixvitix.api.server.connection.stateful.StatefulConnectionException;
import com.ixvitix.api.server.message.ServerMessageType;
import com.ixvitix.api.server.message.SimpleServerMessageMatcher;
import com.ixvitix.api.server.message.SingleServerMessageTrap;
import com.ixvitix.api.version.VersionNumberImpl;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;

/** The connection to the stand-in media server, as a caller gets it from DefaultServerConnectionSource. */
class DefaultServerConnectionTest {

  @Test
  void connectsReadsServerInfoAndReconnects() throws Exception {
    try (StandInServer standIn = new StandInServer()) {
      ServerConnection connection = standIn.connection();
      // A copy-on-write list, since the observer adds to it while the test thread reads it.
      List<Object> states = new CopyOnWriteArrayList<>();
      connection.addObserver((observable, state) -> states.add(state));
      assertTrue(connection.connect(10_000));
      assertTrue(connection.isFunctional());
      ServerInfo info = connection.getServerInfo();
      assertEquals("Stand-in media server", info.getName());
      assertEquals(new VersionNumberImpl("3.6.0"), info.getServerReleaseVersion());
      assertEquals(new VersionNumberImpl("3.0.0"), info.getServerMinAcceptedProtocolVersion());
      assertTrue(info.isClientDataProtocolVersionAccepted());
      assertEquals(DecisionAction.CONTINUE, connection.getCompatibilityDecision().getAction());
      assertFalse(connection.getCompatibilityDecision().hasAnyProblems());
      // CONNECTED may reach the observer after connect has returned, so the list is polled rather
      // than read once.
      assertTrue(await(() -> states.contains(ConnectionState.CONNECTED)));

      connection.disconnect();
      assertEquals(ConnectionState.DISCONNECTED, connection.getState());
      // Once the connection is disconnected, asking for server info throws
      // ClosedServerConnectionException.
      assertThrows(ClosedServerConnectionException.class, connection::getServerInfo);
      // The last observed state, not just any earlier one, must be DISCONNECTED.
      assertTrue(await(() -> states.get(states.size() - 1) == ConnectionState.DISCONNECTED));
      // reconnect works on the same connection object, with no new connection source.
      assertTrue(connection.reconnect());
      assertEquals("Stand-in media server", connection.getServerInfo().getName());
    }
  }

  @Test
  void refusesAnIncompatibleServerAndToleratesAnUnofficialOne() throws Exception {
    try (StandInServer tooOld = new StandInServer("--protocol-version", "2.0.0")) {
      ServerConnection connection = tooOld.connection();
      // Against a server speaking protocol 2.0.0, connect throws, and the cause is a
      // ServerConnectionException.
      StatefulConnectionException error = assertThrows(StatefulConnectionException.class, () -> connection.connect(10_000));
      assertInstanceOf(ServerConnectionException.class, error.getCause());
      // waitFinalState blocks until the failed attempt has settled, so the state read next is
      // final.
      connection.waitFinalState();
      assertEquals(ConnectionState.DISCONNECTED, connection.getState());
    }
    // An empty release version still lets the connection succeed; the release version then reads
    // null, and the decision records an UNOFFICIAL_SERVER problem.
    try (StandInServer unofficial = new StandInServer("--release-version", "")) {
      ServerConnection connection = unofficial.connected();
      assertNull(connection.getServerInfo().getServerReleaseVersion());
      assertTrue(connection.getCompatibilityDecision().hasProblemType(StandardServerCompatibilityProblemType.UNOFFICIAL_SERVER));
    }
  }

  @Test
  void connectsAgainAfterAConnectThatTimedOut() throws Exception {
    try (StandInServer standIn = new StandInServer()) {
      ServerConnection connection = standIn.connection();
      // the only caller gives up at once: the attempt is abandoned
      assertThrows(StatefulConnectionException.class, () -> connection.connect(1));
      // Once the abandoned attempt settles, the connection is back to DISCONNECTED and can connect
      // again.
      connection.waitFinalState();
      assertEquals(ConnectionState.DISCONNECTED, connection.getState());
      assertTrue(connection.connect(10_000));
      assertTrue(connection.isFunctional());
    }
  }

  @Test
  void sendsCommandsAndWaitsForResponsesMessagesAndTraps() throws Exception {
    try (StandInServer standIn = new StandInServer()) {
      ServerConnection connection = standIn.connected();
      // waitResponse sends the command and waits up to 3000 for a message that matches
      // ENUMOBJECTS.
      String objects = connection.waitResponse("enum_objects", new SimpleServerMessageMatcher(ServerMessageType.ENUMOBJECTS), 3000)
          .getMessageText();
      // The reply text keeps its line breaks escaped as backslash-n, as the expected start shows.
      assertTrue(objects.startsWith("1:layer1:First layer\\n2:layer2:"), objects);

      SingleServerMessageTrap outputStatus = new SingleServerMessageTrap(
          new SimpleServerMessageMatcher(ServerMessageType.CTRLSTATUS, 3, null, (String) null));
      // The trap is registered before the command is sent, so the status reply cannot slip past
      // it.
      connection.addMessageTrap(outputStatus);
      connection.sendCommand("ctrl_status");
      assertTrue(outputStatus.waitMessage(3000).getMessageText().startsWith("object name=\"output\""));

      connection.transactionBegin();
      connection.transactionCommit();
      // No NDI_FIND message comes, so waitMessage times out, and the timeout leaves the connection
      // functional.
      assertThrows(ServerConnectionTimeoutException.class,
          () -> connection.waitMessage(new SimpleServerMessageMatcher(ServerMessageType.NDI_FIND), 300));
      assertTrue(connection.isFunctional());
    }
  }

  @Test
  void restartsAndShutsDownTheServer() throws Exception {
    try (StandInServer standIn = new StandInServer()) {
      ServerConnection connection = standIn.connected();
      connection.restartServer();
      // After restartServer the connection marks the coming loss of the server as expected.
      assertTrue(connection.isDeathExpected());
      assertTrue(await(() -> connection.getState() == ConnectionState.DISCONNECTED));
      // Connect attempts throw StatefulConnectionException until the restarted server accepts them
      // again; each failure counts as not up yet.
      assertTrue(await(() -> {
        try {
          return connection.connect(10_000);
        } catch (StatefulConnectionException notUpYet) {
          return false;
        }
      }));

      connection.shutdownServer();
      assertTrue(await(() -> connection.getState() == ConnectionState.DISCONNECTED));
      // shutdownServer stops the server itself, so the connect that follows is refused.
      assertFalse(standIn.server.isRunning());
      assertThrows(StatefulConnectionException.class, () -> connection.connect(10_000));
    }
  }
}
