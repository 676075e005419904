/*
 * Maps layer media end actions to integer ids and display texts. The constants are declared out of
 * id order, so lookup goes through a table indexed by id.
 */
package com.ixvitix.api.paths.value;

public enum LayerMediaEndAction {
    DEFAULT(0, "Default"),
    LOOP(4, "Loop"),
    LOOP_LIBRARY(10, "Loop collection"),
    RANDOM(11, "Random"),
    NEXT(1, "Next"),
    PAUSE(3, "Pause"),
    STOP(2, "Stop"),
    ;

    /**
     * RANDOM carries the highest id, 11, not the last declared constant, so the table has 12 slots
     * and ids 5 to 9 stay empty.
     */
    private static final int MAX_ID = RANDOM.getId();

    private static final LayerMediaEndAction[] map = new LayerMediaEndAction[MAX_ID + 1];

    static {
        for (LayerMediaEndAction type : LayerMediaEndAction.values()) {
            map[type.id] = type;
        }
    }

    private final int id;
    private final String defaultDescription;

    LayerMediaEndAction(int id, String defaultDescription) {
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

    public static LayerMediaEndAction valueOf(int id) {
        // Empty slots are rejected too: valueOf(7) passes the bound check but finds null and
        // throws.
        if (id > MAX_ID || map[id] == null) {
            throw new IllegalArgumentException("No media end action with id " + id);
        }
        return map[id];
    }

    public static LayerMediaEndAction softValueOf(int id) {
        if (id > MAX_ID || map[id] == null) {
            // For the same input, softValueOf(7) returns null.
            return null;
        }
        return map[id];
    }

    public static LayerMediaEndAction valueOf(long id) {
        return valueOf((int) id);
    }

    public static LayerMediaEndAction softValueOf(long id) {
        return softValueOf((int) id);
    }

    @Override
    public String toString() {
        return defaultDescription;
    }
}
