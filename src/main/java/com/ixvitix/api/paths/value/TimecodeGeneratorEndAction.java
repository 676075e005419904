/*
 * Maps timecode generator end actions to ids 2 to 4 and display texts. The constants and ids match
 * those of TcgEndAction, but the two types are not interchangeable.
 */
package com.ixvitix.api.paths.value;

public enum TimecodeGeneratorEndAction {
    LOOP(4, "Loop"),
    PAUSE(3, "Pause"),
    STOP(2, "Stop");

    /**
     * LOOP holds the highest id, so the table has five slots, with 0 and 1 empty.
     */
    private static final int MAX_ID = LOOP.getId();

    private static final TimecodeGeneratorEndAction[] map = new TimecodeGeneratorEndAction[MAX_ID + 1];

    static {
        for (TimecodeGeneratorEndAction type : TimecodeGeneratorEndAction.values()) {
            map[type.id] = type;
        }
    }

    private final int id;
    private final String defaultDescription;

    TimecodeGeneratorEndAction(int id, String defaultDescription) {
        this.id = id;
        this.defaultDescription = defaultDescription;
    }

    public int getId() {
        return id;
    }

    public long getLongId() {
        return id;
    }

    public String getDefaultDescription() {
        return defaultDescription;
    }

    public static TimecodeGeneratorEndAction valueOf(int id) {
        // Ids 0 and 1 pass the bound check but find no constant and throw.
        if (id > MAX_ID || map[id] == null) {
            throw new IllegalArgumentException("No timecode generator end action with id " + id);
        }
        return map[id];
    }

    public static TimecodeGeneratorEndAction softValueOf(int id) {
        if (id > MAX_ID || map[id] == null) {
            // The soft form returns null for them instead.
            return null;
        }
        return map[id];
    }

    public static TimecodeGeneratorEndAction valueOf(long id) {
        return valueOf((int) id);
    }

    public static TimecodeGeneratorEndAction softValueOf(long id) {
        return softValueOf((int) id);
    }

    @Override
    public String toString() {
        // Printing a constant shows its description, such as Pause.
        return defaultDescription;
    }
}
