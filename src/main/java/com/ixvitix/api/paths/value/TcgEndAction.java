/*
 * Maps three end actions to ids 2 to 4 and display texts, with lookups through a table filled when
 * the enum loads.
 */
package com.ixvitix.api.paths.value;

public enum TcgEndAction {
    LOOP(4, "Loop"),
    PAUSE(3, "Pause"),
    STOP(2, "Stop");

    /**
     * LOOP has the highest id, 4, so the table has five slots and slots 0 and 1 stay empty.
     */
    private static final int MAX_ID = LOOP.getId();

    private static final TcgEndAction[] map = new TcgEndAction[MAX_ID + 1];

    static {
        for (TcgEndAction type : TcgEndAction.values()) {
            map[type.id] = type;
        }
    }

    private final int id;
    private final String defaultDescription;

    TcgEndAction(int id, String defaultDescription) {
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

    public static TcgEndAction valueOf(int id) {
        // valueOf(1) is within bounds but finds an empty slot and throws.
        if (id > MAX_ID || map[id] == null) {
            throw new IllegalArgumentException("No end action with id " + id);
        }
        return map[id];
    }

    public static TcgEndAction softValueOf(int id) {
        if (id > MAX_ID || map[id] == null) {
            // The soft lookup returns null for those same ids.
            return null;
        }
        return map[id];
    }

    public static TcgEndAction valueOf(long id) {
        return valueOf((int) id);
    }

    public static TcgEndAction softValueOf(long id) {
        return softValueOf((int) id);
    }

    @Override
    public String toString() {
        // Uses the description text, so printed values read Loop, Pause or Stop.
        return defaultDescription;
    }
}
