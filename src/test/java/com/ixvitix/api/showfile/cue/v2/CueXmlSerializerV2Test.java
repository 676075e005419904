/*
 * Checks CueXmlSerializerV2 on writing and reading a cue together with its control content.
 * Reading resolves each attribute against the server's model tree, so values take that model's
 * constraints. An attribute missing from the model is read back as a string, and an item index
 * beyond the model's collection is read but reported in a caller's error list. A value the
 * attribute cannot take, or an unknown transition, makes reading throw instead.
 */
package com.ixvitix.api.showfile.cue.v2;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.cue.CueMacroAction;
import com.ixvitix.api.cue.CueMacroBuilder;
import com.ixvitix.api.cue.CueParameterKey;
import com.ixvitix.api.cue.CueWithContent;
import com.ixvitix.api.cue.control.CueControlTree;
import com.ixvitix.api.cue.converter.SimpleCueContentConverter;
import com.ixvitix.api.cue.impl.CueDataImpl;
import com.ixvitix.api.cue.impl.CueParameterDataImpl;
import com.ixvitix.api.cue.impl.CueParameterImpl;
import com.ixvitix.api.cue.impl.CueWithContentImpl;
import com.ixvitix.api.error.IxvitixApiCollectionIndexOutOfRangeXmlException;
import com.ixvitix.api.error.IxvitixApiCueXmlException;
import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.jdom.JdomUtils;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.helper.ControlHelper;
import com.ixvitix.api.model.control.impl.ControlAttributeConstraintFactory;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.model.control.path.ControlPathImpl;
import com.ixvitix.api.model.control.path.rewrite.DefaultControlPathRewriter;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CueXmlSerializerV2Test {

    private final CueXmlSerializerV2 serializer = new CueXmlSerializerV2();

    /** The server's model, the constraint tree of the cue content: layers[0..1] with a ranged opacity. */
    private static SimpleControlTree serverModel() {
        final SimpleControlTree model = new SimpleControlTree("server");
        // Growing layers[1].opacity gives the layers collection two items, indexes 0 and 1. The
        // attribute is marked with the server-prefixed path as its rewritten path.
        new ControlHelper(model).growRelativeAttribute(new ControlPathImpl("layers[1].opacity"),
            ControlAttributeConstraintFactory.getInstance().createDouble(0.0, 1.0, 1.0), null)
            .setProperty("REWRITTEN_PATH", new ControlPathImpl("server.layers[1].opacity"));
        return model;
    }

    /**
     * Wraps content in a cue numbered 3 whose transition is 1. The second test's errors report
     * that number, and its last case replaces the 1.
     */
    private static String cueXml(String content) {
        return "<cue xmlns='http://vendor.example/showtime/show/2.0' number='3'><transition>1</transition><content>"
            + content + "</content></cue>";
    }

    @Test
    void writesAndReadsACueWithParametersAndContent() {
        final SimpleControlTree model = serverModel();
        // Content for cue id 5: the opacity has timing data, while the effect name has only a
        // value and lies outside the server's model.
        final CueControlTree content = new SimpleCueContentConverter(model, new DefaultControlPathRewriter()).createTreeFromParameters(5, List.of(
            new CueParameterImpl(1, new CueParameterKey(5, "layers[1].opacity"), new CueParameterDataImpl("0.25", 10L, 20L, 2)),
            new CueParameterImpl(2, new CueParameterKey(5, "layers[1].effect.name"), new CueParameterDataImpl("blur"))));
        final CueDataImpl data = new CueDataImpl();
        data.setNumber(12);
        data.setName("Opening");
        data.setFadeTime(3_000_000_000L);
        data.setTransitionTypeId(4);
        final CueMacroBuilder macro = new CueMacroBuilder();
        macro.setCueMacroAction(CueMacroAction.CUSTOM);
        macro.setTextLines(List.of("print('go')"));
        data.setMacro(macro.build());

        final String xml = JdomUtils.toString(serializer.serializeToDocument(new CueWithContentImpl(5, data, content)));
        // The transition type id is written as the transition element.
        assertTrue(xml.contains("<transition>4</transition>"), xml);
        final List<IxvitixApiCueXmlException> errors = new ArrayList<>();
        // Content is read against the same model, and problems that are only listed go into
        // errors, which stays empty here.
        final CueWithContent read = serializer.deserializeFromDocument(JdomUtils.readDocument(xml), model, errors);

        assertEquals(List.of(), errors);
        assertEquals(data, read.getData());
        final ControlAttribute<?> opacity = read.getContent().resolveAttribute("layers[1].opacity");
        // The opacity comes back as a Double with the model's maximum of 1.0, not as the string it
        // was given.
        assertEquals(0.25, opacity.getValue());
        assertEquals(1.0, opacity.getConstraint().getMaximumValues()[0]);
        // not in the server's model: read back as a synthetic string attribute
        assertEquals("blur", read.getContent().resolveAttribute("layers[1].effect.name").getValue());
        // timings and transitions of the content held
        assertEquals(xml, JdomUtils.toString(serializer.serializeToDocument(read)));
    }

    @Test
    void listsItemsOutsideTheModelAndRejectsBadValues() {
        // A layers item with only an opacity value: the index and the value are filled in per
        // case.
        final String item = "<collections><collection name='layers'><item index='%d'><attributes><attribute name='opacity'>"
            + "<values><value>%s</value></values></attribute></attributes></item></collection></collections>";
        // an item beyond the server model's collection is read, and listed with the cue's number
        final List<IxvitixApiCueXmlException> errors = new ArrayList<>();
        // Index 3 lies beyond the model's two items. The item is still read, and one error is
        // listed instead of an exception being thrown.
        final CueWithContent read = serializer.deserializeFromDocument(
            JdomUtils.readDocument(cueXml(String.format(item, 3, "0.5"))), serverModel(), errors);
        assertEquals(1, errors.size());
        assertEquals(3, errors.get(0).getCueNumber());
        // The listed cause records the collection's size in the model, which is 2.
        assertEquals(2, ((IxvitixApiCollectionIndexOutOfRangeXmlException) errors.get(0).getCauseApiException()).getSize());
        // With no model attribute to follow, the value stays the string "0.5".
        assertEquals("0.5", read.getContent().resolveAttribute("layers[3].opacity").getValue());

        // a value its attribute cannot take, and an unknown transition, end the read
        assertThrows(IxvitixApiXmlException.class, () -> serializer.deserializeFromDocument(
            JdomUtils.readDocument(cueXml(String.format(item, 1, "loud"))), serverModel(), new ArrayList<>()));
        // The content is empty, so ">1<" matches only the transition element, and "fade" is not a
        // valid transition.
        assertThrows(IxvitixApiCueXmlException.class, () -> serializer.deserializeFromDocument(
            JdomUtils.readDocument(cueXml("").replace(">1<", ">fade<")), serverModel(), new ArrayList<>()));
    }
}
