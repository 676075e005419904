/*
 * Holds a previous cue stack address plus two address lists, nexts and sameTcs. A null previous
 * marks the first position, an empty nexts marks the last, and isEmpty requires both.
 */
package com.ixvitix.api.cue.actors.stack.content;

import com.ixvitix.api.cue.CueStackAddress;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class PreviousAndNextAddresses
{
	CueStackAddress previous;
	List<CueStackAddress> nexts;
	List<CueStackAddress> sameTcs;
	
	PreviousAndNextAddresses(CueStackAddress previous, List<CueStackAddress> nexts, List<CueStackAddress> sameTcs)
	{
		this.previous = previous;
		this.nexts = nexts;
		this.sameTcs = sameTcs;
	}
	
	boolean isEmpty()
	{
		return this.isFirst() && this.isLast();
	}
	
	boolean isFirst()
	{
		return previous == null;
	}
	
	/**
	 * nexts must not be null, or this throws NullPointerException.
	 */
	boolean isLast()
	{
		return nexts.isEmpty();
	}
	
	@Override
	public String toString()
	{
		return "PANA{previous=" + previous + ", nexts=" + StringUtils.join(nexts, ',') + ", sameTcs=" + StringUtils.join(sameTcs, ',') + "}";
	}
}
