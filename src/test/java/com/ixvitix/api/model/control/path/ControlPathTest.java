/*
 * Pins down the path rules the control model relies on. It covers parsing dotted strings with
 * indexed elements and building the same path from elements. It also covers prefix and sub-path
 * operations, their bounds, sort order and Java serialization with equal hash codes.
 */
package com.ixvitix.api.model.control.path;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The path rules the control model rests on: parsing, order, prefixes, sub-paths and serialization. */
class ControlPathTest {

    @Test
    void parseBuildAndCompare() throws Exception {
        ControlPath path = new ControlPathImpl("layers[2].composition.intensity");
        assertEquals(new IndexedControlPathElementImpl("layers", 2), path.getFirstPathElement());
        // A null parent gives a one-element path, and append adds one more, so this builds
        // "layers[2].composition.intensity" element by element.
        assertEquals(path, new ControlPathImpl(new ControlPathImpl((ControlPath) null, new IndexedControlPathElementImpl("layers", 2)),
                new ControlPathElementImpl("composition")).append(new ControlPathElementImpl("intensity")));
        // An indexed element never equals a plain element with the same name.
        assertNotEquals(new ControlPathImpl("a"), new ControlPathImpl("a[0]"));
        assertEquals("synthetic.layers[2].composition.intensity",
                path.appendTo(new ControlPathElementImpl("synthetic")).getPathString());
        // getSubpath(1) drops the first element, undoing appendTo.
        assertEquals(path, path.appendTo(new ControlPathElementImpl("synthetic")).getSubpath(1));
        // The end index is exclusive: elements 1 up to 2 of [layers[2], composition, intensity]
        // give just "composition".
        assertEquals("composition", path.getSubpath(1, 2).getPathString());
        // The path has three elements, so starting at 3 gives an empty path, while an end of 4 is
        // past the length and throws.
        assertTrue(path.getSubpath(3).isEmpty());
        assertThrows(IndexOutOfBoundsException.class, () -> path.getSubpath(2, 4));
        assertNull(ControlPath.EMPTY.getLastPathElement());
        assertEquals("", ControlPath.EMPTY.getPathString());
        assertEquals("a[4]", new ControlPathImpl("a").indexedPath(4).getPathString());
        assertTrue(path.beginsWith(path.getSubpath(0, 2)));
        assertTrue(path.beginsWith(ControlPath.EMPTY));
        // Prefixes compare indices too: plain "layers" is not a prefix of "layers[2]".
        assertFalse(path.beginsWith(new ControlPathImpl("layers.composition")));
        assertThrows(IllegalArgumentException.class, () -> new ControlPathImpl("a..b"));

        // parents sort before their children, items by number
        List<ControlPath> paths = new ArrayList<>();
        for (String s : new String[] {"a.b.c", "a.b[10]", "a", "a.b[2].x", "a.b", "a.b[2]"}) {
            paths.add(new ControlPathImpl(s));
        }
        // Sorted, a parent comes before its children, named children before indexed items, and
        // items follow numeric order, so b[2] comes before b[10] (unlike string order).
        Collections.sort(paths);
        assertEquals("[a, a.b, a.b.c, a.b[2], a.b[2].x, a.b[10]]", paths.toString());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(path);
        }
        Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(path, read);
        // Equal hash codes after deserialization let paths read back serve as hash-map keys.
        assertEquals(path.hashCode(), read.hashCode());
    }
}
