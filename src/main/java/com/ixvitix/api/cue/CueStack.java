/*
 * Serializable handle on a cue stack: its id plus its editable data.
 */
package com.ixvitix.api.cue;

import java.io.Serializable;

public interface CueStack extends Serializable {

	Integer getId();

	CueStackData getData();

}
