/*
 * Maps the wire ids of performance messages to constants; each request has an odd id and its reply
 * has the next even id.
 */
package com.ixvitix.api.server.data.client.performance;

public enum PerformanceMessageType
{
    ENUM_COUNTERS_RQ(1),
    ENUM_COUNTERS(2),
    COUNTER_VALUE_RQ(3),
    COUNTER_VALUE(4),
    CURRENT_COUNTER_VALUE_RQ(5),
    CURRENT_COUNTER_VALUE(6);
    
    private final int id;

    private static final int MAX_ID = 6;
    /**
     * The table is indexed directly by id and slot 0 stays empty, so MAX_ID must be at least the
     * largest id or class initialization fails.
     */
    private static final PerformanceMessageType map[] = new PerformanceMessageType[MAX_ID+1];
    
    static {
        for(PerformanceMessageType type : PerformanceMessageType.values()) {
            map[type.id] = type;
        }
    }

    private PerformanceMessageType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
    
    public static PerformanceMessageType valueOf(int id) {
        // Example: ids 0 and 7 both throw, while 4 gives COUNTER_VALUE.
        if (id < 0 || id > MAX_ID || map[id] == null)
            throw new IllegalArgumentException("No message type with id " + id);
        return map[id];
    }
    
}
