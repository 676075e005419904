/*
 * Contract for messages that expose an Integer cue stack entry id.
 */
package com.ixvitix.api.cue.actors.message.base;

public interface CueStackEntryIdMessage {

	Integer getCueStackEntryId();

}
