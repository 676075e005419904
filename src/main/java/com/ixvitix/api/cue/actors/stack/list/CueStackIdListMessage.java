package com.ixvitix.api.cue.actors.stack.list;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Delivers or announces the updated set of existing stack ids.
 * <p>
 * Subscribers for cue stack information may gracefully handle occurrences when some of the stack ids
 * has disappeared. This may either happen when the backing data store has simply been removed,
 * indicating that all stacks have been deleted, or when a single stack is deleted.
 */
public final class CueStackIdListMessage
        implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Set<Integer> cueStackIds;
    /**
     * Null unless the repository reported a failure.
     */
    private final Throwable repositoryFailure;

    public CueStackIdListMessage(final Collection<? extends Integer> cueStackIds) {
        this(cueStackIds, null);
    }

    public CueStackIdListMessage(final Collection<? extends Integer> cueStackIds, final Throwable repositoryFailure) {
        // Copied into an insertion-ordered, read-only set, so later changes to the passed
        // collection do not alter this message. Duplicate ids collapse into one.
        this.cueStackIds = Collections.unmodifiableSet(new LinkedHashSet<Integer>(cueStackIds));
        this.repositoryFailure = repositoryFailure;
    }

    public Set<Integer> getCueStackIds() {
        return cueStackIds;
    }

    public Throwable getRepositoryFailure() {
        return repositoryFailure;
    }
}
