/*
 * Result states of a file operation, with their wire numbers; the delete reply's status byte uses
 * the same 0, 1 and 2, and valueOf(int) rejects any other id.
 */
package com.ixvitix.api.server.data.client.file;

public enum FileOpStatus {

	FAILED(0), OK(1), UNNECESSARY(2);

	private static final int MAX_ID = 2;
	private static final FileOpStatus[] map = new FileOpStatus[MAX_ID + 1];

	private final int id;

	static {
		for (FileOpStatus type : values())
			map[type.id] = type;
	}

	private FileOpStatus(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static FileOpStatus valueOf(int id) {
		if (id >= 0 && id <= MAX_ID && map[id] != null)
			return map[id];
		throw new IllegalArgumentException("No status with id " + id);
	}

}
