/*
 * Runs a round trip of control changes through a single StandInServer with two connections. Each
 * connection builds its own copy of the server's control tree. ChangeSender pushes edits made in
 * the first tree to the server. On the second connection, BufferingChangeReceiver, which its
 * flusher drains, and TransitionStateReceiver apply the server's reports to the second tree on the
 * shared serial access queue. The queue must be running before the receivers start, and it is
 * stopped only after the server is closed.
 */
package com.ixvitix.api.server.synchronize;

import static com.ixvitix.api.server.StandInServer.await;
import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.concurrent.serial.DefaultSerialAccessQueue;
import com.ixvitix.api.cue.transition.DefaultPlaybackTransitionManager;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.event.DefaultControlEventBroker;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.model.control.path.SimpleControlPathIndex;
import com.ixvitix.api.model.control.transition.TransitionState;
import com.ixvitix.api.server.StandInServer;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.model.control.ServerControlTreeBuilder;
import org.junit.jupiter.api.Test;

/**
 * Two clients of the stand-in, each with the server's control tree: changes made in the first
 * client's tree go to the server (ChangeSender), and the server reports them to the second client
 * (BufferingChangeReceiver, TransitionStateReceiver).
 */
class ChangeSynchronizationTest {

  /**
   * Builds a tree rooted at "server" from what the connection reports. The builder fills the given
   * id index, so that the receiver can later map ids to paths in the same tree.
   */
  private static SimpleControlTree build(ServerConnection connection, SimpleControlPathIndex<Integer> ids) throws Exception {
    SimpleControlTree tree = new SimpleControlTree("server");
    // The event broker is bound to this tree, so each tree built here has its own.
    tree.setEventBroker(new DefaultControlEventBroker(tree));
    ServerControlTreeBuilder builder = new ServerControlTreeBuilder(connection);
    builder.setIdIndex(ids);
    builder.buildControlTree(tree);
    return tree;
  }

  @Test
  void changesGoToTheServerAndComeBackFromIt() throws Exception {
    // The receivers are handed this queue, so it is started before them and stopped in the finally
    // block, even when the test fails.
    DefaultSerialAccessQueue queue = new DefaultSerialAccessQueue();
    queue.start();
    try (StandInServer standIn = new StandInServer()) {
      ServerConnection sending = standIn.connected(), receiving = standIn.connected();
      // The sending tree's id index is thrown away, since only the receiving side needs to map
      // ids.
      SimpleControlTree sent = build(sending, new SimpleControlPathIndex<>());
      SimpleControlPathIndex<Integer> ids = new SimpleControlPathIndex<>();
      SimpleControlTree received = build(receiving, ids);
      // The index the builder filled for the received tree is the same one handed to the receiver.
      // Otherwise the ids in the server's reports would not resolve to its attributes.
      BufferingChangeReceiver receiver = new BufferingChangeReceiver(receiving, queue, received, ids, null, null);
      receiver.start();
      // The flusher drives the buffered receiver, so it is stopped before the receiver at the end.
      BufferingChangeReceiverFlusher flusher = new BufferingChangeReceiverFlusher(receiver, "test");
      flusher.start();
      new TransitionStateReceiver(receiving, queue, received, new DefaultPlaybackTransitionManager(), null).start();
      new ChangeSender(sending, sent).start();

      // Three kinds of change are tested: one double, a string containing a comma, and a
      // two-valued attribute with a negative value.
      sent.resolveAttribute("layer1.composition.intensity", Double.class).setValue(0.25);
      sent.resolveAttribute("output.display.title", String.class).setValue("Side, stage");
      sent.resolveAttribute("layer1.geometry.position", Double.class).setValues(new Double[] {1.5, -2.0});

      ControlAttribute<Double> intensity = received.resolveAttribute("layer1.composition.intensity", Double.class);
      // Changes arrive asynchronously, so each check polls with await instead of asserting at
      // once.
      assertTrue(await(() -> intensity.getValue() == 0.25));
      assertTrue(await(() -> "Side, stage".equals(received.resolveAttribute("output.display.title").getValue())));
      assertTrue(await(() -> received.resolveAttribute("layer1.geometry.position", Double.class).getValues()[0] == 1.5));
      // Besides the value, the second client receives the transition's state and its fade time, as
      // reported by the server.
      assertTrue(await(() -> intensity.getTransition().getState() == TransitionState.DONE));
      assertEquals(0.3, intensity.getTransition().getFadeTimeSeconds());
      flusher.stop();
      receiver.stop();
    } finally {
      queue.stop();
    }
  }
}
