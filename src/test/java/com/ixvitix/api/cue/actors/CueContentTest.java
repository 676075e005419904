/*
 * Runs against the full cue system set up by CueSystemTestBase. The cue content access actor hands
 * out a content actor for one cue, which serves the cue's parameters as a CueControlTree shaped by
 * the reference model. The repository keys parameters by server path, such as
 * layer1.composition.intensity, while the tree uses model paths, such as
 * layers[0].composition.intensity. So layer 1 on one side is index 0 on the other. Each change is
 * checked twice: in the message the probe hears and in the parameter map read back from the
 * repository.
 */
package com.ixvitix.api.cue.actors;

import static org.junit.jupiter.api.Assertions.*;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.cue.content.*;
import com.ixvitix.api.cue.control.CueControlTree;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathImpl;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** A cue's content as a cue control tree built from the reference model; its changes reach the repository. */
class CueContentTest extends CueSystemTestBase {

    @Test
    void contentChangesAreStoredAsCueParameters() throws Exception {
        final Integer id = addCue("look", Map.of("layer1.composition.intensity", "0.5"));
        final ActorRef content = ask(state.getCueContentAccessActor(), new AccessCueContentMessage(id), ActorRef.class);
        final CueControlTree tree = ask(content, new GetCueContentModelRequest(id), GetCueContentModelResponse.class).getModel();
        final ControlPath intensity = new ControlPathImpl("layers[0].composition.intensity");
        final ControlAttribute<?> attribute = tree.resolveAttribute(intensity);
        assertEquals(0.5, attribute.getValue());
        // The constraint comes from the reference model, not from the stored parameter, and its
        // maximum for index 0 is 1.0.
        assertEquals(1.0, attribute.getConstraint().getMaximumValue(0));

        // a new value reaches the data subscribers once the repository has stored it
        ask(content, new CueContentDataSubscribeMessage(id, intensity, probe), CueContentControlAttributeDataMessage.class);
        send(content, new CueContentAttributeValueMessage(id, intensity, new Double[] {0.25}));
        assertEquals(0.25, expect(CueContentControlAttributeDataMessage.class).getData().getValue());
        // The new value is stored back under the server path as text, 0.25 becoming "0.25".
        assertEquals(Map.of("layer1.composition.intensity", "0.25"), parameters(id));

        // content taken from the reference model is added to the cue
        final CueControlTree update = new CueControlTree(id);
        // Only the layer 2 intensity is copied from the reference model into the update tree
        // before it is set to 0.75.
        update.copyFrom(referenceModel, new ControlPathImpl("layers[1].composition.intensity"));
        update.resolveAttribute("layers[1].composition.intensity", Double.class).setValue(0.75);
        send(content, new UpdateCueContentMessage(id, update, true));
        // The repository write happens after the message is handled, so the check polls with
        // eventually instead of waiting for a reply.
        assertTrue(eventually(() -> "0.75".equals(parameters(id).get("layer2.composition.intensity"))));

        send(content, new DeleteCueContentMessage(id, List.of(new ControlPathImpl("layers[0]"))));
        // Deleting the path layers[0] removes every parameter below it, so only the layer 2
        // intensity stays.
        assertTrue(eventually(() -> parameters(id).keySet().equals(Set.of("layer2.composition.intensity"))));
    }

    /**
     * Keys are the fully qualified parameter names and values the stored text; toMap throws if two
     * parameters share a name.
     */
    private static Map<String, String> parameters(Integer cueId) {
        return repository.getCueParameters(cueId).stream()
            .collect(Collectors.toMap(p -> p.getKey().getFqpn(), p -> p.getData().getValue()));
    }
}
