/*
 * Request to create a cue stack with a given name, checked once at construction.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseMessage;

import java.util.Collection;

public final class AddCueStackRequest extends BaseMessage {
	private static final long serialVersionUID = 1L;
	
	private final String name;
	
	public AddCueStackRequest(String name) {
		this.name = saneStackName(name);
	}
	
	public AddCueStackRequest(String name, Collection<? extends ActorRef> parties) {
		super(parties);
		this.name = saneStackName(name);
	}
	
	/**
	 * Rejects a null name with IllegalArgumentException before the field is set, so getName never
	 * returns null; empty or blank names pass unchanged.
	 */
	private String saneStackName(String name) {
		if(name == null) {
			throw new IllegalArgumentException("Null name");
		}
		return name;
	}
	
	public final String getName() {
		return name;
	}
	
}
