/*
 * Clock message kinds with their wire ids, looked up from an int through an array indexed by id.
 */
package com.ixvitix.api.server.data.client.clock;

public enum ClockMessageType {
    CLOCK_TIME_RQ(1),
    CLOCK_TIME_RESP(2);

    /**
     * Sizes the lookup array, so it must be at least the largest id.
     */
    private static final int MAX_ID = 2;
    private static final ClockMessageType[] map;

    private final int id;

    static {
        map = new ClockMessageType[MAX_ID + 1];
        for (ClockMessageType type : ClockMessageType.values()) {
            map[type.id] = type;
        }
    }

    private ClockMessageType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static ClockMessageType valueOf(int id) {
        // Id 0 has no entry, so 0, negative ids and ids above 2 all throw
        // IllegalArgumentException.
        if (id < 0 || id > MAX_ID || map[id] == null) {
            throw new IllegalArgumentException("No message type with id " + id);
        }
        return map[id];
    }
}
