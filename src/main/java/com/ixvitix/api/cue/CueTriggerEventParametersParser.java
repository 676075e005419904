/*
 * Turns stored trigger event parameter text into a parameters object, picked by event type,
 * through one static method.
 */
package com.ixvitix.api.cue;

import com.ixvitix.api.cue.immutable.ImmutableCueTriggerEventParameters;

public class CueTriggerEventParametersParser {

    private CueTriggerEventParametersParser() {
    }

    /**
     * Both known types get parameters built from dbText. Any other type, null included, throws.
     */
    public static CueTriggerEventParameters parse(CueTriggerEventType eventType, String dbText) {
        // Identity checks with == let a null event type fall through to the throw rather than fail
        // here.
        if (eventType == CueTriggerEventType.NONE) {
            return ImmutableCueTriggerEventParameters.fromDatabaseFormat(dbText);
        }
        if (eventType == CueTriggerEventType.END_OF_MEDIA) {
            return ImmutableCueTriggerEventParameters.fromDatabaseFormat(dbText);
        }
        throw new IllegalArgumentException("Unknown event type: " + eventType);
    }
}
