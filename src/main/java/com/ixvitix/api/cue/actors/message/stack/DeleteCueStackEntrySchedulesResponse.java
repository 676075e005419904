/*
 * Reply to deleting schedules from a stack entry: holds the entry key, the entry data as it stands
 * afterwards and the number of schedules deleted. The stack id given to the base class is taken
 * from the key, so the two always agree.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;

import java.util.List;

public final class DeleteCueStackEntrySchedulesResponse extends BaseCueStackIdMessage {
	private static final long serialVersionUID = 1L;
	
	private final CueStackEntryKey key;
	private final ImmutableCueStackEntryData newData;
	private final int count;
	
	public DeleteCueStackEntrySchedulesResponse(CueStackEntryKey key, 
												ImmutableCueStackEntryData newData, 
												int deletedCount, 
												List<ActorRef> parties) {
		// The key is read before anything is stored, so a null key fails here with
		// NullPointerException.
		super(key.getCueStackId(), parties);
		
		this.count   = deletedCount;
		this.key     = key;
		this.newData = newData;
	}
	
	public DeleteCueStackEntrySchedulesResponse(CueStackEntryKey key, ImmutableCueStackEntryData newData, int deletedCount) {
		super(key.getCueStackId());
		
		this.key     = key;
		this.newData = newData;
		
		this.count   = deletedCount;
	}
	
	public CueStackEntryKey getKey() {
		return key;
	}

	public ImmutableCueStackEntryData getNewData() {
		return newData;
	}

	public int getCount() {
		return count;
	}
	
}
