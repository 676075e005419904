/*
 * Bundles one cue's data with its control tree so both can be passed as a single value; the
 * constructor throws IllegalArgumentException if either is null, so both getters always return
 * non-null.
 */
package com.ixvitix.api.cue;

import com.ixvitix.api.cue.control.CueControlTree;

public class CueDataAndContent {

    private final CueData data;
    private final CueControlTree content;

    public CueDataAndContent(CueData data, CueControlTree content) {
        if (data == null) {
            throw new IllegalArgumentException("Null data");
        }
        if (content == null) {
            throw new IllegalArgumentException("Null content");
        }
        this.data = data;
        this.content = content;
    }

    public CueData getData() {
        return data;
    }

    public CueControlTree getContent() {
        return content;
    }

}
