/*
 * Works the cue list actor of a running cue system through its subscription and request messages.
 * Each result is checked both in the reply the probe gets and in the repository. One test follows
 * a cue through add, a rename with a new fade time, a clone and a delete. The clone is built from
 * the original's data with its number cleared, plus its content tree turned back into parameters
 * by SimpleCueContentConverter. The other two tests cover the two-way mapping between cue numbers
 * and ids, including an unknown number and a number changed by an update.
 */
package com.ixvitix.api.cue.actors;

import static org.junit.jupiter.api.Assertions.*;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueData;
import com.ixvitix.api.cue.actors.cue.content.*;
import com.ixvitix.api.cue.actors.cue.list.*;
import com.ixvitix.api.cue.actors.message.cue.*;
import com.ixvitix.api.cue.actors.message.error.InvalidCueNumberMessage;
import com.ixvitix.api.cue.converter.SimpleCueContentConverter;
import com.ixvitix.api.cue.immutable.ImmutableCueData;
import com.ixvitix.api.cue.immutable.ImmutableCueParameterData;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The cue list actor: subscribers hear cues added, updated, cloned and deleted; cue numbers map to ids. */
class CueListTest extends CueSystemTestBase {

    @Test
    void subscribersHearCuesAddedUpdatedClonedAndDeleted() throws Exception {
        final ActorRef cueList = state.getCueListActor();
        // Subscribing answers with the current id list. Its size is taken as the baseline because
        // the shared repository need not be empty.
        final int before = ask(cueList, new CueListSubscribeMessage(probe), CueIdListMessage.class).getCueIds().size();

        final Integer id = addCue("intro", Map.of("layer1.composition.intensity", "0.5"));
        // Being subscribed, the probe also hears the new id list after the add.
        assertTrue(expect(CueIdListMessage.class).getCueIds().contains(id));
        final CueData data = ask(cueList, new CueDataSubscribeMessage(id, probe), CueDataMessage.class).getData();
        assertEquals("intro", data.getName());

        final CueData renamed = data.copy();
        renamed.setName("intro, slow");
        renamed.setFadeTimeSeconds(2.5);
        // The update goes out as an immutable snapshot, and the reply carries the new data. The
        // repository's copy then equals the edited mutable one, fade time included.
        final CueDataMessage changed = ask(cueList, new UpdateCueRequest(id, ImmutableCueData.copyOf(renamed)), CueDataMessage.class);
        assertEquals("intro, slow", changed.getData().getName());
        assertEquals(renamed, repository.getCueById(id).getData());

        // a clone: the cue's data without its number, and its content as parameters
        final ActorRef content = ask(state.getCueContentAccessActor(), new AccessCueContentMessage(id), ActorRef.class);
        final GetCueContentModelResponse model = ask(content, new GetCueContentModelRequest(id), GetCueContentModelResponse.class);
        final CueData cloneData = renamed.copy();
        // The number is cleared, while name, times and the rest carry over. The repository later
        // shows the clone under the same name.
        cloneData.setNumber(null);
        // tree to parameters needs no path rewriter
        final Map<String, ImmutableCueParameterData> parameters =
            new SimpleCueContentConverter(referenceModel, null).createParametersFromTree(model.getModel());
        // This AddCueRequest carries full data and parameters, unlike the name-only form that
        // addCue uses.
        send(cueList, new AddCueRequest(ImmutableCueData.copyOf(cloneData), parameters));
        final Integer cloneId = expect(AddCueResponse.class).getCueId();
        // Registering the id makes the base class delete the clone after the test, even if an
        // assertion fails before the explicit delete.
        cueIds.add(cloneId);
        // The baseline plus 2 counts the original and the clone.
        assertEquals(before + 2, expect(CueIdListMessage.class).getCueIds().size());
        assertEquals("intro, slow", repository.getCueById(cloneId).getData().getName());
        // The original's single parameter 0.5 came through the tree and back into parameters
        // unchanged.
        assertEquals("0.5", repository.getCueParameters(cloneId).get(0).getData().getValue());

        send(cueList, new DeleteCueRequest(cloneId));
        assertFalse(expect(CueIdListMessage.class).getCueIds().contains(cloneId));
        // The clone is gone from the repository, not only from the list message.
        assertTrue(repository.getAllCues().stream().noneMatch(cue -> cue.getId().equals(cloneId)));
    }

    @Test
    void mapsCueNumbersToIds() {
        final ActorRef cueList = state.getCueListActor();
        final Integer id = addCue("numbered", Map.of());
        // A request with an id and a null number returns the cue's number, and one with a number
        // and a null id returns the id.
        final CueNumberMappingResponse byId = ask(cueList, new CueNumberMappingRequest(id, null), CueNumberMappingResponse.class);
        assertEquals(repository.getCueById(id).getData().getNumber(), byId.getNumber());
        assertEquals(id, ask(cueList, new CueNumberMappingRequest(null, byId.getNumber()), CueNumberMappingResponse.class).getCueId());
        // No cue has number -7 here, so the actor answers with InvalidCueNumberMessage carrying
        // the number asked for.
        assertEquals(-7, ask(cueList, new CueNumberMappingRequest(null, -7), InvalidCueNumberMessage.class).getNumber());
    }

    @Test
    void renumberedCueMapsByItsNewNumber() {
        final ActorRef cueList = state.getCueListActor();
        final Integer id = addCue("renumbered", Map.of());
        final CueData data = ask(cueList, new CueDataSubscribeMessage(id, probe), CueDataMessage.class).getData();
        final Integer oldNumber = data.getNumber();
        final CueData renumbered = data.copy();
        // Adding 1000 gives a number other than the old one. After the update the new number maps
        // to the cue and the old one is reported invalid, so the actor's mapping follows updates.
        renumbered.setNumber(oldNumber + 1000);
        final CueDataMessage changed = ask(cueList, new UpdateCueRequest(id, ImmutableCueData.copyOf(renumbered)), CueDataMessage.class);
        assertEquals(oldNumber + 1000, changed.getData().getNumber());
        assertEquals(id, ask(cueList, new CueNumberMappingRequest(null, oldNumber + 1000), CueNumberMappingResponse.class).getCueId());
        assertEquals(oldNumber, ask(cueList, new CueNumberMappingRequest(null, oldNumber), InvalidCueNumberMessage.class).getNumber());
    }
}
