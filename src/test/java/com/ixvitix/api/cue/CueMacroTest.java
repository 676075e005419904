/*
 * Exercises cue macros end to end. A builder collects an action, its fields and the text lines
 * that a CueMacroUtils generator produces, and build freezes them into an ImmutableCueMacro.
 * CueMacroSerialization turns that macro into XML or into the stored database string, and back
 * again. Besides the round trips, the tests pin down the edge cases. An unset macro stores as
 * null, and null loads as the unset constant. Text without the stored header counts as having an
 * unknown creator. An XML version above the known one falls back to a custom macro that keeps its
 * text.
 */
package com.ixvitix.api.cue;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.cue.immutable.ImmutableCueMacro;

import java.util.List;

import org.junit.jupiter.api.Test;

class CueMacroTest {

    @Test
    void buildsAndStoresANetworkMacro() {
        final CueMacroBuilder builder = new CueMacroBuilder();
        builder.setCueMacroAction(CueMacroAction.TRIGGER_NETWORK);
        builder.setNetworkHost("10.0.0.5");
        builder.setNetworkPort(4000);
        builder.setNetworkCommands(List.of("GO 1", "GO 2"));
        builder.setTextLines(CueMacroUtils.generateTriggerNetworkMacro("10.0.0.5", 4000, List.of("GO 1", "GO 2"),
            CueMacroNetworkCommandLineSeparator.RN));
        final ImmutableCueMacro macro = builder.build();
        // Index 4 of the generated text is the first send, and the RN separator ends each command
        // with a carriage return and line feed.
        assertEquals("tcp:send(\"GO 1\\r\\n\")", macro.getText().get(4));

        // the database keeps the macro as XML in a Lua comment, followed by the Lua text
        final String stored = CueMacroSerialization.toDatabaseFormat(macro);
        assertTrue(stored.startsWith("--[[GV1<"));
        assertTrue(stored.endsWith("tcp:close()\n"));
        // Reading the stored string back gives a macro equal to the built one, fields and text
        // alike.
        assertEquals(macro, CueMacroSerialization.fromDatabaseFormat(stored));

        assertNull(CueMacroSerialization.toDatabaseFormat(ImmutableCueMacro.MACRO_NOT_SET));
        assertSame(ImmutableCueMacro.MACRO_NOT_SET, CueMacroSerialization.fromDatabaseFormat(null));
        assertTrue(CueMacroSerialization.fromDatabaseFormat("print('hand written')").isUnknownCreator());
        // A builder with nothing set throws IllegalStateException on build.
        assertThrows(IllegalStateException.class, () -> new CueMacroBuilder().build());
    }

    @Test
    void serializesAndParsesSpxMacros() throws Exception {
        final CueMacroBuilder builder = new CueMacroBuilder();
        builder.setCueMacroAction(CueMacroAction.SPX_CONTROL_RUNDOWN_ITEM);
        builder.setSpxProjectName("show one");
        builder.setSpxRundownName("main");
        builder.setSpxItemId("id/7");
        builder.setSpxRundownCommand(SpxRundownCommand.CONTINUE);
        builder.setSpxLayerNumber(3);
        builder.setTextLines(CueMacroUtils.generateSpxControlRundownItemMacro("show one", "main", "id/7", SpxRundownCommand.CONTINUE));
        final ImmutableCueMacro macro = builder.build();
        // The generated call encodes each argument: the space in the project name becomes a plus,
        // the slash in the item id becomes %2F, and CONTINUE is written as next. Only the slash
        // that joins project and rundown stays as it is.
        assertEquals("spx_control_rundown_item_by_id(\"show+one/main\",\"id%2F7\",\"next\")", macro.getText().get(0));

        final String xml = CueMacroSerialization.marshall(macro);
        // The marshalled XML carries version 2, which the next test rewrites.
        assertTrue(xml.contains("v=\"2\""));
        assertEquals(macro, CueMacroSerialization.unmarshall(xml));

        // a macro from a newer version is kept as a custom one
        final ImmutableCueMacro newer = CueMacroSerialization.unmarshall(xml.replace("v=\"2\"", "v=\"9\""));
        // With the version raised to 9, the action is no longer read, but the text lines are kept
        // unchanged.
        assertEquals(CueMacroAction.CUSTOM, newer.getAction());
        assertEquals(macro.getText(), newer.getText());
    }
}
