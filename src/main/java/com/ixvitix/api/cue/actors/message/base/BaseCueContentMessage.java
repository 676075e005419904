/*
 * Extends the cue-id message with a non-null ControlPath; both constructors run the parent's id
 * check first and then reject a null path, so a built instance always holds both an id and a path.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import com.ixvitix.api.model.control.path.ControlPath;

import java.util.Collection;

public class BaseCueContentMessage extends BaseCueIdMessage {

	private static final long serialVersionUID = 1L;

	private final ControlPath path;

	protected BaseCueContentMessage(Integer cueId, ControlPath path, Collection<? extends ActorRef> parties) {
		super(cueId, parties);

		this.path = sanePath(path);
	}

	protected BaseCueContentMessage(Integer cueId, ControlPath path) {
		super(cueId);

		this.path = sanePath(path);
	}

	private ControlPath sanePath(ControlPath path) {
		if (path == null) {
			throw new IllegalArgumentException("Null path");
		}

		return path;
	}

	public ControlPath getPath() {
		return path;
	}

}
