package com.ixvitix.api.cue;

import java.io.Serializable;

public interface CueParameter extends Serializable {

    /**
     * When injecting into a collection, null id and data should be provided.
     * 
     * @return database id (primary key). Might be null if not set
     */
    Integer getId();

    CueParameterKey getKey();

    CueParameterData getData();

}
