/*
 * Contract for messages that expose an Integer cue stack id.
 */
package com.ixvitix.api.cue.actors.message.base;

public interface CueStackIdMessage {

	Integer getCueStackId();

}
