/*
 * Combines stack id and stack address with access to the full CueStackEntryKey.
 */
package com.ixvitix.api.cue.actors.message.base;

import com.ixvitix.api.cue.CueStackEntryKey;

public interface CueStackEntryKeyMessage extends CueStackIdMessage, CueStackAddressMessage {

	CueStackEntryKey getCueStackEntryKey();

}
