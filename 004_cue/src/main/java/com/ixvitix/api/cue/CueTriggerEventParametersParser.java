package com.ixvitix.api.cue;

import com.ixvitix.api.cue.immutable.ImmutableCueTriggerEventParameters;

public class CueTriggerEventParametersParser {

    private CueTriggerEventParametersParser() {
    }

    /**
     * dbText is ignored, and both known types get parameters built from null. Any other type, null
     * included, throws.
     */
    public static CueTriggerEventParameters parse(CueTriggerEventType eventType, String dbText) {
        if (eventType == CueTriggerEventType.NONE) {
            return ImmutableCueTriggerEventParameters.fromDatabaseFormat(null);
        }
        if (eventType == CueTriggerEventType.END_OF_MEDIA) {
            return ImmutableCueTriggerEventParameters.fromDatabaseFormat(null);
        }
        throw new IllegalArgumentException("Unknown event type: " + eventType);
    }
}
