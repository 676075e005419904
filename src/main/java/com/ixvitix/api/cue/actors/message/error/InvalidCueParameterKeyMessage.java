/*
 * Error message naming a rejected cue parameter key; it adds no state and forwards the key, and
 * the parties when given, to the key-based base class, which holds it.
 */
package com.ixvitix.api.cue.actors.message.error;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueParameterKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueParameterKeyMessage;

import java.util.Collection;

public final class InvalidCueParameterKeyMessage extends BaseCueParameterKeyMessage {
	private static final long serialVersionUID = 1L;
	
	public InvalidCueParameterKeyMessage(CueParameterKey cueParameterKey) {
		super(cueParameterKey);
	}
	
	public InvalidCueParameterKeyMessage(CueParameterKey cueParameterKey, Collection<? extends ActorRef> parties) {
		super(cueParameterKey, parties);
	}
	
}
