/*
 * Checks the tree's default event broker. Structure listeners hear nodes added after the broker
 * exists. Value listeners hear changes, filtered by a path matcher when one is given. A bulk reset
 * reports once, and a removed listener hears nothing more.
 */
package com.ixvitix.api.model.control.event;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.helper.ControlHelper;
import com.ixvitix.api.model.control.impl.ControlAttributeConstraintFactory;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.model.control.path.ControlPathImpl;
import com.ixvitix.api.model.control.path.matcher.EqualsControlPathMatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Value and structure changes heard through the tree's event broker, filtered by matcher interests. */
class DefaultControlEventBrokerTest {

    @Test
    void listenersHearMatchingChanges() {
        SimpleControlTree model = new SimpleControlTree("model");
        ControlHelper helper = new ControlHelper(model);
        // This attribute is grown before the broker exists, so its nodes never reach the structure
        // listener.
        ControlAttribute<Double> other = helper.growAttribute(new ControlPathImpl("model.layers[0].intensity"),
                ControlAttributeConstraintFactory.getInstance().createDouble(1.0));
        model.createAndSetDefaultEventBroker();
        ControlEventBroker broker = model.getEventBroker();

        List<String> values = new ArrayList<>();
        List<String> all = new ArrayList<>();
        List<String> added = new ArrayList<>();
        // The matcher admits any value under a layer's "composition", whatever the layer index.
        broker.addAttributeValueListener(ev -> values.add(ev.getPath().getPathString()),
                new EqualsControlPathMatcher("model.layers[*].composition.*"));
        AttributeValueListener allValues = ev -> all.add(ev.getPath().getPathString());
        broker.addAttributeValueListener(allValues);
        // The adapter overrides only nodeAdded and records the path of each added node.
        broker.addStructureChangeListener(new StructureChangeAdapter() {
            @Override
            public void nodeAdded(StructureChangeEvent ev) {
                added.add(ev.getPath().getPathString());
            }
        });

        // nodes grown in a lazily made item still report to the root broker
        ControlAttribute<Double> intensity = helper.growAttribute(new ControlPathImpl("model.layers[2].composition.intensity"),
                ControlAttributeConstraintFactory.getInstance().createDouble(1.0));
        // The collection already existed, and the new item itself is not listed: only the
        // composition node and its attribute are reported.
        assertEquals(List.of("model.layers[2].composition", "model.layers[2].composition.intensity"), added);
        intensity.setValue(0.5);
        other.setValue(0.5);
        // Setting the same 0.5 again fires nothing, so each list gains one entry per real change.
        intensity.setValue(0.5);
        assertEquals(List.of("model.layers[2].composition.intensity"), values);
        // The unfiltered listener hears the other layer too, in the order the values were set.
        assertEquals(List.of("model.layers[2].composition.intensity", "model.layers[0].intensity"), all);

        // a bulk reset reports once, at the root
        all.clear();
        model.resetAttributes(true);
        // The reset returned intensity to its default of 1.0.
        assertEquals(1.0, intensity.getValue());
        assertEquals(List.of("model"), all);

        broker.removeAttributeValueListener(allValues);
        all.clear();
        other.setValue(0.1, true, false);
        intensity.setValue(0.2);
        assertTrue(all.isEmpty());
        // The two entries are the first intensity change and this one. The reset at "model" and
        // the other layer's path never matched the filter.
        assertEquals(2, values.size());
    }
}
