/*
 * Numbers the encoding-service message kinds for the wire and maps a received number back to its
 * constant; the jobSpecific flag tells the reply parser whether a long job id follows the type id.
 */
package com.ixvitix.api.server.data.client.encoding;

public enum EncodingMessageType {

	ADD_WORK(1, false), LIST_WORKS(2, false), WORK_INFO(3, true), LISTEN_WORK(
			4, false), STOP_LISTEN_WORK(5, false), WORK_INFO_CHANGED(6, true), LISTEN_WORK_LIST(
			7, false), STOP_LISTEN_WORK_LIST(8, false), WORK_LIST_CHANGED(9,
			false);

	private static final int MAX_ID = 9;
	private static final EncodingMessageType[] map = new EncodingMessageType[MAX_ID + 1];

	private final int id;
	private final boolean jobSpecific;

	static {
		// Indexes each constant by its wire id; an id above MAX_ID would fail during class
		// initialisation, so MAX_ID must grow with new constants.
		for (EncodingMessageType type : values())
			map[type.id] = type;
	}

	private EncodingMessageType(int id, boolean jobSpecific) {
		this.id = id;
		this.jobSpecific = jobSpecific;
	}

	public int getId() {
		return id;
	}

	public boolean isJobSpecific() {
		return jobSpecific;
	}

	/**
	 * Id 0 has no constant, so it throws just like an out-of-range id; initHandleResponsePacket
	 * turns that into an unsupported-message error.
	 */
	public static EncodingMessageType valueOf(int id) {
		if (id >= 0 && id <= MAX_ID && map[id] != null)
			return map[id];
		throw new IllegalArgumentException("No message type with id " + id);
	}

}
