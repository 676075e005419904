/*
 * Names a source cue stack id, passed to the superclass, and a target cue stack id.
 */
package com.ixvitix.api.cue.actors.stack.content;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

public class DuplicateCueStackContentIntoAnotherStackMessage
	extends BaseCueStackIdMessage
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * Stored as an int, so the Integer argument is unboxed and a null target throws
	 * NullPointerException.
	 */
	private final int targetCueStackId;

	public DuplicateCueStackContentIntoAnotherStackMessage(
		Integer cueStackId,
		Integer targetCueStackId
	) {
		super( cueStackId );
		this.targetCueStackId = targetCueStackId;
	}

	public int getTargetCueStackId() {
		return this.targetCueStackId;
	}
}
