package com.ixvitix.api.cue;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.cue.immutable.ImmutableCueTriggerEventParameters;
import com.ixvitix.api.cue.impl.CueStackEntryDataImpl;

import org.junit.jupiter.api.Test;

class CueTriggerEventParametersParserTest {

    @Test
    void parsesTheParametersOfEachEventType() {
        // neither known event type has parameters, so the stored text is not read
        final CueTriggerEventParameters none = CueTriggerEventParametersParser.parse(CueTriggerEventType.NONE, "x");
        assertNull(none.toDatabaseFormat());
        assertEquals(new ImmutableCueTriggerEventParameters(null),
            CueTriggerEventParametersParser.parse(CueTriggerEventType.valueOf(1), null));
        assertEquals(none, new CueStackEntryDataImpl().getCueTriggerEventParameters());

        assertThrows(IllegalArgumentException.class, () -> CueTriggerEventParametersParser.parse(null, null));
        assertThrows(IllegalArgumentException.class, () -> CueTriggerEventType.valueOf(2));
    }
}
