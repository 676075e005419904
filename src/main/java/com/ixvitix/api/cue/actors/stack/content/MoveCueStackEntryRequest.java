/*
 * Asks for a single cue stack entry to move from one key to another, carrying replacement entry
 * data alongside the two keys, which the base move message holds. The optional parties collection
 * is forwarded to that base class unchanged.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryData;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntryMoveMessage;

import java.util.Collection;

public class MoveCueStackEntryRequest extends BaseCueStackEntryMoveMessage
{
	private static final long serialVersionUID = 1L;
	/**
	 * Stored as passed, with no null check, and returned by getNewData.
	 */
	private final CueStackEntryData newData;

	/**
	 * Moves one cue stack entry to another location.
	 * @param key
	 * @param newKey
	 * @param newData
	 */
	public MoveCueStackEntryRequest(final CueStackEntryKey key,
			final CueStackEntryKey newKey,
			final CueStackEntryData newData)
	{
		super(key, newKey);
		this.newData = newData;
	}
	
	public MoveCueStackEntryRequest(final CueStackEntryKey key,
			final CueStackEntryKey newKey,
			final CueStackEntryData newData,
			final Collection<? extends ActorRef> parties)
	{
		super(key, newKey, parties);
		this.newData = newData;
	}

	public CueStackEntryData getNewData()
	{
		return newData;
	}
}
