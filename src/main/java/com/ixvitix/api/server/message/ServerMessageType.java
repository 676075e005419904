/*
 * Lists the server message kinds, each with a fixed integer id. An id maps back to its constant
 * through an array indexed by id, which is filled once when the enum loads.
 */
package com.ixvitix.api.server.message;

public enum ServerMessageType {
    UNUSED(0),
    TIMECODE(10),
    MEDIAREQUEST(11),
    FRAMEDROP(12),
    CTRLSTATUS(13),
    CTRLINFO(14),
    ENUMOBJECTS(15),
    DATASTREAM(16),
    FILETRANSFER(17),
    TESTIMAGES(18),
    NUMOBJS(19), 
    SLOWCONN(20), 
    SERVERRUNNING(21),
    MEDIALIBRARY_CHANGED(22), 
    GLOBAL_VARIABLES(23), 
    MODEL_CHANGE_ADD(24),
    MODEL_CHANGE_REMOVE(25),
    MODEL_CHANGE_MODIFY(26),
    MODEL_CHANGE_RENAME(27),
    GETSTATEHEADER(28),
    GETSTATEBODY(29),
    FILESYSTEM_CHANGED(30),
    TIMING_STATE(31),
    CUE_TIMING_STATE(32),
    SYSTEM_RESULTS(33),
    FILE_DELETED(34),
    FILE_CREATED(35),
    MEDIA_METADATA(36),
    PERF_COUNTER_STATUS(37),
    CMD_SYSTEM_LINE_RESULTS(38),
    QUERY_MEDIA(39),
    INPUT_INFO(40),
    NDI_FIND(41),
    ENCODER_WORKLIST(42),
    ENCODER_WORKINFO(43),
    CUE_PLAYBACK_SCHEDULE(44),
    NET_TIMEBASE_LIST(45),
    ;

    /**
     * Must equal the largest id in use; a constant with a larger id would make the static block
     * throw ArrayIndexOutOfBoundsException while the class loads.
     */
    private static final int MAX_ID = 45;

    private static final ServerMessageType[] map = new ServerMessageType[MAX_ID+1];
    private final int id;

    static {
        for (ServerMessageType type : ServerMessageType.values()) {
            // Ids 1 to 9 have no constant, so their slots stay null.
            map[type.id] = type;
        }
    }

    private ServerMessageType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static ServerMessageType valueOf(int id) {
        // Rejects negative ids, ids above MAX_ID and gaps; for example, 5 throws and 13 gives
        // CTRLSTATUS. The generated valueOf(String) still looks constants up by name.
        if ( (id < 0) || (id > MAX_ID) || map[id] == null ) {
            throw new IllegalArgumentException("No message type with id " + id);
            }

        return map[id];
    }
}
