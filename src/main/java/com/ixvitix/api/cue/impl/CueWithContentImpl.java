/*
 * Adds a required control tree to a cue; the tree is given once at construction and the getter
 * returns that same reference.
 */
package com.ixvitix.api.cue.impl;

import com.ixvitix.api.cue.CueData;
import com.ixvitix.api.cue.CueWithContent;
import com.ixvitix.api.cue.control.CueControlTree;

public class CueWithContentImpl
        extends CueImpl
        implements CueWithContent {
    
    private static final long serialVersionUID = 1L;
    
    private final CueControlTree content;
    
    public CueWithContentImpl(
            final Integer id,
            final CueData data,
            final CueControlTree content) {
        
        super(id, data);
        
        // Refused after the superclass is set up, so a missing tree makes construction fail.
        if (content == null) throw new IllegalArgumentException("Null content");
        this.content = content;
    }

    @Override
    public CueControlTree getContent() {
        return this.content;
    }
}
