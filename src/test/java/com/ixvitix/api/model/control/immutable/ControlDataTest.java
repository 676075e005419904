/*
 * Checks that immutable data snapshots of an attribute, a collection and a whole control keep the
 * state they had when taken, even after the live tree changes, and that they survive Java
 * serialization. The test builds a small tree, takes all three snapshots, and then changes the
 * tree. It then checks the old values, the read-only property map, and the paths and constraints
 * read back from a byte stream.
 */
package com.ixvitix.api.model.control.immutable;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlTreeNodeType;
import com.ixvitix.api.model.control.helper.ControlHelper;
import com.ixvitix.api.model.control.impl.ControlAttributeConstraintFactory;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.model.control.path.ControlPathImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

/** Immutable, serializable snapshots of controls, attributes and collections. */
class ControlDataTest {

    @Test
    void snapshotsStayAsTaken() throws Exception {
        SimpleControlTree model = new SimpleControlTree("model");
        // growAttribute creates every missing node along the path, so the layers collection gets
        // items 0 and 1 on the way to layers[1].position.
        ControlAttribute<Double> position = new ControlHelper(model).growAttribute(new ControlPathImpl("model.layers[1].position"),
                ControlAttributeConstraintFactory.getInstance().createDouble(2, 0.0));
        position.setValues(new Double[] {1.0, 2.0});
        model.setProperty("origin", new ControlPathImpl("server.model"));
        model.setDescription("stage");

        ControlAttributeData<Double> attributeData = ControlAttributeData.createDataOf(position);
        ControlCollectionData collectionData = ControlCollectionData.createDataOf(model.getCollection("layers"));
        ControlData controlData = ControlData.createDataOf(model);
        // Each of these changes comes after the snapshots (new values, a collection grown to five
        // items, a property cleared), and the assertions below expect none of them to show.
        position.setValues(new Double[] {3.0, 4.0});
        model.getCollection("layers").ensureSize(5);
        model.setProperty("origin", null);

        assertArrayEquals(new Double[] {1.0, 2.0}, attributeData.getValues());
        // The snapshot holds two values, so the single-value getter refuses to pick one.
        assertThrows(IllegalStateException.class, attributeData::getValue);
        // Two items, from growing layers[1]; the later ensureSize(5) on the live collection does
        // not reach the snapshot.
        assertEquals(2, collectionData.getSize());
        assertEquals(ControlTreeNodeType.COLLECTION, collectionData.getType());
        assertEquals("stage", controlData.getDescription());
        assertThrows(UnsupportedOperationException.class, () -> controlData.getProperties().clear());
        // A snapshot built from attributeData with the single value 7.0, so getValue works here
        // where it threw above.
        assertEquals(7.0, ControlAttributeData.createDataSimilarTo(attributeData, new Double[] {7.0}).getValue());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(controlData);
            out.writeObject(attributeData);
        }
        // Objects must be read back in the order they were written: the control first, then the
        // attribute.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        ControlData readControl = (ControlData) in.readObject();
        ControlAttributeData<?> readAttribute = (ControlAttributeData<?>) in.readObject();
        // The property still holds the path set before it was cleared on the live tree, and
        // survives the round trip.
        assertEquals(new ControlPathImpl("server.model"), readControl.getProperties().get("origin"));
        assertEquals(new ControlPathImpl("model.layers[1].position"), readAttribute.getPath());
        assertEquals(attributeData.getConstraint(), readAttribute.getConstraint());
    }
}
