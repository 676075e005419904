/*
 * Tests three ways of copying control trees. A whole tree can be copied deeply, changes to the
 * copy stay off the source, and uninitialized collection items stay uninitialized. A tree can be
 * merged into another under a monitor that creates nothing, so only nodes the target already has
 * take values. A tree can also be copied along one path, where a monitor hears each copied node,
 * deepest first. A final case shows that copying into an attribute of another type fails.
 */
package com.ixvitix.api.model.control.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlCollection;
import com.ixvitix.api.model.control.ControlCopyMonitorAdapter;
import com.ixvitix.api.model.control.ControlModelException;
import com.ixvitix.api.model.control.ControlTree;
import com.ixvitix.api.model.control.helper.ControlHelper;
import com.ixvitix.api.model.control.path.ControlPathImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Trees copied whole, merged into others, and copied along a path under a copy monitor. */
class SimpleControlCopyTest {

    /**
     * The layers collection gets two items, but only item 1 is grown; item 0 stays an
     * uninitialized placeholder, which the copy assertions rely on.
     */
    private static SimpleControlTree source() {
        SimpleControlTree model = new SimpleControlTree("model");
        ControlHelper helper = new ControlHelper(model);
        helper.growAttribute(new ControlPathImpl("model.layers[1].composition.intensity"),
                ControlAttributeConstraintFactory.getInstance().createDouble(0.0, 1.0, 1.0)).setValue(0.3);
        helper.growAttribute(new ControlPathImpl("model.monitor.gain"),
                ControlAttributeConstraintFactory.getInstance().createDouble(1.0)).setValue(2.0);
        return model;
    }

    @Test
    void copyMergeAndCopyAlongPath() {
        SimpleControlTree source = source();
        // The copy is deep: setting gain to 5.0 on it below leaves the source at 2.0.
        ControlTree copy = source.copy();
        assertInstanceOf(SimpleControlTree.class, copy);
        ControlCollection layers = copy.getCollection("layers");
        assertEquals(2, layers.getSize());
        assertFalse(layers.isItemInitialized(0));
        assertEquals(0.3, copy.resolveAttribute("layers[1].composition.intensity").getValue());
        copy.resolveAttribute("monitor.gain", Double.class).setValue(5.0);
        assertEquals(2.0, source.resolveAttribute("monitor.gain").getValue());
        // Copying the collection alone also carries the item's subtree and its values.
        assertEquals(0.3, layers.copy().getItem(1).resolveAttribute("composition.intensity").getValue());

        // merge: only nodes the target already has take values
        SimpleControlTree target = new SimpleControlTree("model");
        target.addChild("monitor").addAttribute("gain", ControlAttributeConstraintFactory.getInstance().createDouble(1.0));
        // With this monitor no nodes are created, so gain (already present) takes 2.0 while
        // layers, absent in the target, stays absent.
        target.copyFrom(source, NoCreateControlCopyMonitor.getInstance(), null);
        assertEquals(2.0, target.resolveAttribute("monitor.gain").getValue());
        assertFalse(target.containsCollection("layers"));

        // along a path: that branch only, the monitor told what was created
        List<String> created = new ArrayList<>();
        // Only the branch named by the path is copied; the adapter records new controls and every
        // copied attribute into the context list passed as the last argument.
        target.copyFrom(source, new ControlPathImpl("layers[1].composition.intensity"), new ControlCopyMonitorAdapter<List<String>>() {
            @Override
            public void afterChildCopied(Control from, Control to, boolean isNew, List<String> context) {
                if (isNew) {
                    context.add(to.getPath().getPathString());
                }
            }

            @Override
            public void afterAttributeCopied(ControlAttribute<?> from, ControlAttribute<?> to, boolean isNew, List<String> context) {
                context.add(to.getPath().getPathString() + (isNew ? " new" : ""));
            }
        }, created);
        // Callbacks run after each node is copied, so the attribute comes first, then composition,
        // then layers[1]; the root already existed and is not recorded.
        assertEquals(List.of("model.layers[1].composition.intensity new", "model.layers[1].composition", "model.layers[1]"), created);
        assertEquals(0.3, target.resolveAttribute("layers[1].composition.intensity").getValue());
        // Creating layers[1] in the target gives the collection two items, index 0 as a
        // placeholder.
        assertEquals(2, target.getCollection("layers").getSize());

        SimpleControlTree clash = new SimpleControlTree("model");
        // A String-typed gain cannot take the source's Double value, so copyFrom throws
        // ControlModelException.
        clash.addChild("monitor").addAttribute("gain", new SimpleControlAttributeConstraint<>(String.class, new String[] {""}));
        assertThrows(ControlModelException.class, () -> clash.copyFrom(source));
    }
}
