/*
 * Checks the playback schedules that StandInServer computes from a schedule file, both by a direct
 * call and by asynchronous requests answered through a listener. Each "stack" line of the file
 * becomes one playback index in file order, and each "entry" line gives cue number, major, minor,
 * weekdays, time and name. The direct reads come first, then the listener is added, and each
 * request's answer is taken from a queue before the next request is made. That way, every answer
 * can be matched to the request id it returns.
 */
package com.ixvitix.api.server.schedule;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.cue.CuePlaybackSchedule;
import com.ixvitix.api.cue.CuePlaybackScheduleEntry;
import com.ixvitix.api.server.StandInServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Playback schedules the stand-in computes from its schedule file (2030-01-07 is a Monday). */
class DefaultPlaybackScheduleViewerTest {

  @Test
  void readsADayAndRangesWithListenersAndAnErrorStatus(@TempDir Path dir) throws Exception {
    // The first stack (number 4, id 11) holds a daily entry and a Monday/Wednesday entry, while
    // the second stack has no entries at all.
    Path file = Files.write(dir.resolve("schedule.txt"), List.of("stack stack1 4 11", "entry 1 1 0 daily 08:00 Morning loop",
        "entry 2 2 1 mon,wed 12:30:15 Lunch <show>", "stack stack2 5 12"));
    try (StandInServer standIn = new StandInServer("--get_playback_schedule", file.toString())) {
      PlaybackScheduleViewer viewer = standIn.connected().getPlaybackScheduleViewer();
      // The day schedule starts at midnight, hence hour 0 in the next assertion, and it lists the
      // day's entries in time order.
      CuePlaybackSchedule day = viewer.getSchedule(0, LocalDate.of(2030, 1, 7));
      assertEquals(List.of(4, 11, 0), List.of(day.getCueStackNumber(), day.getCueStackId(), day.getStart().getHour()));
      assertEquals("stack1", day.getPlaybackObjectName());
      List<CuePlaybackScheduleEntry> entries = day.getEntries();
      assertEquals(List.of("Morning loop", "Lunch <show>"), entries.stream().map(CuePlaybackScheduleEntry::getName).toList());
      // An entry's date-time is the requested day combined with the entry's time of day, seconds
      // included.
      assertEquals(LocalDateTime.of(2030, 1, 7, 12, 30, 15), entries.get(1).getDateTime().toLocalDateTime());
      assertEquals(List.of(2, 2, 1), List.of(entries.get(1).getCueNumber(), entries.get(1).getMajor(), entries.get(1).getMinor()));

      // The listener reduces each callback to one string, so a single poll shows which callback
      // came and with what status and entry count.
      BlockingQueue<String> heard = new LinkedBlockingQueue<>();
      viewer.addScheduleListener(new PlaybackScheduleListener() {
        public void scheduleReceived(long reqId, int playbackIndex, CuePlaybackSchedule schedule, ScheduleRequestStatus status) {
          heard.add(reqId + " " + status + " " + schedule.getEntries().size());
        }

        public void errorReceived(long reqId, int playbackIndex, ScheduleRequestStatus status) {
          heard.add(reqId + " " + status);
        }

        public void blankScheduleReceived(long reqId, int playbackIndex) {
          heard.add(reqId + " blank");
        }
      });
      // Sunday 08:00 to Wednesday 08:00, both ends counted: the daily entry falls four times and
      // the Monday entry once, so 4 + 1 = 5.
      long range = viewer.requestSchedule(0, LocalDateTime.of(2030, 1, 6, 8, 0), LocalDateTime.of(2030, 1, 9, 8, 0));
      assertEquals(range + " OK 5", heard.poll(5, TimeUnit.SECONDS));
      // A range of whole days takes both days in full: Monday and Tuesday give the daily entry
      // twice, plus Monday's lunch, so 2 + 1 = 3.
      long days = viewer.requestSchedule(0, LocalDate.of(2030, 1, 7), LocalDate.of(2030, 1, 8));
      assertEquals(days + " OK 3", heard.poll(5, TimeUnit.SECONDS));
      // Index 1 is the second stack, which has no entries, so only blankScheduleReceived fires.
      long blank = viewer.requestSchedule(1, LocalDate.of(2030, 1, 7), LocalDate.of(2030, 1, 7));
      assertEquals(blank + " blank", heard.poll(5, TimeUnit.SECONDS));
      // There is no third stack, so the request ends in errorReceived, and the direct read below
      // returns null.
      long unknown = viewer.requestSchedule(2, LocalDate.of(2030, 1, 7), LocalDate.of(2030, 1, 7));
      assertEquals(unknown + " ERROR_INVALID_ARGUMENTS", heard.poll(5, TimeUnit.SECONDS));
      assertNull(viewer.getSchedule(2, LocalDate.of(2030, 1, 7)));
    }
  }
}
