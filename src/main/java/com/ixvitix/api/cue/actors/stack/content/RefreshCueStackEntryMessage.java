/*
 * Names one cue stack entry by key to be refreshed. It adds no fields, so the key and the optional
 * parties collection, both held by the base key message, are all it carries.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntryKeyMessage;

import java.util.Collection;

public final class RefreshCueStackEntryMessage extends BaseCueStackEntryKeyMessage
{
	private static final long serialVersionUID = 1L;

	public RefreshCueStackEntryMessage(final CueStackEntryKey key)
	{
		super(key);
	}
	
	public RefreshCueStackEntryMessage(final CueStackEntryKey key, final Collection<? extends ActorRef> parties)
	{
		super(key, parties);
	}
}
