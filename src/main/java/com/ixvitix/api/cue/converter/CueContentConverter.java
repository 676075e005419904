/*
 * Converts in both directions between a cue's stored parameter list and its CueControlTree, with
 * the reverse direction producing immutable data keyed by parameter path string.
 */
package com.ixvitix.api.cue.converter;

import com.ixvitix.api.cue.CueParameter;
import com.ixvitix.api.cue.control.CueControlTree;
import com.ixvitix.api.cue.immutable.ImmutableCueParameterData;
import com.ixvitix.api.model.control.ControlTree;

import java.util.List;
import java.util.Map;

public interface CueContentConverter
{
    public CueControlTree createTreeFromParameters(Integer cueId, List<CueParameter> cueParameters);

    public Map<String, ImmutableCueParameterData> createParametersFromTree(ControlTree tree);
}
