/*
 * Maps the two layer fade modes to integer ids 0 and 1 and display texts; lookup by id uses a
 * table filled when the enum loads.
 */
package com.ixvitix.api.paths.value;

public enum FadeType {
    FADE_FROM_MEDIA(0, "Default"),
    FADE_FROM_LAYER(1, "Layer");

    /**
     * FADE_FROM_LAYER has the highest id, giving a two-slot table.
     */
    private static final int MAX_ID = FADE_FROM_LAYER.getId();

    private static final FadeType[] map = new FadeType[MAX_ID + 1];

    static {
        for (FadeType type : FadeType.values()) {
            map[type.id] = type;
        }
    }

    private final int id;
    private final String defaultDescription;

    FadeType(int id, String defaultDescription) {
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

    public static FadeType valueOf(int id) {
        // Any id above 1 throws; ids 0 and 1 always hit a constant.
        if (id > MAX_ID || map[id] == null) {
            throw new IllegalArgumentException("No layer fade type with id " + id);
        }
        return map[id];
    }

    public static FadeType softValueOf(int id) {
        if (id > MAX_ID || map[id] == null) {
            // Callers that can handle an unknown id get null here instead of an exception.
            return null;
        }
        return map[id];
    }

    public static FadeType valueOf(long id) {
        return valueOf((int) id);
    }

    public static FadeType softValueOf(long id) {
        return softValueOf((int) id);
    }

    @Override
    public String toString() {
        return defaultDescription;
    }
}
