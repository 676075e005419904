/*
 * A transition that also carries the key it was looked up under.
 */
package com.ixvitix.api.cue.transition;

import com.ixvitix.api.model.control.transition.Transition;

public interface PlaybackTransition extends Transition {
	public PlaybackTransitionKey getPlaybackTransitionKey();
}
