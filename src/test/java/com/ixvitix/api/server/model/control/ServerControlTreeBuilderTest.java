/*
 * Connects to a StandInServer and lets ServerControlTreeBuilder fill an empty SimpleControlTree
 * rooted at server from the server's control model. At the same time it records object ids in a
 * path index. The asserts cover top-level names, a description, one id, typed attribute values,
 * constraint minimum and length, and a read-only attribute.
 */
package com.ixvitix.api.server.model.control;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.model.control.path.SimpleControlPathIndex;
import com.ixvitix.api.server.StandInServer;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** Reads the stand-in's control model (stubs/mediaserver/data/model.txt) into a control tree. */
class ServerControlTreeBuilderTest {

  @Test
  void buildsTheServerControlTree() throws Exception {
    try (StandInServer standIn = new StandInServer()) {
      SimpleControlTree tree = new SimpleControlTree("server");
      SimpleControlPathIndex<Integer> ids = new SimpleControlPathIndex<>();
      ServerControlTreeBuilder builder = new ServerControlTreeBuilder(standIn.connected());
      // Set before buildControlTree so ids are recorded during the build. Afterwards, id 3 maps to
      // the path of the output object.
      builder.setIdIndex(ids);
      builder.buildControlTree(tree);

      assertEquals(Set.of("layer1", "layer2", "output"), Set.copyOf(tree.getChildNames()));
      assertEquals("Output: the projector", tree.getChild("output").getDescription());
      assertEquals(tree.getChild("output").getPath(), ids.get(3));
      // Attributes are resolved by a dotted path below the root and typed by the class passed in.
      ControlAttribute<Double> intensity = tree.resolveAttribute("layer1.composition.intensity", Double.class);
      assertEquals(1.0, intensity.getValue());
      assertEquals(0.0, intensity.getConstraint().getMinimumValue(0));
      // position holds two values, so its constraint length is 2.
      assertEquals(2, tree.resolveAttribute("layer1.geometry.position", Double.class).getConstraint().getLength());
      assertEquals(Boolean.FALSE, tree.resolveAttribute("layer2.composition.visible", Boolean.class).getValue());
      assertEquals("Main output", tree.resolveAttribute("output.display.title", String.class).getValue());
      assertTrue(tree.resolveAttribute("output.display.resolution").getConstraint().isReadOnly());
    }
  }
}
