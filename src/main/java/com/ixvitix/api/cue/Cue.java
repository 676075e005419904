package com.ixvitix.api.cue;

import java.io.Serializable;

/**
 * Common interface for cue interface modules.
 *
 */
public interface Cue extends Serializable {
    
    /**
     * When injecting into a collection, null id and data should be provided.
     * 
     * @return database id (primary key)
     */
    Integer getId();
    
    /**
     * When injecting a cue into a collection, null data should be provided.
     * 
     * @return cue data
     */
    CueData getData();
    
}
