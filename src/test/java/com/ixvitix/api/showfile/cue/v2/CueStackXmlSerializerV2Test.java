/*
 * Checks CueStackXmlSerializerV2 on writing and reading a cue stack. The document refers to cues
 * by number, while memory holds cue ids, so writing uses the id-to-number map and reading uses the
 * reverse one. The first test builds a stack with manual, event, timecode and automatic entries
 * and a schedule, writes it, reads it back equal, and writes the result to the identical document.
 * The second reads templates that differ in cue number, trigger text and schedule start. Reading
 * throws on an unknown cue, an unknown trigger or a start whose time differs from the trigger
 * time, and takes a zoned start's time from the trigger time.
 */
package com.ixvitix.api.showfile.cue.v2;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.CueStackEntry;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.CueStackEntrySchedule;
import com.ixvitix.api.cue.CueStackWithEntries;
import com.ixvitix.api.cue.CueTriggerEventType;
import com.ixvitix.api.cue.CueTriggerType;
import com.ixvitix.api.cue.immutable.ImmutableCueTriggerEventParameters;
import com.ixvitix.api.cue.impl.CueStackDataImpl;
import com.ixvitix.api.cue.impl.CueStackEntryDataImpl;
import com.ixvitix.api.cue.impl.CueStackEntryImpl;
import com.ixvitix.api.cue.impl.CueStackEntryScheduleImpl;
import com.ixvitix.api.cue.impl.CueStackWithEntriesImpl;
import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.jdom.JdomUtils;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class CueStackXmlSerializerV2Test {

    /**
     * One hour in nanoseconds: 3600 seconds times 10^9.
     */
    private static final long ONE_HOUR = 3_600_000_000_000L;
    private final CueStackXmlSerializerV2 serializer = new CueStackXmlSerializerV2();
    // the file names cues by number, memory by id
    private final Map<Integer, Integer> cueIdToNumber = Map.of(100, 1, 200, 2);
    /**
     * The exact inverse of cueIdToNumber, used when reading.
     */
    private final Map<Integer, Integer> cueNumberToId = Map.of(1, 100, 2, 200);

    /**
     * Entries are sorted by address, and the helper below adds each one here.
     */
    private final TreeMap<CueStackAddress, CueStackEntry> entries = new TreeMap<>();

    /**
     * Adds an entry with stack id 0 under the given address and returns its data, so that each
     * caller can set the trigger fields for its own trigger type.
     */
    private CueStackEntryDataImpl entry(CueStackAddress address, String name, int cueId, CueTriggerType trigger) {
        final CueStackEntryDataImpl data = new CueStackEntryDataImpl();
        data.setName(name);
        data.setCueId(cueId);
        data.setTriggerType(trigger);
        entries.put(address, new CueStackEntryImpl(0, new CueStackEntryKey(0, address), data));
        return data;
    }

    @Test
    void writesAndReadsAStackWithEntriesTriggersAndSchedules() {
        final CueStackDataImpl stackData = new CueStackDataImpl();
        stackData.setNumber(4);
        stackData.setName("Main");
        entry(new CueStackAddress(1, 0), "intro", 100, CueTriggerType.MANUAL);
        // An event trigger carries an event type, a source and parameters, and each of these must
        // survive the round trip.
        final CueStackEntryDataImpl event = entry(new CueStackAddress(2, 0), "on end", 200, CueTriggerType.EVENT);
        event.setTriggerEventType(CueTriggerEventType.END_OF_MEDIA);
        event.setTriggerEventSource("layer 1");
        event.setTriggerEventParameters(ImmutableCueTriggerEventParameters.fromDatabaseFormat("media=clip.mov"));
        final CueStackAddress timecodeAddress = new CueStackAddress(3, 0);
        // The timecode entry fires after one hour and repeats every two hours. It is the only
        // entry with a schedule.
        final CueStackEntryDataImpl timecode = entry(timecodeAddress, "", 100, CueTriggerType.TIMECODE);
        timecode.setTriggerTime(ONE_HOUR);
        timecode.setTriggerInterval(2 * ONE_HOUR);
        // The minor part of the address is 5 here, so addresses must keep both parts.
        entry(new CueStackAddress(4, 5), "after", 200, CueTriggerType.AUTOMATIC).setTriggerTimeSeconds(1.5);

        final CueStackEntryScheduleImpl schedule = new CueStackEntryScheduleImpl();
        // The start's time of day is 01:00, the same as the trigger time. The second test shows
        // that reading rejects a start whose time differs from it.
        schedule.setStart(LocalDateTime.of(2024, 5, 1, 1, 0));
        schedule.setEnd(LocalDateTime.of(2024, 6, 1, 23, 0));
        schedule.setDayOfWeekFilter(EnumSet.of(DayOfWeek.MONDAY, DayOfWeek.FRIDAY));
        schedule.setMonthFilter(5);
        schedule.setScript("return true");
        // the entries without schedules have no key, as a stack read from a file
        final TreeMap<CueStackAddress, List<CueStackEntrySchedule>> schedules = new TreeMap<>();
        schedules.put(timecodeAddress, List.of(schedule));

        final String xml = JdomUtils.toString(serializer.serializeToDocument(
            new CueStackWithEntriesImpl(0, stackData, entries, schedules), cueIdToNumber));
        // Trigger types are written in lower case, and the second test shows that upper case is
        // refused when reading.
        assertTrue(xml.contains("<trigger>timecode</trigger>"), xml);
        final CueStackWithEntries read = serializer.deserializeFromDocument(JdomUtils.readDocument(xml), cueNumberToId);

        assertEquals(stackData, read.getData());
        assertEquals(entries, read.getEntries());
        assertEquals("media=clip.mov", read.getEntries().get(new CueStackAddress(2, 0)).getData()
            .getCueTriggerEventParameters().toDatabaseFormat());
        assertEquals(schedule.getStart(), read.getSchedules().get(timecodeAddress).get(0).getStart());
        // the stack as read (three entries without schedules) saves again, to the same document
        assertEquals(xml, JdomUtils.toString(serializer.serializeToDocument(read, cueIdToNumber)));
    }

    @Test
    void rejectsUnknownCuesTriggersAndMismatchingStarts() {
        final String stack = "<cueStack xmlns='http://vendor.example/showtime/show/2.0' number='1'><entries>"
            + "<entry address='1.0'><cue>%s</cue><trigger>%s</trigger><triggerTime>3600000000000</triggerTime>"
            + "<schedules><schedule><start>%s</start><end>2024-05-02T00:00</end></schedule></schedules></entry></entries></cueStack>";
        // Cue number 9 is not in cueNumberToId, so reading the entry fails.
        assertThrows(IxvitixApiXmlException.class, () -> serializer.deserializeFromDocument(
            JdomUtils.readDocument(String.format(stack, 9, "timecode", "2024-05-01T01:00")), cueNumberToId));
        assertThrows(IxvitixApiXmlException.class, () -> serializer.deserializeFromDocument(
            JdomUtils.readDocument(String.format(stack, 1, "TIMECODE", "2024-05-01T01:00")), cueNumberToId));
        // The start's time of day, 02:00, differs from the trigger time of one hour, so reading
        // throws IllegalStateException and not an XML exception.
        assertThrows(IllegalStateException.class, () -> serializer.deserializeFromDocument(
            JdomUtils.readDocument(String.format(stack, 1, "timecode", "2024-05-01T02:00")), cueNumberToId));
        // an older file's zoned start takes its time of day from the trigger time
        final CueStackWithEntries old = serializer.deserializeFromDocument(
            JdomUtils.readDocument(String.format(stack, 1, "timecode", "2024-05-01T02:00+02:00")), cueNumberToId);
        // The zoned start's date is kept, and its time becomes 01:00 from the trigger time, with
        // the offset dropped.
        assertEquals(LocalDateTime.of(2024, 5, 1, 1, 0), old.getSchedules().get(new CueStackAddress(1, 0)).get(0).getStart());
    }
}
