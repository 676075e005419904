/*
 * Base message addressed by a CueStackEntryKey; besides returning the key, it answers
 * CueStackIdMessage and CueStackAddressMessage by delegating to the key, so stack id and address
 * are read from it on each call rather than stored.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.CueStackEntryKey;

import java.util.Collection;

public class BaseCueStackEntryKeyMessage extends BaseMessage implements CueStackEntryKeyMessage {

	private static final long serialVersionUID = 1L;

	private final CueStackEntryKey key;

	protected BaseCueStackEntryKeyMessage(CueStackEntryKey key) {
		this.key = saneKey(key);
	}

	protected BaseCueStackEntryKeyMessage(CueStackEntryKey key, Collection<? extends ActorRef> parties) {
		super(parties);

		this.key = saneKey(key);
	}

	/**
	 * Rejects a null key, which the delegating getters below rely on.
	 */
	private CueStackEntryKey saneKey(CueStackEntryKey key) {
		if(key == null) {
			throw new IllegalArgumentException("Null key");
		}

		return key;
	}

	@Override
	public CueStackEntryKey getCueStackEntryKey() {
		return key;
	}

	/**
	 * @see com.ixvitix.api.cue.actors.message.base.CueStackIdMessage#getCueStackId()
	 */
	@Override
	public Integer getCueStackId() {
		return key.getCueStackId();
	}

	/**
	 * @see com.ixvitix.api.cue.actors.message.base.CueStackAddressMessage#getCueStackAddress()
	 */
	@Override
	public CueStackAddress getCueStackAddress() {
		return key.getAddress();
	}

}
