/*
 * Answers a MoveCueStackEntryRequest with the same data: the old key, the new key and the entry
 * data, with an optional parties collection passed to the base move message.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryData;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntryMoveMessage;

import java.util.Collection;

public class MoveCueStackEntryResponse extends BaseCueStackEntryMoveMessage
{
	private static final long serialVersionUID = 1L;
	CueStackEntryData newData;

	/**
	 * Response/callback message to {@link MoveCueStackEntryRequest#MoveCueStackEntryRequest(CueStackEntryKey, CueStackEntryKey, CueStackEntryData)}
	 * <br><br>
	 * @param key
	 * @param newKey
	 * @param newData
	 */
	public MoveCueStackEntryResponse(final CueStackEntryKey key, final CueStackEntryKey newKey, final CueStackEntryData newData)
	{
		super(key, newKey);
		this.newData = newData;
	}
	
	public MoveCueStackEntryResponse(final CueStackEntryKey key, final CueStackEntryKey newKey, final CueStackEntryData newData, final Collection<? extends ActorRef> parties)
	{
		super(key, newKey, parties);
		this.newData = newData;
	}

	/**
	 * Package-private, so only classes in this package can read the entry data back.
	 */
	CueStackEntryData getNewData()
	{
		return newData;
	}
}
