/*
 * Describes inserting one or more cues, given by ID, into a cue stack at a drop address,
 * optionally with a timecode and a parties collection passed to the base class. Each of the four
 * constructors copies the cue IDs into a read-only list and rejects a null drop address through
 * saneAddress. The two constructors without a timecode parameter leave it null.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;
import com.ixvitix.api.timecode.Timecode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class InsertIntoCueStackMessage extends BaseCueStackIdMessage
{
	private static final long serialVersionUID = 1L;
	private final List<Integer> cueIds;
	private final CueStackAddress dropAddress;
	private final Timecode timecode;
	
	public InsertIntoCueStackMessage(final Integer cueStackId, final Collection<Integer> cueIds,
			final CueStackAddress dropAddress)
	{
		super(cueStackId);
		this.cueIds = wrap(cueIds);
		this.dropAddress = saneAddress(dropAddress);
		this.timecode = null;
	}
	
	public InsertIntoCueStackMessage(final Integer cueStackId, final Collection<Integer> cueIds,
			final CueStackAddress dropAddress, Collection<? extends ActorRef> parties)
	{
		super(cueStackId, parties);
		this.cueIds = wrap(cueIds);
		this.dropAddress = saneAddress(dropAddress);
		this.timecode = null;
	}

	public InsertIntoCueStackMessage(final Integer cueStackId, final List<Integer> cueIds,
			final CueStackAddress dropAddress, Timecode timecode)
	{
		super(cueStackId);
		this.cueIds = wrap(cueIds);
		this.dropAddress = saneAddress(dropAddress);
		this.timecode = timecode; 
	}
	
	public InsertIntoCueStackMessage(final Integer cueStackId, final Collection<Integer> cueIds,
			final CueStackAddress dropAddress, Timecode timecode, Collection<? extends ActorRef> parties)
	{
		super(cueStackId, parties);
		this.cueIds = wrap(cueIds);
		this.dropAddress = saneAddress(dropAddress);
		this.timecode = timecode; 
	}

	/**
	 * Takes a snapshot copy and wraps it read-only, so neither the receiver nor later edits to the
	 * caller's collection can change the list the getter returns.
	 */
	private List<Integer> wrap(final Collection<Integer> cueIds)
	{
		return Collections.unmodifiableList(new ArrayList<Integer>(cueIds));
	}
	
	/**
	 * Guards the one required field: a null address throws IllegalArgumentException from the
	 * constructor, so getDropAddress never yields null.
	 */
	private CueStackAddress saneAddress(CueStackAddress address)
	{
		if (address == null)
		{
			throw new IllegalArgumentException("Null address");
		}
		else
		{
			return address;
		}
	}
	
	public List<Integer> getCueIds()
	{
		return cueIds;
	}
	
	public CueStackAddress getDropAddress()
	{
		return dropAddress;
	}
	
	/**
	 * Null when the message was built by a constructor that takes no timecode.
	 */
	public Timecode getTimecode()
	{
		return timecode;
	}
}
