/*
 * Repository failure naming the key and row count of a delete, with a message that marks the count
 * as over one.
 */
package com.ixvitix.api.cue.repository.database.exceptions;

/**
 * Something went horribly wrong when deleting!
 */
public class RunawayDeleteException extends CueRepositoryFailureException {

	private static final long serialVersionUID = 1L;

	public RunawayDeleteException(Object key, int deleted) {
		super("Delete by key " + key + " deleted " + deleted + " (>1) rows");
	}
}
