/*
 * Message keyed by a CueParameterKey that also satisfies CueIdMessage by reading the cue id out of
 * that key, so the id is never stored separately and cannot disagree with the key.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueParameterKey;

import java.util.Collection;

public class BaseCueParameterKeyMessage extends BaseMessage
		implements CueParameterKeyMessage, CueIdMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Set once in a constructor, after the null check.
	 */
	private CueParameterKey cueParameterKey;

	protected BaseCueParameterKeyMessage(CueParameterKey cueParameterKey) {
		this.cueParameterKey = saneKey(cueParameterKey);
	}

	protected BaseCueParameterKeyMessage(CueParameterKey cueParameterKey,
			Collection<? extends ActorRef> parties) {
		super(parties);

		this.cueParameterKey = saneKey(cueParameterKey);
	}

	/**
	 * A null key fails here, which also keeps getCueId from dereferencing null.
	 */
	private CueParameterKey saneKey(CueParameterKey key) {
		if(key == null) {
			throw new IllegalArgumentException("Null key");
		}

		return key;
	}

	@Override
	public CueParameterKey getCueParameterKey() {
		return cueParameterKey;
	}

	/**
	 * @see com.ixvitix.api.cue.actors.message.base.CueIdMessage#getCueId()
	 */
	@Override
	public Integer getCueId() {
		return cueParameterKey.getCueId();
	}

}
