/*
 * Part of the stand-in for the media server (which is not rebuilt here): its control model, read
 * from a plain data file (see data/model.txt), answered in the text forms of enum_objects,
 * ctrl_info and ctrl_status, and changed by set commands.
 */
package mediaserverstub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ControlModel {
  /** The two characters that end a line inside a message text. */
  static final String NL = "\\n";

  record Parameter(String name, String type, int flags, String defaultOrLength, String min, String max, double fadeSeconds) {
    boolean isArray() {
      return type.endsWith("Array");
    }

    boolean isReadOnly() {
      return (flags & 1) != 0;
    }
  }

  record ControlDef(String name, String description, Map<String, Parameter> parameters) {}

  record ObjectDef(int id, String name, String description, Map<String, ControlDef> controls) {}

  private final Map<String, ObjectDef> objects = new LinkedHashMap<>();
  /** Current values, keyed by object.control.parameter, in the text form ctrl_status reports. */
  private final Map<String, String> values = new LinkedHashMap<>();

  ControlModel(Path file) throws IOException {
    ObjectDef object = null;
    ControlDef control = null;
    for (String line : Files.readAllLines(file)) {
      String trimmed = line.trim();
      if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
      String[] f = trimmed.split("\\s+", 4);
      switch (f[0]) {
        case "object" -> {
          object = new ObjectDef(Integer.parseInt(f[1]), f[2], f.length > 3 ? f[3] : "", new LinkedHashMap<>());
          objects.put(object.name(), object);
        }
        case "control" -> {
          control = new ControlDef(f[1], f.length > 2 ? trimmed.split("\\s+", 3)[2] : "", new LinkedHashMap<>());
          object.controls().put(control.name(), control);
        }
        case "param" -> {
          Parameter p = parseParameter(trimmed);
          control.parameters().put(p.name(), p);
          values.put(object.name() + "." + control.name() + "." + p.name(), initialValue(p));
        }
        default -> throw new IOException("Unknown line in " + file + ": " + line);
      }
    }
  }

  private static Parameter parseParameter(String line) {
    String[] f = line.split("\\s+", 5);
    if (f[2].equals("String")) return new Parameter(f[1], f[2], Integer.parseInt(f[3]), f.length > 4 ? f[4] : "", null, null, 0);
    String[] r = f[4].split("\\s+");
    double fade = r.length > 3 && r[3].startsWith("fade=") ? Double.parseDouble(r[3].substring(5)) : 0;
    return new Parameter(f[1], f[2], Integer.parseInt(f[3]), r[0], r[1], r[2], fade);
  }

  private static String initialValue(Parameter p) {
    if (p.type().equals("String")) return "\"" + p.defaultOrLength() + "\"";
    if (!p.isArray()) return p.defaultOrLength();
    String zero = p.type().startsWith("Double") ? "0.0" : "0";
    return String.join(";", java.util.Collections.nCopies(Integer.parseInt(p.defaultOrLength()), zero));
  }

  synchronized List<ObjectDef> objects() {
    return new ArrayList<>(objects.values());
  }

  synchronized ObjectDef object(String name) {
    return objects.get(name);
  }

  /** The ENUMOBJECTS text: one id:name:description line per object. */
  synchronized String enumObjects() {
    StringBuilder b = new StringBuilder();
    for (ObjectDef o : objects.values()) b.append(o.id()).append(':').append(o.name()).append(':').append(o.description()).append(NL);
    return b.toString();
  }

  /** The CTRLINFO text of one object. */
  synchronized String ctrlInfo(ObjectDef o) {
    StringBuilder b = new StringBuilder();
    b.append("Control:object:0:\"").append(o.description()).append('"').append(NL);
    b.append("Parameter:name:String:\"\":0:").append(o.name()).append(NL);
    b.append("Parameter:description:String:\"\":0:").append(o.description()).append(NL);
    for (ControlDef c : o.controls().values()) {
      b.append("Control:").append(c.name()).append(":0:\"").append(c.description()).append('"').append(NL);
      for (Parameter p : c.parameters().values()) {
        b.append("Parameter:").append(p.name()).append(':').append(p.type()).append(":\"\":").append(p.flags()).append(':')
            .append(p.defaultOrLength());
        if (p.min() != null) b.append(':').append(p.min()).append(':').append(p.max());
        b.append(NL);
      }
    }
    return b.toString();
  }

  /** The status lines of the given parameters of one control: "control p=v,q=w". */
  synchronized String controlStatus(ObjectDef o, ControlDef c, Iterable<String> parameterNames) {
    StringBuilder b = new StringBuilder(c.name()).append(' ');
    String separator = "";
    for (String name : parameterNames) {
      b.append(separator).append(name).append('=').append(values.get(o.name() + "." + c.name() + "." + name));
      separator = ",";
    }
    return b.append(NL).toString();
  }

  /** The object-style CTRLSTATUS text of one object. */
  synchronized String ctrlStatus(ObjectDef o) {
    StringBuilder b = new StringBuilder("object name=\"").append(o.name()).append("\",id=").append(o.id()).append(NL);
    for (ControlDef c : o.controls().values()) b.append(controlStatus(o, c, c.parameters().keySet()));
    return b.toString();
  }

  /**
   * Applies "p=v,q=w" to a control: values are checked against the type, array length and
   * read-only flag, and numbers are clamped to the range. Returns the names of the parameters that
   * changed; a bad parameter is left as it was.
   */
  synchronized List<String> set(ObjectDef o, ControlDef c, String assignments) {
    List<String> changed = new ArrayList<>();
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("([^=,]+)=(\"[^\"]*\"|[^,]*)(,|$)").matcher(assignments);
    while (m.find() && m.end() > m.start()) {
      Parameter p = c.parameters().get(m.group(1).trim());
      if (p == null || p.isReadOnly()) continue;
      String value = normalize(p, m.group(2));
      String key = o.name() + "." + c.name() + "." + p.name();
      if (value != null && !value.equals(values.put(key, value))) changed.add(p.name());
      if (value == null) System.err.println("stand-in: rejected value [" + m.group(2) + "] for " + key);
    }
    return changed;
  }

  private static String normalize(Parameter p, String raw) {
    try {
      switch (p.type()) {
        case "String":
          String s = raw.startsWith("\"") && raw.endsWith("\"") && raw.length() > 1 ? raw.substring(1, raw.length() - 1) : raw;
          return "\"" + s + "\"";
        case "Bool":
          return raw.equals("0") || raw.equals("1") ? raw : null;
        default:
          String[] parts = raw.split(";");
          if (parts.length != (p.isArray() ? Integer.parseInt(p.defaultOrLength()) : 1)) return null;
          for (int i = 0; i < parts.length; i++) {
            if (p.type().startsWith("Double")) {
              parts[i] = Double.toString(Math.max(Double.parseDouble(p.min()), Math.min(Double.parseDouble(p.max()), Double.parseDouble(parts[i]))));
            } else {
              parts[i] = Long.toString(Math.max(Long.parseLong(p.min()), Math.min(Long.parseLong(p.max()), Long.parseLong(parts[i]))));
            }
          }
          return String.join(";", parts);
      }
    } catch (NumberFormatException ex) {
      return null;
    }
  }
}
