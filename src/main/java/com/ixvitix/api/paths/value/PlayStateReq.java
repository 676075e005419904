/*
 * Lists playback state requests with ids, groups them into play-like and error-like sets, and maps
 * each request to a PlayState. Lookup by id uses a 256-slot table, and the sets are filled in the
 * static block after the table.
 */
package com.ixvitix.api.paths.value;

import java.util.HashSet;
import java.util.Set;

public enum PlayStateReq {
    PLAY(0, "Play"),
    INVALID_1(1, "Invalid"),
    INVALID_2(2, "Invalid"),
    INVALID_3(3, "Invalid"),
    INVALID_4(4, "Invalid"),
    PAUSE(5, "Pause"),
    STOP(6, "Stop"),
    FORCE_PLAY(254, "Force play"),
    ERROR(255, "Error");

    /**
     * Fixed at 255 to cover ERROR; the table has 256 slots and only ids 0 to 6, 254 and 255 are
     * filled.
     */
    private static final int MAX_ID = 255;

    private static final PlayStateReq[] map = new PlayStateReq[MAX_ID + 1];

    private static final Set<PlayStateReq> PLAY_AND_ALIASES = new HashSet<PlayStateReq>();
    private static final Set<PlayStateReq> ERROR_AND_ALIASES = new HashSet<PlayStateReq>();

    static {
        for (PlayStateReq type : PlayStateReq.values()) {
            map[type.id] = type;
        }

        // FORCE_PLAY counts as play and INVALID_1 to INVALID_4 count as error, both in the
        // instance checks below and in getPlayStateExpectation.
        PLAY_AND_ALIASES.add(PLAY);
        PLAY_AND_ALIASES.add(FORCE_PLAY);

        ERROR_AND_ALIASES.add(ERROR);
        ERROR_AND_ALIASES.add(INVALID_1);
        ERROR_AND_ALIASES.add(INVALID_2);
        ERROR_AND_ALIASES.add(INVALID_3);
        ERROR_AND_ALIASES.add(INVALID_4);
    }

    private final int id;
    private final String defaultDescription;

    public static Set<PlayStateReq> getPlayOrSimilar() {
        // Returns a fresh copy, so callers may change it without touching the shared set.
        HashSet<PlayStateReq> set = new HashSet<>();
        set.addAll(PLAY_AND_ALIASES);
        return set;
    }

    public static PlayState getPlayStateExpectation(PlayStateReq playStateReq) {
        // For example, FORCE_PLAY gives PLAY and INVALID_2 gives ERROR, while STOP and PAUSE fall
        // through to the switch. A null argument fails both set checks and throws
        // NullPointerException at the switch.
        if (PLAY_AND_ALIASES.contains(playStateReq)) {
            return PlayState.PLAY;
        } else if (ERROR_AND_ALIASES.contains(playStateReq)) {
            return PlayState.ERROR;
        }
        switch (playStateReq) {
            case STOP:
                return PlayState.STOP;
            case PAUSE:
                return PlayState.PAUSE;
            default:
                throw new IllegalArgumentException("Unknown play state req with id " + playStateReq);
        }
    }


    PlayStateReq(int id, String defaultDescription) {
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

    public boolean isPlayOrSimilar() {
        return PLAY_AND_ALIASES.contains(this);
    }

    public boolean isErrorOrSimilar() {
        return ERROR_AND_ALIASES.contains(this);
    }

    public static PlayStateReq valueOf(int id) {
        if (id > MAX_ID || map[id] == null) {
            throw new IllegalArgumentException("Unknown play state req with id " + id);
        }
        return map[id];
    }

    public static PlayStateReq softValueOf(int id) {
        if (id > MAX_ID || map[id] == null) {
            // Unknown ids map to ERROR, not null; for example, softValueOf(100) returns ERROR.
            return ERROR;
        }
        return map[id];
    }

    public static PlayStateReq valueOf(long id) {
        return valueOf((int) id);
    }

    public static PlayStateReq softValueOf(long id) {
        return softValueOf((int) id);
    }
}
