/*
 * Contract for messages that expose an Integer cue id.
 */
package com.ixvitix.api.cue.actors.message.base;

public interface CueIdMessage {

	Integer getCueId();

}
