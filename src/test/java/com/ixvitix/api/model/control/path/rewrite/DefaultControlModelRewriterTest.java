/*
 * Tests path rewriting by regular-expression rules and copying a whole model under the rewritten
 * paths. Rules are applied in the order added, each to the result of the one before, and a path
 * that no rule matches comes back as the same instance. The model rewriter copies values to the
 * new paths, marks each node with its original path, and calls a decorator for the nodes it
 * creates.
 */
package com.ixvitix.api.model.control.path.rewrite;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.helper.ControlHelper;
import com.ixvitix.api.model.control.impl.ControlAttributeConstraintFactory;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Paths rewritten by regular expression rules, and a model copied under the rewritten paths. */
class DefaultControlModelRewriterTest {

    @Test
    void rewritePathsAndCopyModel() {
        DefaultControlPathRewriter rewriter = new DefaultControlPathRewriter();
        // The first rule turns the item index into part of a plain name (layers[2] becomes
        // layer2); the second renames a trailing intensity to opacity, and both apply to the same
        // path.
        rewriter.addRule(new RegexpControlPathRewriteRule("model\\.layers\\[(\\d+)\\]\\.(.*)", "model.layer$1.$2"));
        rewriter.addRule(new RegexpControlPathRewriteRule("(.*)\\.intensity", "$1.opacity"));
        ControlPath original = new ControlPathImpl("model.layers[2].composition.intensity");
        assertEquals("model.layer2.composition.opacity", rewriter.rewrite(original).getPathString());
        ControlPath unmatched = new ControlPathImpl("model.monitor");
        // No rule matches, so the very same object is returned, not an equal copy.
        assertSame(unmatched, rewriter.rewrite(unmatched));

        SimpleControlTree from = new SimpleControlTree("model");
        ControlAttribute<Double> intensity = new ControlHelper(from).growAttribute(original,
                ControlAttributeConstraintFactory.getInstance().createDouble(0.0, 1.0, 1.0));
        intensity.setValue(0.75);
        SimpleControlTree to = new SimpleControlTree("model");
        DefaultControlModelRewriter modelRewriter = new DefaultControlModelRewriter();
        List<String> decorated = new ArrayList<>();
        // The decorator is called for each node the rewrite creates in the target tree.
        modelRewriter.addNewNodeDecorator(node -> decorated.add(node.getPath().getPathString()));
        modelRewriter.rewrite(from, to, rewriter);

        ControlAttribute<Double> opacity = to.resolveAttribute(new ControlPathImpl("layer2.composition.opacity"), Double.class);
        assertEquals(0.75, opacity.getValue());
        // REWRITTEN_PATH holds the path the value was copied from.
        assertEquals(original, opacity.getProperty(ControlModelRewriter.REWRITTEN_PATH));
        // Growing the unrewritten model.layers[2] in the target gives the collection three items,
        // 0 to 2.
        assertEquals(3, to.resolveCollection("layers").getSize());
        assertTrue(decorated.containsAll(List.of("model.layer2", "model.layer2.composition", "model.layer2.composition.opacity")));
        // That item's own path is left unchanged by the rules (nothing follows the index), so its
        // REWRITTEN_PATH equals its own path.
        assertEquals(new ControlPathImpl("model.layers[2]"), to.resolve("layers[2]").getProperty(ControlModelRewriter.REWRITTEN_PATH));
    }
}
