/*
 * Lists the macro action kinds, each tied to a fixed numeric id that CueMacroSerialization stores
 * and reads back, so existing ids must stay unchanged. The id also selects the serialized format
 * version.
 */
package com.ixvitix.api.cue;

public enum CueMacroAction {

    // History
    // * TRIGGER_CUE
    // * TRIGGER_PLAYBACK
    // * TRIGGER_NETWORK
    // * CUSTOM
    // * SPX_CONTROL_RUNDOWN_ITEM
    // * SPX_TEMPLATE_FUNCTION
    // * SPX_PANIC
    TRIGGER_CUE(0),
    TRIGGER_PLAYBACK(1),
    TRIGGER_NETWORK(2),
    CUSTOM(3),
    SPX_CONTROL_RUNDOWN_ITEM(4),
    SPX_TEMPLATE_FUNCTION(5),
    SPX_PANIC(6);

    private final int id;

    /**
     * Must be at least the largest id, because the static block indexes map by id.
     */
    private static final int MAX_ID = 6;

    private static final CueMacroAction[] map = new CueMacroAction[MAX_ID + 1];

    static {
        for (CueMacroAction type : CueMacroAction.values()) {
            map[type.id] = type;
        }
    }

    private CueMacroAction(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public long getLongId() {
        return id;
    }

    /**
     * Ids 0 to 6 resolve directly; a negative id reaches map[id] and throws
     * ArrayIndexOutOfBoundsException rather than IllegalArgumentException.
     */
    public static CueMacroAction valueOf(final int id) {
        if (id <= MAX_ID && map[id] != null) {
            return map[id];
        } else {
            throw new IllegalArgumentException("No action with id " + id);
        }
    }

    public static CueMacroAction valueOf(final long id) {
        return valueOf((int) id);
    }

}
