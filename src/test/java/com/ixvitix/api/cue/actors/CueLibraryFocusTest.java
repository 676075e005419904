/*
 * Drives the cue library actor through its focus messages. After each one, the test reads the
 * focus message the probe hears next as a triple of active stack, active cue and bound cue.
 * Activating, binding and deactivating each yield a new focus for the subscribed probe. Selecting
 * a cue is answered with its own SelectCueMessage. The second test shows that deleting through the
 * cue list and cue stack list actors also updates the library's focus.
 */
package com.ixvitix.api.cue.actors;

import static org.junit.jupiter.api.Assertions.*;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.library.*;
import com.ixvitix.api.cue.actors.message.cue.DeleteCueRequest;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStackRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The cue library's focus (active stack, active cue, bound cue) as its subscribers hear it. */
class CueLibraryFocusTest extends CueSystemTestBase {

    @Test
    void subscribersHearActivationSelectionBindingAndDeactivation() {
        final Integer stackId = addStack("show");
        final Integer intro = addCue("intro", Map.of());
        final Integer outro = addCue("outro", Map.of());
        final ActorRef library = state.getCueLibraryActor();
        // Subscribing replies at once with the current focus, which is all nulls in a fresh cue
        // system.
        assertEquals(ids(null, null, null), focus(new CueLibraryFocusSubscribeMessage(probe)));

        assertEquals(ids(stackId, null, null), focus(new ActivateCueStackMessage(stackId)));
        assertEquals(ids(stackId, intro, null), focus(new ActivateCueMessage(intro)));
        assertEquals(ids(stackId, intro, outro), focus(new BindCueMessage(outro)));
        // The reply echoes the selected cue id.
        assertEquals(outro, ask(library, new SelectCueMessage(outro), SelectCueMessage.class).getCueId());
        // Deactivating the cue clears only the active cue, and the binding to outro survives.
        // Deactivating the stack afterwards clears only the stack.
        assertEquals(ids(stackId, null, outro), focus(new DeactivateCueMessage()));
        assertEquals(ids(null, null, outro), focus(new DeactivateCueStackMessage()));
        // The one-off request returns the current focus, still the bound cue alone.
        assertEquals(ids(null, null, outro), focus(CueLibraryFocusRequest.getInstance()));
    }

    @Test
    void deletedCuesAndStacksLeaveTheFocus() {
        final Integer stackId = addStack("show");
        final Integer intro = addCue("intro", Map.of());
        focus(new CueLibraryFocusSubscribeMessage(probe));
        focus(new ActivateCueStackMessage(stackId));
        focus(new ActivateCueMessage(intro));
        // The same cue can be both active and bound.
        assertEquals(ids(stackId, intro, intro), focus(new BindCueMessage(intro)));

        // the active and the bound cue leave together, in one message
        assertEquals(ids(stackId, null, null), focus(state.getCueListActor(), new DeleteCueRequest(intro)));
        // Deleting the stack clears the active stack, leaving no focus at all.
        assertEquals(ids(null, null, null), focus(state.getCueStackListActor(), new DeleteCueStackRequest(stackId)));
    }

    private List<Integer> focus(Object message) {
        return focus(state.getCueLibraryActor(), message);
    }

    /** Sends the message and gives the focus that the probe hears next, as active stack, active cue and bound cue. */
    private List<Integer> focus(ActorRef target, Object message) {
        // Messages of other types that reach the probe first, such as replies from the list
        // actors, are set aside by expect. So the next focus message is returned, whichever actor
        // was asked.
        final CueLibraryFocusMessage heard = ask(target, message, CueLibraryFocusMessage.class);
        return ids(heard.getFocus().getActiveCueStackId(), heard.getFocus().getActiveCueId(), heard.getFocus().getBoundCueId());
    }

    private static List<Integer> ids(Integer activeStack, Integer activeCue, Integer boundCue) {
        // Arrays.asList is used because List.of rejects null elements, and several of the triples
        // contain null.
        return Arrays.asList(activeStack, activeCue, boundCue);
    }
}
