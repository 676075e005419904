/*
 * Checks two ways of building a cue control tree: growing an attribute by a relative path in a
 * tree made with a cue id and then deep-copying it, and turning cue parameters into a tree and
 * back through SimpleCueContentConverter against a server reference tree. Both tests read the cue
 * id back from collections, items and attributes, showing that every node made along the way
 * carries the tree's id.
 */
package com.ixvitix.api.cue.control;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.cue.CueParameter;
import com.ixvitix.api.cue.CueParameterKey;
import com.ixvitix.api.cue.converter.SimpleCueContentConverter;
import com.ixvitix.api.cue.immutable.ImmutableCueParameterData;
import com.ixvitix.api.cue.impl.CueParameterDataImpl;
import com.ixvitix.api.cue.impl.CueParameterImpl;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.helper.ControlHelper;
import com.ixvitix.api.model.control.impl.ControlAttributeConstraintFactory;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.model.control.path.ControlPathImpl;
import com.ixvitix.api.model.control.path.rewrite.DefaultControlPathRewriter;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CueControlTreeTest {

    @Test
    void growsCopiesAndResolvesCueNodes() {
        // Cue id 7 is given only here; the growth below is expected to stamp it onto each node it
        // creates.
        final CueControlTree tree = new CueControlTree(7);
        // Growing layers[2].opacity creates the layers collection and its items on the way, which
        // is why item 1 can be read below although only index 2 was named.
        final ControlAttribute<Double> grown = new ControlHelper(tree).growRelativeAttribute(
            new ControlPathImpl("layers[2].opacity"), ControlAttributeConstraintFactory.getInstance().createDouble(0.0, 1.0, 1.0), null);
        final CueControlAttribute<?> opacity = (CueControlAttribute<?>) grown;
        // The fade is kept in nanoseconds, so 2.0 seconds reads back below as 2_000_000_000.
        opacity.getTiming().setFadeTimeSeconds(2.0);
        opacity.setTransitionTypeId(3);

        final CueControlCollection layers = tree.getCollection("layers");
        assertEquals(7, layers.getCueId());
        assertEquals(7, layers.getItem(1).getCueId());
        assertSame(opacity, layers.getItem(2).getAttribute("opacity"));
        assertEquals(7, opacity.getCueId());

        // The copy must be deep: the copied attribute is a different object, yet it keeps the
        // timing, the transition type and the cue id on every level.
        final CueControlTree copy = tree.copy();
        assertEquals(7, copy.getCueId());
        final CueControlAttribute<?> copied = (CueControlAttribute<?>) copy.resolveAttribute("layers[2].opacity");
        assertNotSame(opacity, copied);
        assertEquals(2_000_000_000L, copied.getTiming().getFadeTime());
        assertEquals(3, copied.getTransitionTypeId());
        assertEquals(7, copy.getCollection("layers").getItem(2).getCueId());
    }

    @Test
    void convertsParametersToATreeAndBack() {
        // the server's model knows layers[1].opacity; other parameters become synthetic attributes
        final SimpleControlTree reference = new SimpleControlTree("server");
        new ControlHelper(reference).growRelativeAttribute(new ControlPathImpl("layers[1].opacity"),
            ControlAttributeConstraintFactory.getInstance().createDouble(0.0, 1.0, 1.0), null)
            .setProperty("REWRITTEN_PATH", new ControlPathImpl("server.layers[1].opacity"));
        final SimpleCueContentConverter converter = new SimpleCueContentConverter(reference, new DefaultControlPathRewriter());
        final List<CueParameter> parameters = List.of(
            new CueParameterImpl(1, new CueParameterKey(5, "layers[1].opacity"), new CueParameterDataImpl("0.25", 10L, 20L, 2)),
            new CueParameterImpl(2, new CueParameterKey(5, "layers[1].effect.name"), new CueParameterDataImpl("blur")));

        // Opacity, which the reference declares with a double constraint, comes back as the Double
        // 0.25 from the text "0.25", while blur has no reference entry and stays a string.
        final CueControlTree tree = converter.createTreeFromParameters(5, parameters);
        assertEquals(0.25, tree.resolveAttribute("layers[1].opacity").getValue());
        assertEquals("blur", tree.resolveAttribute("layers[1].effect.name").getValue());
        assertEquals(5, tree.getCollection("layers").getItem(1).getCueId());

        // The map is keyed by each attribute's path string, so two parameters in give two entries
        // out.
        final Map<String, ImmutableCueParameterData> back = converter.createParametersFromTree(tree);
        assertEquals(2, back.size());
        final ImmutableCueParameterData opacity = back.get("layers[1].opacity");
        // The value is compared as a number so the test does not depend on how 0.25 is written
        // back as text; wait time 10, fade time 20 and transition type 2 pass through unchanged.
        assertEquals(0.25, Double.parseDouble(opacity.getValue()));
        assertEquals(10L, opacity.getWaitTime());
        assertEquals(20L, opacity.getFadeTime());
        assertEquals(2, opacity.getTransitionTypeId());
        assertEquals("blur", back.get("layers[1].effect.name").getValue());
    }
}
