/*
 * Part of the stand-in for the media server (which is not rebuilt here): the text commands that
 * query what the server sees, each answered from a data file read anew on every command (see
 * data/inputs.txt, ndi.txt, timebase.txt, schedule.txt; server.properties names them):
 * input_info (INPUT_INFO 40), ndi_find (NDI_FIND 41), net_timebase_locate (NET_TIMEBASE_LIST 45)
 * and get_playback_schedule in both forms, "stackN YYYY-MM-DD" and "stackN <start> <end>"
 * (CUE_PLAYBACK_SCHEDULE 44). Without its data file a query gets no answer (an empty line), as
 * from a server that lacks the feature.
 */
package mediaserverstub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

final class TextQueries {
  static final int INPUT_INFO = 40, NDI_FIND = 41, CUE_PLAYBACK_SCHEDULE = 44, NET_TIMEBASE_LIST = 45;
  /** The most entries one schedule reply holds; more are clipped (status ERROR_CLIPPED). */
  static final int MAX_SCHEDULE_ENTRIES = 1000;

  private TextQueries() {
  }

  /** The message answering a command, or an empty line when its data file is missing. */
  static String answer(Path file, String command, String argument) {
    List<String> text;
    try {
      text = Files.readAllLines(file);
    } catch (IOException ex) {
      System.err.println("stand-in: " + command + " not answered: " + ex);
      return "";
    }
    List<String[]> lines = text.stream().map(String::trim)
        .filter(l -> !l.isEmpty() && !l.startsWith("#")).map(l -> l.split("\\s+", 6)).collect(Collectors.toList());
    return switch (command) {
      case "input_info" -> MediaServerStub.msg(0, INPUT_INFO, "input_info_xml=<input_info version=\"1\">" + lines.stream()
          .map(f -> "<input media_name=\"" + xml(f[0]) + "\" type=\"" + xml(f[1]) + "\" make=\"" + xml(f[2])
              + "\" board_index=\"" + f[3] + "\" channel_index=\"" + f[4] + "\" description=\"" + xml(f.length > 5 ? f[5] : "") + "\"/>")
          .collect(Collectors.joining()) + "</input_info>");
      case "ndi_find" -> MediaServerStub.msg(0, NDI_FIND, "ndi_sources_xml=<ndi>" + lines.stream()
          .map(f -> "<source url=\"" + xml(f[0]) + "\" name=\"" + xml(String.join(" ", List.of(f).subList(1, f.length))) + "\"/>")
          .collect(Collectors.joining()) + "</ndi>");
      case "net_timebase_locate" -> MediaServerStub.msg(0, NET_TIMEBASE_LIST, "providers_xml=<providers>" + lines.stream()
          .map(f -> "<provider url=\"" + xml(f[0]) + "\"/>").collect(Collectors.joining()) + "</providers>");
      default -> MediaServerStub.msg(0, CUE_PLAYBACK_SCHEDULE, "xml=" + schedule(text, argument));
    };
  }

  private record Entry(LocalDateTime time, String cueNumber, String major, String minor, String name) {}

  /**
   * A stack's entries between start and end, from the lines "stack <playback> <number> <id>" and
   * "entry <cue number> <id major> <id minor> <days> <HH:MM[:SS]> <name>", where days is daily,
   * a list such as mon,wed,fri, or one date.
   */
  private static String schedule(List<String> lines, String argument) {
    String[] args = argument.trim().split("\\s+");
    LocalDateTime start, end;
    try {
      if (args.length == 2) {
        start = LocalDate.parse(args[1]).atStartOfDay();
        end = start.toLocalDate().atTime(LocalTime.MAX);
      } else {
        start = LocalDateTime.parse(args[1]);
        end = LocalDateTime.parse(args[2]);
      }
    } catch (DateTimeParseException | ArrayIndexOutOfBoundsException ex) {
      return state("ERROR_INVALID_ARGUMENTS", "");
    }
    String[] stack = null;
    boolean inStack = false;
    List<Entry> entries = new ArrayList<>();
    for (String line : lines) {
      String[] f = line.trim().split("\\s+", 7);
      if (f[0].equals("stack") && (inStack = f[1].equals(args[0]))) stack = f;
      if (!f[0].equals("entry") || !inStack) continue;
      LocalTime time = LocalTime.parse(f[5]);
      for (LocalDate day = start.toLocalDate(); !day.isAfter(end.toLocalDate()); day = day.plusDays(1)) {
        LocalDateTime at = day.atTime(time);
        if (playsOn(f[4], day) && !at.isBefore(start) && !at.isAfter(end)) entries.add(new Entry(at, f[1], f[2], f[3], f.length > 6 ? f[6] : ""));
      }
    }
    if (stack == null || end.isBefore(start)) return state("ERROR_INVALID_ARGUMENTS", "");
    entries.sort(Comparator.comparing(Entry::time));
    String status = entries.size() > MAX_SCHEDULE_ENTRIES ? "ERROR_CLIPPED" : "OK";
    StringBuilder xml = new StringBuilder("<schedules><schedule cue_stack_number=\"" + stack[2] + "\" cue_stack_id=\"" + stack[3]
        + "\" playback=\"" + stack[1] + "\" start_datetime=\"" + rfc3339(start) + "\" end_datetime=\"" + rfc3339(end) + "\">");
    for (Entry e : entries.subList(0, Math.min(entries.size(), MAX_SCHEDULE_ENTRIES))) {
      xml.append("<schedule_entry cue_number=\"").append(e.cueNumber()).append("\" name=\"").append(xml(e.name()))
          .append("\" id_major=\"").append(e.major()).append("\" id_minor=\"").append(e.minor())
          .append("\" datetime=\"").append(rfc3339(e.time())).append("\"/>");
    }
    return state(status, xml.append("</schedule></schedules>").toString());
  }

  private static boolean playsOn(String days, LocalDate day) {
    if (days.equals("daily")) return true;
    if (Character.isDigit(days.charAt(0))) return LocalDate.parse(days).equals(day);
    return List.of(days.split(",")).contains(day.getDayOfWeek().name().substring(0, 3).toLowerCase());
  }

  private static String state(String status, String content) {
    return "<ixvitix_state format=\"simple\" status=\"" + status + "\">" + content + "</ixvitix_state>";
  }

  /** RFC 3339 in the stand-in's time zone. */
  private static String rfc3339(LocalDateTime time) {
    return time.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
  }

  private static String xml(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
