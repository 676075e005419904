/*
 * Tests the shared builder for paths of the server's control model. It checks the path strings the
 * builder produces and that it returns the same path instance for the same request. The paths are
 * grown relative to a tree root and then resolved through the tree, by collection size, item index
 * and soft resolution. Asking for a parameter index the builder does not accept throws.
 */
package com.ixvitix.api.paths.shared;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlUtils;
import com.ixvitix.api.model.control.helper.ControlHelper;
import com.ixvitix.api.model.control.impl.ControlAttributeConstraintFactory;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.paths.ControlModelPathBuilder;

import org.junit.jupiter.api.Test;

/** Paths of the server's control model from the shared builder, grown and resolved in a control tree. */
class SharedControlModelPathBuilderTest {

    @Test
    void layerPathsResolveInTree() {
        ControlModelPathBuilder paths = SharedControlModelPathBuilder.getInstance();
        ControlPath intensity = paths.getLayer(2).getComposition().getIntensity();
        ControlPath effectParam = paths.getLayer(0).getEffect(1).getParam(0);
        assertEquals("layers[2].composition.intensity", intensity.getPathString());
        // Parameter index 0 gives the name param1, while effect index 1 stays [1].
        assertEquals("layers[0].effects[1].param1", effectParam.getPathString());
        // Asking again returns the very same path object.
        assertSame(intensity, paths.getLayer(2).getComposition().getIntensity());

        SimpleControlTree model = new SimpleControlTree(ControlModelPathBuilder.MODEL_ROOT_NAME);
        ControlHelper helper = new ControlHelper(model);
        // The path is relative to the root, with no "model." prefix; growing layers[2] creates
        // items 0 to 2, so layers has size 3 below.
        ControlAttribute<Double> grown = helper.growRelativeAttribute(intensity,
                ControlAttributeConstraintFactory.getInstance().createDouble(0.0, 1.0, 1.0), null);
        helper.growRelativeAttribute(effectParam, ControlAttributeConstraintFactory.getInstance().createDouble(0.0), null);
        grown.setValue(0.25);

        assertEquals(0.25, model.resolveAttribute(intensity, Double.class).getValue());
        assertEquals("model.layers[0]", model.resolve(paths.getLayers().indexedPath(0)).getPath().getPathString());
        assertEquals(3, model.resolveCollection(paths.getLayers()).getSize());
        assertEquals(2, ControlUtils.getItemIndex(model.resolveControl(paths.getLayer(2).build())));
        // Item 1 was never grown beyond a placeholder, so soft resolution gives null where a
        // strict resolve would fail.
        assertNull(ControlUtils.softResolve(model, paths.getLayer(1).getComposition().getIntensity()));
        assertThrows(IllegalArgumentException.class, () -> paths.getLayer(0).getEffect(0).getParam(6));
    }
}
