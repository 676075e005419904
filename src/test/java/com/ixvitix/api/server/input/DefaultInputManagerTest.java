/*
 * Starts a StandInServer whose --input_info points at a file the test writes, then reads the input
 * list through the connection's InputManager. The second test points the option at a file that
 * does not exist and expects the manager's built-in list instead.
 */
package com.ixvitix.api.server.input;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.server.StandInServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Video inputs: the stand-in lists them from its data file; without one it does not answer. */
class DefaultInputManagerTest {

  @Test
  void readsTheServerListInBoardAndChannelOrder(@TempDir Path dir) throws Exception {
    // Each line holds the media name, type, make, board and channel, then a free description that
    // may contain spaces, commas and XML-special characters. The lines are written out of order:
    // card1in1 is board 0, channel 0; card1in2 is 0, 1; card2in1 is 1, 0. The expected ids
    // therefore show sorting by board, then by channel.
    Path inputs = Files.write(dir.resolve("inputs.txt"), List.of("# media name, type, make, board, channel, description",
        "card2in1 sdi deltacast 1 0 Card 2 <A&B>", "card1in2 sdi deltacast 0 1 Card 1, input 2", "card1in1 hdmi magewell 0 0 Card 1, input 1"));
    try (StandInServer standIn = new StandInServer("--input_info", inputs.toString())) {
      InputManager manager = standIn.connected().getInputManager();
      assertEquals(List.of("card1in1", "card1in2", "card2in1"), List.copyOf(manager.sourceIds()));
      // The description comes back with its angle brackets and ampersand exactly as written.
      assertEquals("Card 2 <A&B>", manager.access("card2in1").getDescription());
      assertEquals(3, manager.sources().length);
    }
  }

  @Test
  void usesTheBuiltInListWhenTheServerDoesNotAnswerInTime(@TempDir Path dir) throws Exception {
    try (StandInServer standIn = new StandInServer("--input_info", dir.resolve("none.txt").toString())) {
      InputManager manager = standIn.connected().getInputManager();
      assertEquals(40, manager.sources().length);
      assertEquals("Input card 1, input 1", manager.access("deltacast0_0").getDescription());
      // Ids from a written file are not in the built-in list, and access rejects them with
      // IllegalArgumentException.
      assertThrows(IllegalArgumentException.class, () -> manager.access("card1in1"));
    }
  }
}
