/*
 * A Cue that also exposes its content as a CueControlTree.
 */
package com.ixvitix.api.cue;

import com.ixvitix.api.cue.control.CueControlTree;

public interface CueWithContent extends Cue {

    CueControlTree getContent();

}
