/*
 * Contract for messages that expose the CueParameterKey they carry.
 */
package com.ixvitix.api.cue.actors.message.base;

import com.ixvitix.api.cue.CueParameterKey;

public interface CueParameterKeyMessage {

	CueParameterKey getCueParameterKey();
}
