/*
 * Extends the insert request with entry data and a list of schedules for each cue, and checks at
 * construction that the cue ID, data and schedule collections all have the same size. The cue IDs
 * and drop address first go through the parent's copying and null check, because super must run
 * before the size checks. The data and schedule lists are kept as the references passed in.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsertWithDataIntoCueStackMessage extends InsertIntoCueStackMessage
{
	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(InsertWithDataIntoCueStackMessage.class);
	private final List<ImmutableCueStackEntryData> data;
	/**
	 * Holds one inner list of schedules for each cue; its outer size is what both checks compare
	 * against.
	 */
	private final List<List<ImmutableCueStackEntrySchedule>> cueSchedules;

	public InsertWithDataIntoCueStackMessage(final Integer cueStackId, final Collection<Integer> cueIds,
			final CueStackAddress dropAddress,
			final List<ImmutableCueStackEntryData> data,
			final List<List<ImmutableCueStackEntrySchedule>> cueSchedules)
	{
		super(cueStackId, cueIds, dropAddress);
		this.data = data;
		this.cueSchedules = cueSchedules;
		// Example: three cue IDs, three data items and two schedule lists fail here with "Data (3)
		// and schedule (2)". When data and schedule sizes match, the cue ID count is checked next.
		if (data.size() != cueSchedules.size())
		{
			throw new IllegalArgumentException("Implementation error! Data ("+data.size()+") and schedule (" + cueSchedules.size() + ") lists must have identical size.");
		}
		if (cueIds.size() != cueSchedules.size())
		{
			throw new IllegalArgumentException("Implementation error! Cue IDs ("+cueIds.size()+") and schedule (" + cueSchedules.size() + ") lists must have identical size.");
		}
	}
	
	public InsertWithDataIntoCueStackMessage(final Integer cueStackId, final Collection<Integer> cueIds,
			final CueStackAddress dropAddress,
			final List<ImmutableCueStackEntryData> data,
			final List<List<ImmutableCueStackEntrySchedule>> cueSchedules,
			final Collection<? extends ActorRef> parties)
	{
		super(cueStackId, cueIds, dropAddress, parties);
		this.data = data;
		this.cueSchedules = cueSchedules;
		if (data.size() != cueSchedules.size())
		{
			throw new IllegalArgumentException("Implementation error! Data ("+data.size()+") and schedule (" + cueSchedules.size() + ") lists must have identical size.");
		}
		if (cueIds.size() != cueSchedules.size())
		{
			throw new IllegalArgumentException("Implementation error! Cue IDs ("+cueIds.size()+") and schedule (" + cueSchedules.size() + ") lists must have identical size.");
		}
	}
	
	public List<ImmutableCueStackEntryData> getData()
	{
		return data;
	}
	
	public List<List<ImmutableCueStackEntrySchedule>> getCueSchedules()
	{
		return cueSchedules;
	}
}
