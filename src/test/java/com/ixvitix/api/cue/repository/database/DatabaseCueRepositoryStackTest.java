/*
 * Runs cue stacks, their entries and the entries' schedules through the repository against the
 * database. Entries are keyed by stack id and address and point to a cue by id; both ordering
 * checks expect getCueStackEntries to list them in address order, which names() reduces to a list
 * of entry names. The tests follow the dependencies between rows: a cue that an entry uses cannot
 * be deleted until the entry or its stack is gone, and schedules hang off an entry's id, so they
 * follow the entry when it moves.
 */
package com.ixvitix.api.cue.repository.database;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.cue.Cue;
import com.ixvitix.api.cue.CueStack;
import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.CueStackData;
import com.ixvitix.api.cue.CueStackEntry;
import com.ixvitix.api.cue.CueStackEntryData;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.CueStackEntrySchedule;
import com.ixvitix.api.cue.CueTriggerEventType;
import com.ixvitix.api.cue.CueTriggerType;
import com.ixvitix.api.cue.ExtendedCueStackEntry;
import com.ixvitix.api.cue.immutable.ImmutableCueMacro;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;
import com.ixvitix.api.cue.immutable.ImmutableCueTriggerEventParameters;
import com.ixvitix.api.cue.impl.CueStackEntryDataImpl;
import com.ixvitix.api.cue.repository.DeleteCueStackEntrySchedulesResult;
import com.ixvitix.api.cue.repository.database.exceptions.CueIsInUseException;
import com.ixvitix.api.cue.repository.database.exceptions.CueStackEntryNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.CueStackNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.DuplicateCueStackEntryException;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DatabaseCueRepositoryStackTest extends CueRepositoryTestBase {

    @Test
    void createsUpdatesMovesAndDeletesStacksAndEntries() throws Exception {
        final Cue first = createCue("first", null);
        final Cue second = createCue("second", null);
        final CueStack stack = createStack("main");
        final Integer stackId = stack.getId();
        // The repository assigns the stack a number on creation; the returned data is then changed
        // and written back as a whole.
        final CueStackData data = stack.getData();
        assertNotNull(data.getNumber());
        data.setName("main, renamed");
        data.setExitMacro(ImmutableCueMacro.UNKNOWN_MACRO);
        repository.updateCueStack(stackId, data);
        assertEquals(data, repository.getCueStackById(stackId).getData());

        final Map<CueStackAddress, CueStackEntryData> entries = new LinkedHashMap<>();
        // An event trigger that fires at end of media, with its parameters given in their database
        // text form.
        final CueStackEntryDataImpl onEnd = entryData("second", second);
        onEnd.setTriggerType(CueTriggerType.EVENT);
        onEnd.setTriggerEventType(CueTriggerEventType.END_OF_MEDIA);
        onEnd.setTriggerEventParameters(ImmutableCueTriggerEventParameters.fromDatabaseFormat("media=clip.mov"));
        // Address 2.0 is put in first; the names read back in 1.0, 2.0 order show that entries are
        // listed by address and not by insertion.
        entries.put(new CueStackAddress(2, 0), onEnd);
        entries.put(new CueStackAddress(1, 0), entryData("first", first));
        repository.createCueStackEntries(stackId, entries);
        assertEquals(List.of("first", "second"), names(stackId));
        // The event parameters must round-trip to the same text they were parsed from.
        assertEquals("media=clip.mov", repository.getCueStackEntryByKey(new CueStackEntryKey(stackId, new CueStackAddress(2, 0)))
            .getData().getCueTriggerEventParameters().toDatabaseFormat());

        final CueStackEntryKey key = new CueStackEntryKey(stackId, new CueStackAddress(1, 0));
        final CueStackEntryData automatic = entryData("first, automatic", first);
        automatic.setTriggerType(CueTriggerType.AUTOMATIC);
        automatic.setTriggerTimeSeconds(1.5);
        // The entry is updated in place first and then moved; the move to 3.100 must carry the
        // automatic trigger and its 1.5-second trigger time to the new key.
        repository.updateCueStackEntry(key, automatic);
        final CueStackEntryKey movedKey = new CueStackEntryKey(stackId, new CueStackAddress(3, 100));
        repository.moveCueStackEntry(key, movedKey, null);
        assertEquals(automatic, repository.getCueStackEntryByKey(movedKey).getData());
        assertThrows(CueStackEntryNotFoundException.class, () -> repository.getCueStackEntryByKey(key));
        // 3.100 sorts after 2.0, so the moved entry is now listed second.
        assertEquals(List.of("second", "first, automatic"), names(stackId));
        // Only the stack holding an entry for the first cue is returned.
        assertEquals(List.of(stack), repository.getCueStacksByCueId(first.getId()));

        // a cue that an entry uses cannot be deleted
        assertThrows(CueIsInUseException.class, () -> repository.deleteCue(first.getId()));
        // Once the only entry using it is gone, the cue can be deleted.
        assertTrue(repository.deleteCueStackEntry(movedKey));
        assertTrue(repository.deleteCue(first.getId()));

        // deleting a stack deletes its entries, which frees their cues
        assertTrue(repository.deleteCueStack(stackId));
        assertThrows(CueStackNotFoundException.class, () -> repository.getCueStackEntries(stackId));
        assertTrue(repository.deleteCue(second.getId()));
    }

    @Test
    void reportsAMissingStackAndATakenAddress() throws Exception {
        final Cue cue = createCue("errors", null);
        final CueStackEntryKey key = new CueStackEntryKey(createStack("errors").getId(), new CueStackAddress(1, 0));
        repository.createCueStackEntry(key, entryData("taken", cue));
        // The second create at the same key must fail as a duplicate, and stack id -5, which the
        // test expects to match no stack, must fail as not found.
        assertThrows(DuplicateCueStackEntryException.class, () -> repository.createCueStackEntry(key, entryData("again", cue)));
        assertThrows(CueStackNotFoundException.class,
            () -> repository.createCueStackEntry(new CueStackEntryKey(-5, new CueStackAddress(1, 0)), entryData("lost", cue)));
    }

    @Test
    void keepsTheSchedulesOfAnEntry() throws Exception {
        final Cue cue = createCue("scheduled", null);
        final Integer stackId = createStack("scheduled").getId();
        final CueStackAddress address = new CueStackAddress(1, 0);
        final CueStackEntryDataImpl data = entryData("every hour", cue);
        // A timecode trigger repeating every 3600 seconds; this interval is what deleting all
        // schedules resets below.
        data.setTriggerType(CueTriggerType.TIMECODE);
        data.setTriggerIntervalSeconds(3600);
        // copy() yields a schedule whose filters can be set, and Monday, Friday and month filter 1
        // are added to it.
        final CueStackEntrySchedule weekly = schedule(LocalDateTime.of(2030, 1, 7, 20, 0), false).copy();
        weekly.setDayOfWeekFilter(EnumSet.of(DayOfWeek.MONDAY, DayOfWeek.FRIDAY));
        weekly.setMonthFilter(1);
        // The outer list holds one schedule list for the single entry in the map; the created
        // entry comes back with its schedules and their new ids.
        final List<ExtendedCueStackEntry> created = repository.createCueStackEntries(stackId,
            Map.of(address, ImmutableCueStackEntryData.copyOf(data)),
            List.of(List.of(ImmutableCueStackEntrySchedule.copyOf(weekly), schedule(LocalDateTime.of(2030, 2, 1, 8, 0), true))));
        final Integer entryId = created.get(0).getId();
        final CueStackEntryKey key = new CueStackEntryKey(stackId, address);
        final List<CueStackEntrySchedule> stored = repository.getCueStackEntrySchedules(key);
        // ids() sorts, so the comparison does not depend on the order in which either list holds
        // the schedules.
        assertEquals(ids(created.get(0).getSchedules()), ids(stored));
        // The weekly schedule is the only one not suppressed, and that is how it is picked out
        // here.
        final CueStackEntrySchedule storedWeekly = stored.stream().filter(s -> !s.isSuppress()).findFirst().get();
        assertEquals(EnumSet.of(DayOfWeek.MONDAY, DayOfWeek.FRIDAY), storedWeekly.getDayOfWeekFilter());
        assertEquals(1, storedWeekly.getMonthFilter());
        // The year filter was never set, so it reads back as null.
        assertNull(storedWeekly.getYearFilter());
        assertEquals(LocalDateTime.of(2030, 1, 7, 20, 0), storedWeekly.getStart());
        // Each schedule refers to its entry by the entry's id.
        assertEquals(entryId, storedWeekly.getCseId());

        // change one schedule, add one and move the entry in one call
        final CueStackEntrySchedule changed = storedWeekly.copy();
        changed.setYearFilter(2030);
        final CueStackEntryKey newKey = new CueStackEntryKey(stackId, new CueStackAddress(5, 0));
        // The changed schedule keeps its id and is updated, the new one is added, and the entry
        // moves to 5.0 in the same call; the suppressed schedule is not in the list yet remains,
        // giving three in all.
        repository.updateCueStackEntrySchedule(key,
            List.of(ImmutableCueStackEntrySchedule.copyOf(changed), schedule(LocalDateTime.of(2030, 3, 1, 8, 0), false)),
            newKey, null);
        final List<CueStackEntrySchedule> updated = repository.getCueStackEntrySchedules(newKey);
        assertEquals(3, updated.size());
        // All three still point at the same entry id, so the move kept the entry rather than
        // creating a new one.
        assertTrue(updated.stream().allMatch(s -> s.getCseId() == entryId));
        assertTrue(updated.stream().anyMatch(s -> s.getId() == changed.getId() && s.getYearFilter() == 2030));

        // All three schedules go, and the result also carries the entry data as it stands after
        // the delete.
        final DeleteCueStackEntrySchedulesResult result = repository.deleteCueStackEntrySchedules(newKey);
        assertEquals(3, result.getDeletedRows());
        // Removing every schedule resets the trigger interval from 3600 seconds to 0, both in the
        // returned data and in the stored entry.
        assertEquals(0L, result.getNewData().getTriggerInterval());
        assertEquals(0L, repository.getCueStackEntryByKey(newKey).getData().getTriggerInterval());
        assertTrue(repository.getCueStackEntrySchedules(newKey).isEmpty());
    }

    /**
     * Entry names in the order getCueStackEntries returns them, used for the ordering checks.
     */
    private static List<String> names(Integer stackId) {
        return repository.getCueStackEntries(stackId).stream().map(e -> e.getData().getName()).collect(Collectors.toList());
    }

    private static List<Integer> ids(List<CueStackEntrySchedule> schedules) {
        return schedules.stream().map(CueStackEntrySchedule::getId).sorted().collect(Collectors.toList());
    }
}
