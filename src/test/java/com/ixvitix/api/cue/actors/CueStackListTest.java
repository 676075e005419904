/*
 * Works the cue stack list actor the way CueListTest works the cue list. A subscribed probe hears
 * the id list and data changes, and each change is checked against the repository too. Here the
 * clone is made by adding an empty stack and then asking the original's content actor to duplicate
 * its entries into it. The check compares the entries of both stacks as address and cue id, polled
 * until they match. The number mapping test covers id to number, number to id and an unknown
 * number.
 */
package com.ixvitix.api.cue.actors;

import static org.junit.jupiter.api.Assertions.*;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackData;
import com.ixvitix.api.cue.actors.message.error.InvalidCueStackNumberMessage;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStackRequest;
import com.ixvitix.api.cue.actors.message.stack.UpdateCueStackRequest;
import com.ixvitix.api.cue.actors.stack.content.*;
import com.ixvitix.api.cue.actors.stack.list.*;
import com.ixvitix.api.cue.immutable.ImmutableCueStackData;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The cue stack list actor: subscribers hear stacks added, updated, cloned and deleted; stack numbers map to ids. */
class CueStackListTest extends CueSystemTestBase {

    @Test
    void subscribersHearStacksAddedUpdatedClonedAndDeleted() throws Exception {
        final ActorRef stackList = state.getCueStackListActor();
        // Subscribing answers with the current id list, and its size is the baseline for the later
        // count.
        final int before = ask(stackList, new CueStackListSubscribeMessage(probe), CueStackIdListMessage.class).getCueStackIds().size();

        final Integer id = addStack("show");
        assertTrue(expect(CueStackIdListMessage.class).getCueStackIds().contains(id));
        final CueStackData data = ask(stackList, new CueStackDataSubscribeMessage(id, probe), CueStackDataMessage.class).getData();
        assertEquals("show", data.getName());

        final CueStackData renamed = data.copy();
        renamed.setName("evening show");
        // Sent without ask, the probe, already subscribed to this stack's data, hears the update
        // as a CueStackDataMessage.
        send(stackList, new UpdateCueStackRequest(id, ImmutableCueStackData.copyOf(renamed)));
        assertEquals("evening show", expect(CueStackDataMessage.class).getData().getName());
        // A plain get returns the same new name, apart from the subscription.
        assertEquals("evening show", ask(stackList, new CueStackListGetMessage(id), CueStackDataMessage.class).getData().getName());
        assertEquals(renamed, repository.getCueStackById(id).getData());

        // a clone: a new stack that gets the entries of the first
        final Integer cueId = addCue("intro", Map.of());
        final ActorRef content = ask(state.getCueStackContentAccessActor(), new AccessCueStackContentMessage(id), ActorRef.class);
        ask(content, new CueStackContentListSubscribeMessage(id, probe), CueStackContentListMessage.class);
        send(content, new AppendToCueStackMessage(id, List.of(cueId), null));
        // The appended cue is the stack's single entry, so the clone has one entry to copy.
        assertEquals(1, expect(CueStackContentListMessage.class).getList().size());
        final Integer cloneId = addStack("evening show, copy");
        // The baseline plus 2 counts the original and the clone target.
        assertEquals(before + 2, expect(CueStackIdListMessage.class).getCueStackIds().size());
        // Content goes between stacks through the source stack's content actor, which writes the
        // entries for cloneId into the repository after handling the message.
        send(content, new DuplicateCueStackContentIntoAnotherStackMessage(id, cloneId));
        // Both sides use the same address text, so equal lists mean the same addresses and the
        // same cue ids.
        assertTrue(eventually(() -> addresses(cloneId).equals(addresses(id))));

        // Deleting the clone removes it from the list and the repository. The original stack is
        // left for the base class to delete after the test.
        send(stackList, new DeleteCueStackRequest(cloneId));
        assertFalse(expect(CueStackIdListMessage.class).getCueStackIds().contains(cloneId));
        assertTrue(repository.getAllCueStacks().stream().noneMatch(stack -> stack.getId().equals(cloneId)));
    }

    @Test
    void mapsStackNumbersToIds() {
        final ActorRef stackList = state.getCueStackListActor();
        final Integer id = addStack("numbered");
        final CueStackNumberMappingResponse byId = ask(stackList, new CueStackNumberMappingRequest(id, null), CueStackNumberMappingResponse.class);
        assertEquals(repository.getCueStackById(id).getData().getNumber(), byId.getNumber());
        assertEquals(id, ask(stackList, new CueStackNumberMappingRequest(null, byId.getNumber()), CueStackNumberMappingResponse.class).getCueStackId());
        // No stack has number -7 here, so the reply is InvalidCueStackNumberMessage carrying that
        // number.
        assertEquals(-7, ask(stackList, new CueStackNumberMappingRequest(null, -7), InvalidCueStackNumberMessage.class).getNumber());
    }

    private static List<String> addresses(Integer stackId) {
        return repository.getCueStackEntries(stackId).stream()
            .map(entry -> entry.getKey().getAddress() + " cue " + entry.getData().getCueId()).collect(Collectors.toList());
    }
}
