/*
 * Request to add entries to one cue stack: a map from stack address to entry data and an optional
 * list of schedule lists. Constructors without schedules leave them null, those with schedules
 * store a copy. Both collections are copied at construction and exposed read-only, so the sender
 * may go on changing its own map and list.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AddCueStackEntriesRequest extends BaseCueStackIdMessage {
	private static final long serialVersionUID = 1L;
	
	private final Map<CueStackAddress, ImmutableCueStackEntryData> map;
	private final List<List<ImmutableCueStackEntrySchedule>> schedules;
	
	public AddCueStackEntriesRequest(Integer cueStackId, Map<CueStackAddress, ImmutableCueStackEntryData> map) {
		super(cueStackId);
		
		this.map = wrap(map);
		// Null here marks that no schedules came with the request; getSchedules returns it as is,
		// so readers must check for null before iterating.
		this.schedules = null;
	}
	
	public AddCueStackEntriesRequest(Integer cueStackId, 
								     Map<CueStackAddress, ImmutableCueStackEntryData> map, 
								     Collection<? extends ActorRef> parties) {
		super(cueStackId, parties);
		
		this.map = wrap(map);
		this.schedules = null;
	}
	
	public AddCueStackEntriesRequest(Integer cueStackId, 
								     Map<CueStackAddress, ImmutableCueStackEntryData> map,
								     List<List<ImmutableCueStackEntrySchedule>> schedules) {
		super(cueStackId);
		
		this.map = wrap(map);
		this.schedules = wrap(schedules);
	}
	
	public AddCueStackEntriesRequest(Integer cueStackId, 
									 Map<CueStackAddress, ImmutableCueStackEntryData> map,
									 List<List<ImmutableCueStackEntrySchedule>> schedules,
									 Collection<? extends ActorRef> parties) {
		super(cueStackId, parties);
		
		this.map = wrap(map);
		this.schedules = wrap(schedules);
	}
	
	/**
	 * Copies into a LinkedHashMap, keeping the source map's iteration order, and wraps the copy
	 * read-only; a null map throws NullPointerException.
	 */
	private Map<CueStackAddress, ImmutableCueStackEntryData> wrap(Map<CueStackAddress, ImmutableCueStackEntryData> map) {
		return Collections.unmodifiableMap(new LinkedHashMap<>(map));
	}
	
	/**
	 * Keeps null as null so the schedule-free case survives; otherwise copies the outer list and
	 * wraps it read-only. Only the outer list is copied: each inner list is still the caller's own
	 * object.
	 */
	private List<List<ImmutableCueStackEntrySchedule>> wrap(List<List<ImmutableCueStackEntrySchedule>> schedules) {
		if(schedules == null) {
			return null;
		}
		
		return Collections.unmodifiableList(new ArrayList<>(schedules));
	}
	
	public Map<CueStackAddress, ImmutableCueStackEntryData> getEntryMap() {
		return map;
	}
	
	public List<List<ImmutableCueStackEntrySchedule>> getSchedules() {
		return schedules;
	}
	
}
