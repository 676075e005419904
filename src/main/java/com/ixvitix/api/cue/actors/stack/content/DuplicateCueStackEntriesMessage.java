/*
 * Carries a request to duplicate a set of cue stack entries, named by their keys, within the cue
 * stack whose ID it holds. The keys are copied at construction into a read-only list, which the
 * getter returns.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DuplicateCueStackEntriesMessage extends BaseCueStackIdMessage
{
	private static final long serialVersionUID = 1L;
	private final List<CueStackEntryKey> keys;

	public DuplicateCueStackEntriesMessage(final Integer cueStackId, final Collection<CueStackEntryKey> keys,
			final Collection<? extends ActorRef> parties)
	{
		super(cueStackId, parties);
		this.keys = wrap(keys);
	}
	
	public DuplicateCueStackEntriesMessage(final Integer cueStackId, final Collection<CueStackEntryKey> keys)
	{
		super(cueStackId);
		this.keys = wrap(keys);
	}

	/**
	 * Copies into a fresh ArrayList before wrapping it, so later changes to the caller's
	 * collection do not reach the message. A null collection fails in the ArrayList constructor.
	 */
	private List<CueStackEntryKey> wrap(final Collection<CueStackEntryKey> keys)
	{
		return Collections.unmodifiableList(new ArrayList<>(keys));
	}
	
	public List<CueStackEntryKey> getEntryKeys()
	{
		return keys;
	}
}
