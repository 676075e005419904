/*
 * Reply to deleting stack entries: reports how many were deleted, through the count base class,
 * and which stack they came from. It keeps the stack id itself and fulfils CueStackIdMessage with
 * it, since its base class carries only the count.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCountMessage;
import com.ixvitix.api.cue.actors.message.base.CueStackIdMessage;

import java.util.Collection;

public final class DeleteCueStackEntriesResponse extends BaseCountMessage implements CueStackIdMessage {
	private static final long serialVersionUID = 1L;
	
	private final Integer cueStackId;
	
	public DeleteCueStackEntriesResponse(Integer cueStackId, int count) {
		super(count);
		this.cueStackId = cueStackId;
	}
	
	public DeleteCueStackEntriesResponse(Integer cueStackId, int count, Collection<? extends ActorRef> parties) {
		super(count, parties);
		this.cueStackId = cueStackId;
	}
	
	@Override
	public Integer getCueStackId() {
		return cueStackId;
	}
	
}
