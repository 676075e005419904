/*
 * Service types with fixed wire ids that are not contiguous; valueOf(int) looks them up in an
 * array indexed by id.
 */
package com.ixvitix.api.server.data;

public enum ServiceType {
    IDENTIFY(1),
    FILETRANSFER(2),
    FILEMANAGER(3),
    COUNTERSERVER(4),
    MEDIALIBMANAGER(5),
    CLOCKSYNC(6),
    SERVERINFO(8),
    PNP(9),
    ENCODERSERVER(101);

    /**
     * Must be at least the largest id, since a larger id would index past the array and fail class
     * initialisation.
     */
    private static final int MAX_ID = 101;
    private static final ServiceType[] map;

    private int id;

    static {
        map = new ServiceType[MAX_ID + 1];
        for (ServiceType type : ServiceType.values()) {
            map[type.id] = type;
        }
    }

    private ServiceType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static ServiceType valueOf(int id) {
        // Gaps such as 7, or 10 through 100, hold null slots and are rejected like out-of-range
        // ids.
        if (id < 0 || id > MAX_ID || map[id] == null) {
            throw new IllegalArgumentException("No service type with id " + id);
        }
        return map[id];
    }
}
