/*
 * Message listing integer items for one collection path of a cue, frozen at construction.
 */
package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueContentMessage;
import com.ixvitix.api.model.control.path.ControlPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class CueContentControlCollectionListMessage extends BaseCueContentMessage {
    private static final long serialVersionUID = 1L;

    private final List<Integer> items;

    public CueContentControlCollectionListMessage(Integer cueId, ControlPath path, Collection<? extends Integer> children) {
        super(cueId, path);
        this.items = wrapChildren(children);
    }

    public CueContentControlCollectionListMessage(Integer cueId, ControlPath path, Collection<? extends Integer> children, Collection<? extends ActorRef> parties) {
        super(cueId, path, parties);
        this.items = wrapChildren(children);
    }

    /**
     * Copies into a new ArrayList before wrapping, so later changes to the caller's collection are
     * not seen. A null collection throws NullPointerException, and null elements are kept.
     */
    private List<Integer> wrapChildren(Collection<? extends Integer> children) {
        return Collections.unmodifiableList(new ArrayList<>(children));
    }

    /**
     * The returned list is unmodifiable: add or remove throws UnsupportedOperationException.
     */
    public List<Integer> getItems() {
        return this.items;
    }
}
