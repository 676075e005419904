/*
 * Contract for messages that expose a CueStackAddress, such as entry-key messages.
 */
package com.ixvitix.api.cue.actors.message.base;

import com.ixvitix.api.cue.CueStackAddress;

public interface CueStackAddressMessage {

	CueStackAddress getCueStackAddress();

}
