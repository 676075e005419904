/*
 * Numbers file-service messages for the wire: requests use the _RQ ids, the matching replies use
 * the next id up, and ERROR is 0. valueOf(int) maps a received id back and throws for anything not
 * in the table.
 */
package com.ixvitix.api.server.data.client.file;

public enum FileMessageType {

	ERROR(0), LIST_RQ(1), LIST(2), COPY_RQ(3), COPY(4), MOVE_RQ(5), MOVE(6), DELETE_RQ(
			7), DELETE(8), MKDIR_RQ(9), MKDIR(10);

	private static final int MAX_ID = 10;
	private static final FileMessageType[] map = new FileMessageType[MAX_ID + 1];

	private final int id;

	static {
		for (FileMessageType type : values())
			map[type.id] = type;
	}

	private FileMessageType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static FileMessageType valueOf(int id) {
		if (id >= 0 && id <= MAX_ID && map[id] != null)
			return map[id];
		throw new IllegalArgumentException("No message type with id " + id);
	}

}
