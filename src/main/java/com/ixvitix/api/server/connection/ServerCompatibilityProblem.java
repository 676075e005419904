package com.ixvitix.api.server.connection;

/**
 * File: ServerCompatibilityProblem.java<br><br>
 *
 * A server compatibility problem, containing an identifier and a default description.
 */
public interface ServerCompatibilityProblem {
    /**
     * Decisions keep problems in a set, so an implementation's equals and hashCode decide what
     * counts as a duplicate.
     */
    String getId();
    String getDefaultDescription();
}
