/*
 * Maps cue tracking modes to fixed integer ids and display texts. Lookups from an int or long id
 * go through a table built once when the enum loads.
 */
package com.ixvitix.api.paths.value;

public enum CueTracking {
    DEFAULT(0, "Default"),
    NONE(1, "No tracking"),
    FULL(2, "Full tracking"),
    FORWARD(3, "Forward tracking");

    /**
     * FORWARD holds the highest id, so the table gets four slots, indices 0 to 3.
     */
    private static final int MAX_ID = FORWARD.getId();

    private static final CueTracking[] map = new CueTracking[MAX_ID + 1];

    static {
        for (CueTracking type : CueTracking.values()) {
            map[type.id] = type;
        }
    }

    private final int id;
    private final String defaultDescription;

    CueTracking(int id, String defaultDescription) {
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

    public static CueTracking valueOf(int id) {
        // Ids above 3 throw; every slot from 0 to 3 holds a constant.
        if (id > MAX_ID || map[id] == null) {
            throw new IllegalArgumentException("No cue tracking type with id " + id);
        }
        return map[id];
    }

    public static CueTracking softValueOf(int id) {
        if (id > MAX_ID || map[id] == null) {
            // Same check as valueOf, but unknown ids give null instead of an exception.
            return null;
        }
        return map[id];
    }

    public static CueTracking valueOf(long id) {
        return valueOf((int) id);
    }

    public static CueTracking softValueOf(long id) {
        return softValueOf((int) id);
    }

    @Override
    public String toString() {
        return defaultDescription;
    }
}
