/*
 * Stack entry key message that also carries an explicit entry id and an ImmutableCueStackEntryData
 * payload. Construction runs the parent key check, then the id check, then the data check, so the
 * first null among key, id and data is the one reported.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;

import java.util.Collection;

public class BaseCueStackEntryMessage extends BaseCueStackEntryKeyMessage
	implements CueStackEntryIdMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored separately from the key; nothing here checks it against the key's contents.
	 */
	private final Integer cueStackEntryId;

	private final ImmutableCueStackEntryData data;

	protected BaseCueStackEntryMessage(Integer cueStackEntryId, CueStackEntryKey key,
			ImmutableCueStackEntryData data) {

		super(key);

		this.cueStackEntryId = saneId(cueStackEntryId);
		this.data = saneData(data);
	}

	protected BaseCueStackEntryMessage(Integer cueStackEntryId, CueStackEntryKey key,
			ImmutableCueStackEntryData data, Collection<? extends ActorRef> parties) {

		super(key, parties);

		this.cueStackEntryId = saneId(cueStackEntryId);
		this.data = saneData(data);
	}

	/**
	 * Null id throws IllegalArgumentException.
	 */
	private Integer saneId(Integer id) {
		if(id == null) {
			throw new IllegalArgumentException("Null id");
		}

		return id;
	}

	private ImmutableCueStackEntryData saneData(ImmutableCueStackEntryData data) {
		if(data == null) {
			throw new IllegalArgumentException("Null data");
		}

		return data;
	}

	@Override
	public Integer getCueStackEntryId() {
		return cueStackEntryId;
	}

	public ImmutableCueStackEntryData getData() {
		return data;
	}

}
