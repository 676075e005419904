/*
 * Builds the Lua lines a macro executes, with one static generator per action kind. Each generator
 * returns a new list except generateCustomMacro, which returns its argument. Strings placed inside
 * Lua string literals go through escapeLuaString, while the spx project, rundown and item ids are
 * URL-encoded instead.
 */
package com.ixvitix.api.cue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CueMacroUtils {

    private CueMacroUtils() {
        // Not used
    }

    private static final Logger log = LoggerFactory.getLogger(CueMacroUtils.class);
    
    /**
     * Example: 12 gives the single line runcue(12). Zero is accepted here, while playback numbers
     * must be at least 1.
     */
    public static List<String> generateTriggerCueMacro(int cueNumber) {
        if (cueNumber < 0) {
            throw new IllegalArgumentException("Implementation error! "
                    + "Number cannot be smaller than 0. Unable to generate macro.");
        }
        final List<String> lines = new ArrayList<>();
        lines.add("runcue(" + cueNumber + ")");
        return lines;
    }

    /**
     * Example: 3 gives set("stack3", "control", "command", "1").
     */
    public static List<String> generateTriggerPlaybackMacro(int playbackNumber) {
        if (playbackNumber <= 0) {
            throw new IllegalArgumentException("Implementation error! "
                    + "Playback number must be greater than 0."
                    + " Unable generate macro.");
        }
        final List<String> lines = new ArrayList<>();
        lines.add("set(\"stack" + playbackNumber + "\", \"control\", \"command\", \"1\")");
        return lines;
    }

    /**
     * Produces a Lua script that opens a TCP connection, sends each command followed by the
     * separator, and closes the socket. Example: host h, port 5000, the command say "hi" and RN
     * give local host, port = "h", 5000, then the socket lines, then tcp:send("say \"hi\"\r\n")
     * and tcp:close(). A null host, command list, command or separator raises
     * NullPointerException.
     */
    public static List<String> generateTriggerNetworkMacro(
            String networkHost,
            int networkPort,
            List<String> networkCommands,
            CueMacroNetworkCommandLineSeparator networkCommandSeparator) {
        if (networkPort <= 0) {
            throw new IllegalArgumentException("Implementation error! "
                    + "Network port must be greater than 0."
                    + " Unable generate macro.");
        }
        final List<String> lines = new ArrayList<>();
        lines.add("local host, port = \"" + escapeLuaString(networkHost) + "\", "
                + networkPort);
        lines.add("local socket = require(\"socket\")");
        lines.add("local tcp = socket.tcp()");
        lines.add("assert(tcp:connect(host, port))");
        // The separator is appended after escaping, so its backslash stays single and Lua reads it
        // as a real line ending.
        final String separator = networkCommandSeparator.getSeparator();
        for (String cmd : networkCommands) {
            lines.add("tcp:send(\"" + escapeLuaString(cmd) + separator + "\")");
        }
        // Close socket
        lines.add("tcp:close()");
        return lines;
    }

    /**
     * Backslashes are doubled first; doing that later would also double the backslashes just added
     * before quotes and line breaks. Example: a"b becomes a\"b.
     */
    private static String escapeLuaString(String input) {
        return input.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Returns the same list, so later changes to it show up in the result.
     */
    public static List<String> generateCustomMacro(List<String> text) {
        return text;
    }

    // spx

    /**
     * Convert string to url encoded format.
     *
     * @param input String to "escape"
     * @return input in url encoded format
     */
    public static String urlEncode(String input) {
        // URLEncoder turns spaces into + and encodes / as %2F, so a project named My Show becomes
        // My+Show. The slash placed between the project and rundown names is therefore the only
        // raw slash in that argument.
        try {
            return URLEncoder.encode(input, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is always supported on the Java platform, so this branch exists only to
            // satisfy the checked exception.
            throw new RuntimeException(ex.getCause());
        }
    }

    /**
     * Generate macro command text for "spx_control_rundown_item_by_id" command.
     * <p>
     * Example result of a generated and non-escaped macro command:
     * <br>
     * <code>
     * spx_control_rundown_item_by_id("foo/bar","someId","play")
     * </code>
     *
     *
     * @param spxProjectName
     * @param spxRundownName
     * @param spxItemId
     * @param spxRundownCommand
     * @return macro lines
     */
    public static List<String> generateSpxControlRundownItemMacro(
            String spxProjectName,
            String spxRundownName,
            String spxItemId,
            SpxRundownCommand spxRundownCommand
    ) {
        final List<String> lines = new ArrayList<>();

        // spx_control_rundown_item_by_id(
        final StringBuilder builder = new StringBuilder();
        builder.append("spx_control_rundown_item_by_id");
        builder.append('(');

        // spx_control_rundown_item_by_id("foo/bar",
        builder.append('\"');
        builder.append(urlEncode(spxProjectName));
        builder.append('/');
        builder.append(urlEncode(spxRundownName));
        builder.append('\"');
        builder.append(',');

        // "id",
        builder.append('\"');
        builder.append(urlEncode(spxItemId));
        builder.append('\"');
        builder.append(',');

        // "play"
        builder.append('\"');
        // The command text comes from getCommand and is inserted without encoding or escaping.
        builder.append(spxRundownCommand.getCommand());
        builder.append('\"');

        // )
        builder.append(')');

        lines.add(builder.toString());

        return lines;
    }

    /**
     * Example: layer 2, function next and params a "b" give
     * spx_invoke_template_function("2","next","a \"b\""). The layer is an int and needs no
     * escaping, and the name and params are Lua-escaped, not URL-encoded.
     */
    public static List<String> generateSpxTemplateFunctionMacro(
            int spxLayer,
            String functionName,
            String functionParams
    ) {
        final List<String> lines = new ArrayList<>();

        // spx_invoke_template_function(
        final StringBuilder builder = new StringBuilder();
        builder.append("spx_invoke_template_function");
        builder.append('(');

        // spx_invoke_template_function("2",
        builder.append('\"');
        builder.append(spxLayer);
        builder.append('\"');
        builder.append(',');

        // spx_invoke_template_function("2","foo",
        builder.append('\"');
        builder.append(escapeLuaString(functionName));
        builder.append('\"');
        builder.append(',');

        // spx_invoke_template_function("2","foo","param1 param2 param3"
        builder.append('\"');
        builder.append(escapeLuaString(functionParams));
        builder.append('\"');

        // )
        builder.append(')');

        lines.add(builder.toString());
        return lines;
    }

    /**
     * Takes no input and always yields the single line spx_panic().
     */
    public static List<String> generateSpxPanicMacro() {
        final List<String> lines = new ArrayList<>();

        // spx_panic()
        final StringBuilder builder = new StringBuilder();
        builder.append("spx_panic()");

        lines.add(builder.toString());
        return lines;
    }

}
