/*
 * Tests path matchers, which decide whether a path fits a filter such as "a.b[*].*", and a
 * traversal that visits only the tree nodes a matcher accepts. Equality, prefix, inclusion,
 * child-of and boolean combinators are each checked on sample paths. Matchers are also shown to be
 * usable as hash-set members and to print in filter syntax.
 */
package com.ixvitix.api.model.control.path.matcher;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.model.control.ControlUtils;
import com.ixvitix.api.model.control.helper.ControlHelper;
import com.ixvitix.api.model.control.impl.ControlAttributeConstraintFactory;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Paths matched against filters such as "a.b[*].*", and matched traversal of a tree. */
class ControlPathMatcherTest {

    private static ControlPath path(String s) {
        return new ControlPathImpl(s);
    }

    @Test
    void filtersMatchPaths() {
        // "[*]" accepts any item index and "*" any single element, and EQUALS needs the same
        // element count.
        EqualsControlPathMatcher equals = new EqualsControlPathMatcher("a.b[*].*");
        assertTrue(equals.matches(path("a.b[3].c")));
        assertFalse(equals.matches(path("a.b.c")));
        assertFalse(equals.matches(path("a.b[3].c.d")));
        // canMatchDescendantOf tells whether some path below the given one could still match:
        // below a.b, yes; below a.x, never.
        assertTrue(equals.canMatchDescendantOf(path("a.b")));
        assertFalse(equals.canMatchDescendantOf(path("a.x")));
        assertTrue(new EqualsControlPathMatcher(path("a.b[2]")).canMatchDescendantOf(path("a.b")));
        // a.b[2] cannot lie below a.b[1], since the indices differ.
        assertFalse(new EqualsControlPathMatcher(path("a.b[2]")).canMatchDescendantOf(path("a.b[1]")));

        assertTrue(new BeginsWithControlPathMatcher("a.*").matches(path("a.b[1].c")));
        // INCLUDES accepts a path that the filter path begins with: "a.b" is a prefix of "a.b.c".
        assertTrue(new IncludesControlPathMatcher("a.b.c").matches(path("a.b")));
        assertTrue(new ChildOfControlPathMatcher(path("a.b[1]")).matches(path("a.b[1].c")));
        // a.b.c is not under a.b[1], since plain b differs from indexed b[1].
        assertFalse(new ChildOfControlPathMatcher(path("a.b[1]")).matches(path("a.b.c")));
        // For any path, "not X or X" holds and "not X and X" fails, shown here with "x".
        assertTrue(new OrControlPathMatcher(new NotControlPathMatcher(equals), equals).matches(path("x")));
        assertFalse(new AndControlPathMatcher(new NotControlPathMatcher(equals), equals).matches(path("x")));

        // interests sit in hash sets and print in filter syntax
        Set<ControlPathMatcher> interests = new HashSet<>(List.of(equals, new EqualsControlPathMatcher("a.b[*].*")));
        // Two matchers built from the same string are equal, with equal hash codes, so the set
        // keeps one.
        assertEquals(1, interests.size());
        assertEquals("EQUALS(a.b[*].*)", equals.toString());
        // A matcher built from element matchers prints like one parsed from the string "a.b[1]".
        assertEquals("BEGINS(a.b[1])", new BeginsWithControlPathMatcher(new EqualsControlPathElementMatcher(path("a.b[1]").getPathElement(0)),
                new EqualsControlPathElementMatcher(path("a.b[1]").getPathElement(1))).toString());
    }

    @Test
    void matchedTraverseReachesCollectionItems() {
        SimpleControlTree model = new SimpleControlTree("model");
        ControlHelper helper = new ControlHelper(model);
        for (String p : List.of("model.layers[0].composition.intensity", "model.layers[1].composition.scale",
                "model.monitor.intensity")) {
            helper.growAttribute(path(p), ControlAttributeConstraintFactory.getInstance().createDouble(1.0));
        }
        List<String> found = new ArrayList<>();
        // Only nodes the matcher accepts reach the callback, which also receives the node's
        // ancestors; monitor.intensity fails at the layers[*] element.
        ControlUtils.matchedTraverse(model, new EqualsControlPathMatcher("model.layers[*].composition.*"),
                (node, ancestors) -> found.add(node.getPath().getPathString()));
        // Items are visited in index order, 0 before 1.
        assertEquals(List.of("model.layers[0].composition.intensity", "model.layers[1].composition.scale"), found);

        found.clear();
        // Only monitor.intensity has intensity as its third element; in the layer paths the third
        // element is composition.
        ControlUtils.matchedTraverse(model, new BeginsWithControlPathMatcher("model.*.intensity"),
                (node, ancestors) -> found.add(node.getPath().getPathString()));
        assertEquals(List.of("model.monitor.intensity"), found);
    }
}
