/*
 * Checks the default control model serializer in three ways. First, a tree built through a helper
 * is written and read back. Second, a model written with values turned off reads back with its
 * defaults. Third, hand-written documents that break the model's rules are refused. The round trip
 * also writes the model it read and compares that text with the first document, so anything lost
 * on reading shows up as a text difference.
 */
package com.ixvitix.api.showfile.model.control;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.error.IxvitixApiCollectionIndexOutOfRangeXmlException;
import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.jdom.JdomUtils;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlAttributeFlag;
import com.ixvitix.api.model.control.ControlTree;
import com.ixvitix.api.model.control.helper.ControlHelper;
import com.ixvitix.api.model.control.impl.ControlAttributeConstraintFactory;
import com.ixvitix.api.model.control.impl.SimpleControlAttributeConstraint;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.model.control.path.ControlPathImpl;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

class ControlModelXmlSerializerTest {

    private final ControlModelXmlSerializer serializer = ControlModelXmlSerializerBuilder.getInstance().getDefaultSerializer();

    @Test
    void writesAndReadsAControlModel() {
        final SimpleControlTree model = new SimpleControlTree("server");
        final ControlHelper helper = new ControlHelper(model);
        // growRelativeAttribute builds the missing parts of the path, here the layers collection
        // and its item 2, and returns the attribute so its value can be set. The 1.0 in the
        // constraint is the default that the values-off test expects to read back.
        helper.growRelativeAttribute(new ControlPathImpl("layers[2].opacity"),
            ControlAttributeConstraintFactory.getInstance().createDouble(0.0, 1.0, 1.0), null).setValue(0.5);
        // A three-part constraint given as per-component arrays; its z range, -1.0 to 1.0, differs
        // from x and y, so the comparison of the rewritten text would catch a mixed-up component.
        helper.growRelativeAttribute(new ControlPathImpl("layers[2].position"), ControlAttributeConstraintFactory.getInstance()
            .createDouble(new Double[] {0.0, 0.0, -1.0}, new Double[] {1.0, 1.0, 1.0}, new Double[] {0.5, 0.5, 0.0}), null);
        // The two flags give the written document the ReadOnly flag element that the check after
        // writing looks for.
        helper.growRelativeAttribute(new ControlPathImpl("output.name"), new SimpleControlAttributeConstraint<>(String.class,
            1, null, null, new String[] {"main"}, EnumSet.of(ControlAttributeFlag.READ_ONLY, ControlAttributeFlag.NON_PROGRAMMABLE)), null);
        // Reaching item 2 needs a size of at least 3; growing to 4 means the size read back can
        // only come from the written size, not from the highest item index.
        model.getCollection("layers").ensureSize(4);

        final String xml = JdomUtils.toString(serializer.serializeToDocument(model, null));
        assertTrue(xml.contains("<flag>ReadOnly</flag>"), xml);
        final ControlTree read = serializer.deserializeFromDocument(JdomUtils.readDocument(xml), null);

        assertEquals("server", read.getName());
        assertEquals(4, read.getCollection("layers").getSize());
        final ControlAttribute<?> opacity = read.resolveAttribute("layers[2].opacity");
        assertEquals(0.5, opacity.getValue());
        // Comparing constraints shows that the range and default are read back, not just the
        // value.
        assertEquals(model.resolveAttribute("layers[2].opacity").getConstraint(), opacity.getConstraint());
        // the model as read writes the same document: ranges, flags and the fixed-length regions held
        assertEquals(xml, JdomUtils.toString(serializer.serializeToDocument(read, null)));
    }

    @Test
    void readsAModelWrittenWithoutValues() {
        final SimpleControlTree model = new SimpleControlTree("server");
        new ControlHelper(model).growRelativeAttribute(new ControlPathImpl("output.opacity"),
            ControlAttributeConstraintFactory.getInstance().createDouble(0.0, 1.0, 1.0), null).setValue(0.5);
        final ControlModelSerializationConfig config = new ControlModelSerializationConfig();
        config.setEnableValues(false);

        final String xml = JdomUtils.toString(serializer.serializeToDocument(model, config));
        assertFalse(xml.contains("<values"), xml);
        final ControlTree read = serializer.deserializeFromDocument(JdomUtils.readDocument(xml), null);
        // with no values written, the attribute keeps its default
        assertEquals(1.0, read.resolveAttribute("output.opacity").getValue());
    }

    @Test
    void rejectsContentOutsideTheModel() {
        // Template for a bare model document; the %s takes the child elements under test.
        final String model = "<model xmlns='http://vendor.example/showtime/show/2.0' name='m'>%s</model>";
        // One collection declared with size 2 and a single item whose index is formatted in.
        final String layers = "<collections><collection name='layers' size='2'><item index='%d'/></collection></collections>";
        // an item beyond the collection's size; a collection of no size (no reference model to take it from)
        assertThrows(IxvitixApiCollectionIndexOutOfRangeXmlException.class,
            () -> serializer.deserializeFromDocument(JdomUtils.readDocument(String.format(model, String.format(layers, 2))), null));
        // Index 1 would fit a size of 2, so removing the size attribute is the only thing that can
        // make this document fail.
        assertThrows(IxvitixApiXmlException.class, () -> serializer.deserializeFromDocument(JdomUtils.readDocument(
            String.format(model, String.format(layers, 1).replace(" size='2'", ""))), null));
        // A Double attribute ranged 0.0 to 1.0 with one value formatted in; with 2.0 the value is
        // the only thing wrong.
        final String attribute = "<attributes><attribute name='level'><constraint type='Double'><single><minimum>0.0</minimum>"
            + "<maximum>1.0</maximum><default>0.0</default></single></constraint><values><value>%s</value></values></attribute></attributes>";
        // a value outside the constraint's range
        assertThrows(IxvitixApiXmlException.class, () -> serializer.deserializeFromDocument(
            JdomUtils.readDocument(String.format(model, String.format(attribute, "2.0"))), null));
    }
}
