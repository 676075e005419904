/*
 * Serializable event-trigger parameters that can render themselves for database storage and copy
 * themselves.
 */
package com.ixvitix.api.cue;

import java.io.Serializable;

public interface CueTriggerEventParameters extends Serializable {

    String toDatabaseFormat();

    CueTriggerEventParameters copy();

}
