/*
 * Describes the supported timecode formats, each with an id, display text, frame rate and
 * drop-frame flag. Lookup by id reads a table filled at class load.
 */
package com.ixvitix.api.paths.value;

public enum TimecodeFormat {
    FRAMES_24(0, "24 fps", 24, false),
    FRAMES_25(1, "25 fps", 25, false),
    NON_DROP_FRAMES_30(2, "30 fps, non-drop", 30, false),
    DROP_FRAMES_30(3, "30 fps, drop frame", 30, true);

    private static final int MAX_ID = DROP_FRAMES_30.getId();

    private static final TimecodeFormat[] map = new TimecodeFormat[MAX_ID + 1];

    static {
        for (TimecodeFormat format : TimecodeFormat.values()) {
            map[format.id] = format;
        }
    }

    private final int id;
    private final String defaultDescription;
    private final int fps;
    /**
     * Only DROP_FRAMES_30 sets this; both 30 fps formats share the same fps value.
     */
    private final boolean dropFrame;

    TimecodeFormat(
        int id,
        String defaultDescription,
        int fps,
        boolean dropFrame) {
        this.id = id;
        this.defaultDescription = defaultDescription;
        this.fps = fps;
        this.dropFrame = dropFrame;
    }

    public int getId() {
        return id;
    }

    public String getDefaultDescription() {
        return defaultDescription;
    }

    public int getFps() {
        return fps;
    }

    public boolean isDropFrame() {
        return dropFrame;
    }

    /**
     * Highest frame number within one second when frames count from 0, such as 24 for FRAMES_25.
     * The drop-frame flag does not change it, so both 30 fps formats give 29.
     */
    public int getMaxFrames() {
        return fps - 1;
    }

    public static TimecodeFormat valueOf(int id) {
        // Ids 0 to 3 all resolve; any larger id throws.
        if (id > MAX_ID || map[id] == null) {
            throw new IllegalArgumentException("No timecode format with id " + id);
        }
        return map[id];
    }

    public static TimecodeFormat softValueOf(int id) {
        if (id > MAX_ID || map[id] == null) {
            // Returns null for ids above 3 instead of throwing.
            return null;
        }
        return map[id];
    }

    public static TimecodeFormat valueOf(long id) {
        return valueOf((int) id);
    }

    public static TimecodeFormat softValueOf(long id) {
        return softValueOf((int) id);
    }
}
