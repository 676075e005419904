/*
 * Error message naming a rejected cue stack entry key; it adds no state and passes the key, and
 * the parties when given, straight to the entry-key base class.
 */
package com.ixvitix.api.cue.actors.message.error;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntryKeyMessage;

import java.util.Collection;

public final class InvalidCueStackEntryKeyMessage extends BaseCueStackEntryKeyMessage {
	private static final long serialVersionUID = 1L;

	public InvalidCueStackEntryKeyMessage(CueStackEntryKey key) {
		super(key);
	}

	public InvalidCueStackEntryKeyMessage(CueStackEntryKey key, Collection<? extends ActorRef> parties) {
		super(key, parties);
	}
}
