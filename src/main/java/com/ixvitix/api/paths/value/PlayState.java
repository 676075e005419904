/*
 * Maps reported playback states to their integer ids with a switch rather than a table, since the
 * ids are sparse (0, 5, 6 and 255).
 */
package com.ixvitix.api.paths.value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum PlayState {
    PLAY(0, "Playing"),
    PAUSE(5, "Paused"),
    STOP(6, "Stopped"),
    ERROR(255, "Error");

    /**
     * Used only for the warning on unknown ids in soft lookups.
     */
    private static final Logger log = LoggerFactory.getLogger(PlayState.class);

    private final int id;
    private final String defaultDescription;

    PlayState(int id, String defaultDescription) {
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

    public static PlayState valueOf(int id) {
        return internalValueOf(id, true);
    }

    public static PlayState softValueOf(int id) {
        return internalValueOf(id, false);
    }

    /**
     * Both public lookups, for int and long ids, go through here; the flag picks between throwing
     * and falling back.
     */
    private static PlayState internalValueOf(int id, boolean throwExceptionOnError) {
        switch (id) {
            case 0:
                return PLAY;
            case 5:
                return PAUSE;
            case 6:
                return STOP;
            case 255:
                return ERROR;
            // For an unknown id such as 3, valueOf throws, while softValueOf logs a warning and
            // returns ERROR, so soft callers never receive null.
            default:
                if (throwExceptionOnError) {
                    throw new IllegalArgumentException("Unknown play state id " + id);
                }
                log.warn("Unknown play state id {}", id);
                return ERROR;
        }
    }

    public static PlayState softValueOf(long id) {
        return internalValueOf((int) id, false);
    }

    public static PlayState valueOf(long id) {
        return internalValueOf((int) id, true);
    }
}
