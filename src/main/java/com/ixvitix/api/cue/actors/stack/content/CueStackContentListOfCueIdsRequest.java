/*
 * Request that carries only a cue stack id and adds no fields to its base message.
 */
package com.ixvitix.api.cue.actors.stack.content;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

public class CueStackContentListOfCueIdsRequest
	extends BaseCueStackIdMessage
{
	private static final long serialVersionUID = 1L;

	public CueStackContentListOfCueIdsRequest( Integer cueStackId ) {
		super( cueStackId );
	}
}
