/*
 * Repository failure naming the key and row count of an update, with a message that marks the
 * count as over one.
 */
package com.ixvitix.api.cue.repository.database.exceptions;

/**
 * Something went horribly wrong when updating!
 */
public class RunawayUpdateException extends CueRepositoryFailureException {

	private static final long serialVersionUID = 1L;

	public RunawayUpdateException(Object key, int updated) {
		super("Update by key " + key + " updated " + updated + " (>1) rows");
	}
}
