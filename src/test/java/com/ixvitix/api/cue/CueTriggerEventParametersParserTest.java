/*
 * Checks that parsing trigger event parameters gives back the stored text for each event type,
 * including type 0. It also checks that an entry without parameters stores null, and that a null
 * type or an unknown type number is refused.
 */
package com.ixvitix.api.cue;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.cue.immutable.ImmutableCueTriggerEventParameters;
import com.ixvitix.api.cue.impl.CueStackEntryDataImpl;

import org.junit.jupiter.api.Test;

class CueTriggerEventParametersParserTest {

    @Test
    void parsesTheParametersOfEachEventType() {
        // the stored text comes back; a new entry has none
        assertEquals("layer=2", CueTriggerEventParametersParser.parse(CueTriggerEventType.END_OF_MEDIA, "layer=2").toDatabaseFormat());
        assertEquals(new ImmutableCueTriggerEventParameters("x"),
            CueTriggerEventParametersParser.parse(CueTriggerEventType.valueOf(0), "x"));
        assertNull(new CueStackEntryDataImpl().getCueTriggerEventParameters().toDatabaseFormat());

        assertThrows(IllegalArgumentException.class, () -> CueTriggerEventParametersParser.parse(null, null));
        // 2 is not a known type number, so valueOf throws.
        assertThrows(IllegalArgumentException.class, () -> CueTriggerEventType.valueOf(2));
    }
}
