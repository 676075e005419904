/*
 * Gives callers a CueRepository through a single accessor.
 */
package com.ixvitix.api.cue.repository;

public interface CueRepositorySource {
    CueRepository getCueRepository();
}
