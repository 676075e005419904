/*
 * Builds a control model from a ctrl_info message, sets some of its attribute values, and checks
 * the set command text that SetCommandBuilder produces from them. forControl chooses the control
 * and the append methods add name=value pairs. terminate ends one command, and push closes a batch
 * that commandIterator later returns as one string.
 */
package com.ixvitix.api.server.command.set.builder;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.impl.SimpleControl;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageType;
import com.ixvitix.api.server.model.control.CtrlInfoTrap;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Set commands built from the attributes of a control model that a ctrl_info message declared. */
class SetCommandBuilderTest {

    @SuppressWarnings("unchecked")
    @Test
    void setCommandsFromServerAttributes() {
        Control root = new SimpleControl("root");
        root.addChild("layer1");
        CtrlInfoTrap trap = new CtrlInfoTrap(root);
        // The message keeps its line breaks as the two characters backslash and n. Under layer1 it
        // declares an opacity control with a Double value and a String label, and a position
        // control with an IntArray xy.
        assertTrue(trap.doTrap(new ServerMessage(ServerMessageType.CTRLINFO, 7, 0,
                "Control:object:0:\"\"\\nParameter:name:String:\"\":0:layer1\\nControl:opacity:0:\"\""
                + "\\nParameter:value:Double:\"\":0:1.0:0.0:1.0\\nParameter:label:String:\"\":0:none"
                + "\\nControl:position:0:\"\"\\nParameter:xy:IntArray:\"\":0:2:-10:10\\n")));
        // No error was recorded while the trap parsed the message.
        assertNull(trap.getError());
        Control opacity = root.getChild("layer1").getChild("opacity");
        // IntArray parameters come out as ControlAttribute<Long>, so their values are set as a
        // Long[].
        ControlAttribute<Long> xy = (ControlAttribute<Long>) root.getChild("layer1").getChild("position").getAttribute("xy");
        xy.setValues(new Long[] {3L, -4L});
        ((ControlAttribute<Double>) opacity.getAttribute("value")).setValue(0.5);
        ((ControlAttribute<String>) opacity.getAttribute("label")).setValue("a, b");

        SetCommandBuilder builder = new SetCommandBuilder();
        // One command with two attributes, pushed on its own, becomes the first batch; a comma
        // separates the attributes and the String label is written in quotes.
        builder.forControl("layer1", "opacity").appendAttribute(opacity.getAttribute("value"))
                .appendAttribute(opacity.getAttribute("label")).push();
        // Two commands collected before one push make one batch.
        builder.forControl("layer1", "position").appendAttributeAs(xy, "pos").terminate()
                .forControl("layer1", "opacity").appendParameter("value", "1").push();
        List<String> commands = new ArrayList<>();
        builder.commandIterator().forEachRemaining(commands::add);
        // Each command inside a batch ends with a newline, so the second batch is two lines in one
        // string.
        assertEquals(List.of("set layer1 opacity value=0.5,label=\"a, b\"\n",
                "set layer1 position pos=3;-4\nset layer1 opacity value=1\n"), commands);

        // Parameters need a control; pushing nothing adds no command.
        assertThrows(IllegalStateException.class, () -> builder.appendParameter("value", "1"));
        builder.clear();
        assertEquals(0, builder.push().getCommandCount());
    }
}
