/*
 * Line endings appended to each network command, with numeric ids for storage. Each separator is
 * kept as escape text: "\\n" in Java is a backslash followed by n, which
 * generateTriggerNetworkMacro places inside a Lua string literal, where Lua turns it into the real
 * control characters.
 */
package com.ixvitix.api.cue;

public enum CueMacroNetworkCommandLineSeparator {

    N(0, "\\n"),
    RN(1, "\\r\\n");

    private final int id;
    private final String separator;

    private static final int MAX_ID = 1;

    private static final CueMacroNetworkCommandLineSeparator[] map =
            new CueMacroNetworkCommandLineSeparator[MAX_ID + 1];

    static {
        for (CueMacroNetworkCommandLineSeparator type : CueMacroNetworkCommandLineSeparator.values()) {
            map[type.id] = type;
        }
    }

    private CueMacroNetworkCommandLineSeparator(int id, String separator) {
        this.id = id;
        this.separator = separator;
    }

    /**
     * Returns the escape text, so concatenating a constant into a string yields that text rather
     * than the constant's name.
     */
    @Override
    public String toString() {
        return getSeparator();
    }

    public String getSeparator() {
        return separator;
    }

    public int getId() {
        return id;
    }

    public long getLongId() {
        return id;
    }

    public static CueMacroNetworkCommandLineSeparator valueOf(final int id) {
        if (id <= MAX_ID && map[id] != null) {
            return map[id];
        } else {
            throw new IllegalArgumentException("No line separator with id " + id);
        }
    }

    public static CueMacroNetworkCommandLineSeparator valueOf(final long id) {
        return valueOf((int) id);
    }
}
