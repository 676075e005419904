/*
 * Carries two cue stack entry keys, the inherited key and a second newKey; the parent rejects a
 * null key first, then newKey is checked, and the two are never compared, so equal keys are
 * accepted.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryKey;

import java.util.Collection;

public class BaseCueStackEntryMoveMessage extends BaseCueStackEntryKeyMessage {

	private static final long serialVersionUID = 1L;

	private final CueStackEntryKey newKey;

	protected BaseCueStackEntryMoveMessage(CueStackEntryKey key, CueStackEntryKey newKey) {
		super(key);

		this.newKey = saneNewKey(newKey);
	}

	protected BaseCueStackEntryMoveMessage(CueStackEntryKey key, CueStackEntryKey newKey,
			Collection<? extends ActorRef> parties) {

		super(key, parties);

		this.newKey = saneNewKey(newKey);
	}

	/**
	 * Null gives IllegalArgumentException.
	 */
	private CueStackEntryKey saneNewKey(CueStackEntryKey key) {
		if(key == null) {
			throw new IllegalArgumentException("Null new key");
		}

		return key;
	}

	public CueStackEntryKey getNewKey() {
		return newKey;
	}

}
