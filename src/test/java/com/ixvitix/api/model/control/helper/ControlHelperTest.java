/*
 * Checks growing a control tree from a path with ControlHelper, where collections are sized to the
 * highest index and items are made lazily. It also covers resolving paths against the root,
 * refusing growth of the wrong kind, and traversal that visits only items already made. The test
 * ends by dumping the tree to a recording logger and purging emptied branches up to the root.
 */
package com.ixvitix.api.model.control.helper;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlAttributeConstraint;
import com.ixvitix.api.model.control.ControlCollection;
import com.ixvitix.api.model.control.ControlModelException;
import com.ixvitix.api.model.control.ControlTreeDumper;
import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.ControlUtils;
import com.ixvitix.api.model.control.impl.ControlAttributeConstraintFactory;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.model.control.path.ControlPathImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;

/** Builds, resolves, traverses, purges and dumps a control tree grown with ControlHelper. */
class ControlHelperTest {

    private static final ControlAttributeConstraint<Double> UNIT =
            ControlAttributeConstraintFactory.getInstance().createDouble(0.0, 1.0, 1.0);

    @Test
    void growResolveTraversePurgeAndDump() {
        SimpleControlTree model = new SimpleControlTree("model");
        ControlHelper helper = new ControlHelper(model);
        // Growing index 2 creates the layers collection with size 3, and also the item and its
        // composition node.
        ControlAttribute<Double> intensity = helper.growAttribute(new ControlPathImpl("model.layers[2].composition.intensity"), UNIT);
        intensity.setValue(0.5);
        ControlCollection layers = model.getCollection("layers");
        assertEquals(3, layers.getSize());
        // Items below the grown index stay unmade until something reaches them.
        assertFalse(layers.isItemInitialized(0));
        assertEquals("model.layers[2].composition.intensity", intensity.getPath().getPathString());

        // by path and by string, both relative to the root; items below the size are made on access
        assertSame(intensity, model.resolveAttribute(new ControlPathImpl("layers[2].composition.intensity"), Double.class));
        assertSame(intensity, model.resolve("layers[2].composition.intensity"));
        assertEquals("model.layers[0]", model.resolveControl("layers[0]").getPath().getPathString());
        // Index 3 lies past the size of 3, so resolve returns null, and going on below it throws
        // instead.
        assertNull(model.resolve("layers[3]"));
        assertThrows(ControlModelException.class, () -> model.resolve("layers[3].composition"));

        // growing again reuses the nodes; a member of another kind is refused
        assertSame(intensity, helper.growAttribute(new ControlPathImpl("model.layers[2].composition.intensity"), UNIT));
        // "intensity" is an attribute, so growing a child with that name is refused.
        assertThrows(ControlModelException.class, () -> helper.growChild(new ControlPathImpl("model.layers[2].composition.intensity")));
        // A path under another root name is rejected.
        assertThrows(IllegalArgumentException.class, () -> helper.growChild(new ControlPathImpl("other.x")));

        List<String> visited = new ArrayList<>();
        ControlUtils.traverse(model, (node, path) -> visited.add(node.getPath().getPathString()));
        // "layers[0]" is listed because resolveControl made it above, while "layers[1]" was never
        // reached and is absent.
        assertEquals(List.of("model", "model.layers", "model.layers[0]", "model.layers[2]",
                "model.layers[2].composition", "model.layers[2].composition.intensity"), visited);

        List<Object[]> logged = new ArrayList<>();
        // A proxy logger records the arguments of each info call and answers true for boolean
        // methods, so level checks pass; other methods return null.
        Logger log = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] {Logger.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("info")) {
                        logged.add(args);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        ControlTreeDumper.dumpToLog(model, log);
        // The dump text is the third argument of the first info call.
        String dump = (String) logged.get(0)[2];
        assertTrue(dump.contains("Collection [layers][model.layers] size 3"), dump);
        assertTrue(dump.contains("Attribute [intensity][model.layers[2].composition.intensity]"), dump);

        // emptied branches go, up through the collection whose items are all empty
        ControlTreeNode composition = intensity.getParent();
        ((Control) composition).removeAttribute("intensity");
        // Removing the attribute empties composition and then layers[2]. layers[0] is empty too,
        // so the collection goes as well, and the purge stops at the root and returns it.
        assertSame(model, ControlUtils.purgeEmptyBranch(composition, true, null));
        // After the purge the root has no child nodes left.
        assertFalse(model.hasChildNodes());
    }
}
