/*
 * Carries the content paths to delete from one cue, held as an unmodifiable copy.
 */
package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;
import com.ixvitix.api.model.control.path.ControlPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Represents a message to delete one or more content nodes for a cue.
 *
 */
public final class DeleteCueContentMessage extends BaseCueIdMessage {
    private static final long serialVersionUID = 1L;
    
    private final List<ControlPath> paths;
    
    public DeleteCueContentMessage(Integer cueId, Collection<? extends ControlPath> paths) {
        super(cueId);
        this.paths = wrap(paths);
    }
    
    public DeleteCueContentMessage(Integer cueId, Collection<? extends ControlPath> paths, Collection<? extends ActorRef> parties) {
        super(cueId, parties);
        this.paths = wrap(paths);
    }
    
    /**
     * Null throws IllegalArgumentException, while an empty collection is accepted and gives an
     * empty list. The copy means later changes to the caller's collection are not seen.
     */
    private List<ControlPath> wrap(Collection<? extends ControlPath> paths) {
        if (paths == null) {
            throw new IllegalArgumentException("Null ids");
        }
        return Collections.unmodifiableList(new ArrayList<>(paths));
    }
    
    /**
     * Returned as is; because it is unmodifiable, any change throws UnsupportedOperationException.
     */
    public List<ControlPath> getPaths() {
        return paths;
    }
}
