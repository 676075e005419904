/*
 * Message listing child addresses under one path of a cue's content, held as an unmodifiable
 * snapshot.
 */
package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueContentMessage;
import com.ixvitix.api.model.control.ControlChildAddress;
import com.ixvitix.api.model.control.path.ControlPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class CueContentControlListMessage extends BaseCueContentMessage {
    private static final long serialVersionUID = 1L;

    /**
     * Java serialization skips this transient field, so only the constructed instance carries the
     * list; a deserialized copy has null here.
     */
    private final transient List<ControlChildAddress> children;

    public CueContentControlListMessage(Integer cueId, ControlPath path, Collection<? extends ControlChildAddress> children) {
        super(cueId, path);
        this.children = wrapChildren(children);
    }

    public CueContentControlListMessage(Integer cueId, ControlPath path, Collection<? extends ControlChildAddress> children, Collection<? extends ActorRef> parties) {
        super(cueId, path, parties);
        this.children = wrapChildren(children);
    }

    /**
     * Copying first means changes the caller makes after construction are not seen. Null input
     * throws NullPointerException.
     */
    private List<ControlChildAddress> wrapChildren(Collection<? extends ControlChildAddress> children) {
        return Collections.unmodifiableList(new ArrayList<>(children));
    }

    /**
     * Unmodifiable: any attempt to change it throws UnsupportedOperationException.
     */
    public List<ControlChildAddress> getChildren() {
        return this.children;
    }
}
