package com.ixvitix.api.cue.actors.library;

import java.io.Serializable;

/**
 * Request focus from library. CueLibraryFocusMessage will be replied.
 *
 */
public class CueLibraryFocusRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Carries no data, so one instance serves every request. Deserialized copies differ, so match
     * with instanceof, not identity.
     */
    private static final CueLibraryFocusRequest instance = new CueLibraryFocusRequest();

    private CueLibraryFocusRequest() {
    }

    /**
     * Return singleton instance of a library focus request.
     *
     * @return singleton instance
     */
    public static CueLibraryFocusRequest getInstance() {
        return instance;
    }
}
