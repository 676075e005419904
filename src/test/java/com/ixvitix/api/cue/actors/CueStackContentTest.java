/*
 * Uses the cue stack content access actor to get the content actor of one stack. It drives that
 * actor with append, move, duplicate and delete messages, reading the entry addresses from each
 * list message the subscribed probe hears. After the last change it also reads them from the
 * repository. The second test sets an entry's trigger type, then adds and deletes a schedule. It
 * checks the data message, the repository and the GetCueStackEntryRequest answers of both the
 * content actor and a separate CueRepositoryActor over the same repository. Through the key
 * helper, entries are addressed by major number with minor 0.
 */
package com.ixvitix.api.cue.actors;

import static org.junit.jupiter.api.Assertions.*;

import akka.actor.ActorRef;
import akka.actor.Props;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.CueStackEntrySchedule;
import com.ixvitix.api.cue.CueTriggerType;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStackEntrySchedulesRequest;
import com.ixvitix.api.cue.actors.message.stack.GetCueStackEntryRequest;
import com.ixvitix.api.cue.actors.message.stack.GetCueStackEntryResponse;
import com.ixvitix.api.cue.actors.message.stack.UpdateOrAddCueStackEntrySchedulesRequest;
import com.ixvitix.api.cue.actors.stack.content.*;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;
import com.ixvitix.api.cue.impl.CueStackEntryScheduleImpl;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The entries of a cue stack: appended, moved, duplicated and deleted; the trigger and schedules of one. */
class CueStackContentTest extends CueSystemTestBase {

    @Test
    void entriesAreAppendedMovedDuplicatedAndDeleted() throws Exception {
        final Integer stackId = addStack("show");
        final Integer intro = addCue("intro", Map.of());
        final Integer outro = addCue("outro", Map.of());
        final ActorRef content = ask(state.getCueStackContentAccessActor(), new AccessCueStackContentMessage(stackId), ActorRef.class);
        // A new stack starts empty, and subscribing returns that empty list at once.
        assertEquals(List.of(), ask(content, new CueStackContentListSubscribeMessage(stackId, probe), CueStackContentListMessage.class).getList());

        // Appending two cues to an empty stack gives them consecutive majors 1.0 and 2.0.
        send(content, new AppendToCueStackMessage(stackId, List.of(intro, outro), null));
        assertEquals(List.of("1.0", "2.0"), addresses(expect(CueStackContentListMessage.class)));
        // Moving the entry from 2.0 to 5.0 leaves a gap, because the other addresses are not
        // renumbered.
        send(content, new MoveCueStackEntryRequest(key(stackId, 2), key(stackId, 5), null));
        assertEquals(List.of("1.0", "5.0"), addresses(expect(CueStackContentListMessage.class)));
        // the copy goes in front of the entry that follows the copied one
        send(content, new DuplicateCueStackEntriesMessage(stackId, List.of(key(stackId, 1))));
        assertEquals(List.of("1.0", "2.0", "5.0"), addresses(expect(CueStackContentListMessage.class)));
        // Deletion names addresses within the stack given in the message. Removing 5.0 drops the
        // moved outro entry.
        send(content, new DeleteCueStackEntriesMessage(stackId, List.of(new CueStackAddress(5, 0))));
        assertEquals(List.of("1.0", "2.0"), addresses(expect(CueStackContentListMessage.class)));
        // Both remaining entries point to the intro cue, since the copy keeps the cue of the
        // copied entry. The repository catches up after the message, hence eventually.
        assertTrue(eventually(() -> List.of("1.0 cue " + intro, "2.0 cue " + intro).equals(stored(stackId))));
    }

    @Test
    void triggerAndSchedulesOfAnEntry() throws Exception {
        final Integer stackId = addStack("scheduled");
        final ActorRef content = ask(state.getCueStackContentAccessActor(), new AccessCueStackContentMessage(stackId), ActorRef.class);
        ask(content, new CueStackContentListSubscribeMessage(stackId, probe), CueStackContentListMessage.class);
        // addCue runs inside the argument list, so the cue exists before the append is sent.
        send(content, new AppendToCueStackMessage(stackId, List.of(addCue("intro", Map.of())), null));
        // Consumes the list update so that the later expects see only the data messages they wait
        // for.
        expect(CueStackContentListMessage.class);
        final CueStackEntryKey entry = key(stackId, 1);
        // Subscribing to this entry's data is what makes the probe hear the later trigger and
        // schedule changes.
        ask(content, new CueStackContentDataSubscribeMessage(entry, probe), CueStackContentDataMessage.class);

        send(content, new UpdateCseTriggerMessage(entry, CueTriggerType.AUTOMATIC));
        assertEquals(CueTriggerType.AUTOMATIC, expect(CueStackContentDataMessage.class).getData().getTriggerType());
        // The trigger type reaches both the subscriber and the stored entry.
        assertEquals(CueTriggerType.AUTOMATIC, repository.getCueStackEntryByKey(entry).getData().getTriggerType());

        final CueStackEntrySchedule schedule = new CueStackEntryScheduleImpl();
        schedule.setStart(LocalDateTime.of(2030, 1, 7, 20, 0));
        schedule.setEnd(LocalDateTime.of(2030, 1, 7, 21, 0));
        send(content, new UpdateOrAddCueStackEntrySchedulesRequest(entry, null, List.of(ImmutableCueStackEntrySchedule.copyOf(schedule)), 0, 0));
        final List<ImmutableCueStackEntrySchedule> heard = expect(CueStackContentDataMessage.class).getSchedules();
        assertEquals(schedule.getStart(), heard.get(0).getStart());
        // The schedule heard back carries the same id as the one the repository stored.
        assertEquals(heard.get(0).getId(), repository.getCueStackEntrySchedules(entry).get(0).getId());

        // the entry as the content actor and the repository actor give it, to the request's parties
        final GetCueStackEntryResponse held = ask(content, new GetCueStackEntryRequest(entry, List.of(probe)), GetCueStackEntryResponse.class);
        // A CueRepositoryActor created directly over the same repository must answer the same
        // request as the content actor does: the parties from the request and the schedules as
        // stored.
        final ActorRef repositoryActor = system.actorOf(Props.create(CueRepositoryActor.class, repository));
        final GetCueStackEntryResponse stored = ask(repositoryActor, new GetCueStackEntryRequest(entry, List.of(probe)), GetCueStackEntryResponse.class);
        assertEquals(List.of(List.of(probe), heard), List.of(held.getParties(), held.getSchedules()));
        assertEquals(List.of(List.of(probe), heard), List.of(stored.getParties(), stored.getSchedules()));

        // Deleting the heard schedules empties both the next data message and the repository.
        send(content, new DeleteCueStackEntrySchedulesRequest(entry, heard));
        assertEquals(List.of(), expect(CueStackContentDataMessage.class).getSchedules());
        assertEquals(List.of(), repository.getCueStackEntrySchedules(entry));
    }

    private static CueStackEntryKey key(Integer stackId, int major) {
        // Minor is always 0, so key(stackId, 2) names the entry at 2.0.
        return new CueStackEntryKey(stackId, new CueStackAddress(major, 0));
    }

    private static List<String> addresses(CueStackContentListMessage list) {
        return list.getList().stream().map(key -> key.getAddress().toDotString()).collect(Collectors.toList());
    }

    private static List<String> stored(Integer stackId) {
        // Each stored entry becomes its address plus the cue id it points to, in the repository's
        // order.
        return repository.getCueStackEntries(stackId).stream()
            .map(entry -> entry.getKey().getAddress().toDotString() + " cue " + entry.getData().getCueId()).collect(Collectors.toList());
    }
}
