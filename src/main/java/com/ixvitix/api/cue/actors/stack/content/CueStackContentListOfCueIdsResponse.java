/*
 * Pairs a cue stack id with a list of cue ids. The list is kept as the passed reference and is
 * neither copied nor made read-only.
 */
package com.ixvitix.api.cue.actors.stack.content;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

import java.util.List;

public class CueStackContentListOfCueIdsResponse
	extends BaseCueStackIdMessage
{
	private static final long serialVersionUID = 1L;

	private final List<Integer> ids;

	public CueStackContentListOfCueIdsResponse( Integer cueStackId, List<Integer> ids ) {
		super( cueStackId );
		this.ids = ids;
	}

	public List<Integer> getIds() {
		return this.ids;
	}
}
