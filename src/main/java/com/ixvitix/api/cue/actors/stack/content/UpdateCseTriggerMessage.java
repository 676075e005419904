/*
 * Carries a change to one cue stack entry's trigger in one of two forms: a plain trigger type, or
 * an EVENT trigger with its event type, source and parameters. The plain constructors reject null
 * or EVENT and fill the event fields with NONE, a null source and default parameters. The event
 * constructors force EVENT and keep the given event values. Each pair differs only in whether a
 * parties collection is passed to the base class.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.CueTriggerEventParameters;
import com.ixvitix.api.cue.CueTriggerEventType;
import com.ixvitix.api.cue.CueTriggerType;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackEntryKeyMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueTriggerEventParameters;

import java.util.Collection;

public final class UpdateCseTriggerMessage extends BaseCueStackEntryKeyMessage
{
	private static final long serialVersionUID = 1L;

	private final CueTriggerType triggerType;
	private final CueTriggerEventType eventType;
	private final String eventSource;
	private final CueTriggerEventParameters eventParams;

	public UpdateCseTriggerMessage(CueStackEntryKey key, CueTriggerType triggerType)
	{
		super(key);
		this.triggerType = saneType(triggerType);
		this.eventType = CueTriggerEventType.NONE;
		this.eventSource = null;
		this.eventParams = saneEventParams(null);
	}

	public UpdateCseTriggerMessage(CueStackEntryKey key, CueTriggerEventType eventType, String eventSource, CueTriggerEventParameters eventParams)
	{
		super(key);
		this.triggerType = CueTriggerType.EVENT;
		this.eventType = eventType;
		this.eventSource = eventSource;
		this.eventParams = saneEventParams(eventParams);
	}

	public UpdateCseTriggerMessage(CueStackEntryKey key, CueTriggerType triggerType, Collection<? extends ActorRef> parties)
	{
		super(key, parties);
		this.triggerType = saneType(triggerType);
		this.eventType = CueTriggerEventType.NONE;
		this.eventSource = null;
		this.eventParams = saneEventParams(null);
	}

	public UpdateCseTriggerMessage(CueStackEntryKey key, CueTriggerEventType eventType, String eventSource, CueTriggerEventParameters eventParams, Collection<? extends ActorRef> parties)
	{
		super(key, parties);
		this.triggerType = CueTriggerType.EVENT;
		this.eventType = eventType;
		this.eventSource = eventSource;
		this.eventParams = saneEventParams(eventParams);
	}

	/**
	 * Keeps the two forms apart: asking for EVENT through the type-only constructors throws, so an
	 * EVENT message can only come from the event constructors.
	 */
	private CueTriggerType saneType(CueTriggerType type)
	{
		if (type == null) throw new IllegalArgumentException("Null type");
		if (type == CueTriggerType.EVENT) throw new IllegalArgumentException("Please use another constructor");
		return type;		
	}

	/**
	 * Replaces a null with the object built by
	 * ImmutableCueTriggerEventParameters.fromDatabaseFormat(null). Missing parameters and the
	 * plain-trigger case therefore get the same default.
	 */
	private CueTriggerEventParameters saneEventParams(CueTriggerEventParameters params)
	{
		return (params == null)
				? ImmutableCueTriggerEventParameters.fromDatabaseFormat(null)
				: params;
	}

	public CueTriggerType getTriggerType()
	{
		return triggerType;
	}

	public CueTriggerEventType getEventType()
	{
		return eventType;
	}

	public String getEventSource()
	{
		return eventSource;
	}

	public CueTriggerEventParameters getEventParams()
	{
		return eventParams;
	}
}
