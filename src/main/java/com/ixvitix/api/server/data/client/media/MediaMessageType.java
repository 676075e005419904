package com.ixvitix.api.server.data.client.media;

public enum MediaMessageType {

    /// Gets emitted when an error occurs.
    /// Only sent from media server to client.
    /// Contains an UTF-16 string.
    ERROR(0),
    /// Sent from client to server.
    /// Asks for media library info.
    GET_LIB_INFO(1),
    /// Sent from client to server.
    /// Asks for all media data of a library.
    GET_LIB(2),
    /// Sent from client to server.
    /// Asks for all media libs info.
    GET_ALL_LIBS(3),
    /// Sent as a response to GET_LIB_INFO.
    /// Only sent from media server to client.
    SEND_LIB_INFO(4),
    /// Sent as the response to GET_LIB.
    /// Only sent from media server to client.
    SEND_LIB(5),
    /// Sent as the response to GET_ALL_LIBS.
    /// Only sent from media server to client.
    /// Contains an UTF-16 string.
    SEND_ALL_LIBS(6),
    ;


    /**
     * Must equal the largest id below. A higher id would overflow the map during class
     * initialisation.
     */
    private static final int MAX_ID = 6;
    private static final MediaMessageType[] map = new MediaMessageType[MAX_ID + 1];
    static {
        for (MediaMessageType type : values()) {
            // If two constants shared an id, the later one would win.
            map[type.id] = type;
        }
    }
    
    private final int id;

    private MediaMessageType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static MediaMessageType valueOf(int id) {
        // Unused ids inside the range leave null slots, which are rejected the same way as
        // out-of-range ids.
        if (id < 0 || id > MAX_ID || map[id] == null) throw new IllegalArgumentException("No message type with id " + id);
        return map[id];
    }

}
