package com.ixvitix.api.model.control;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.IndexedControlPathElement;
import com.ixvitix.api.model.control.path.matcher.AdvancedControlPathMatcher;
import com.ixvitix.api.model.control.path.matcher.ControlPathMatcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A set of utility functions for the control model.
 */
public final class ControlUtils {

    private static final Logger log = LoggerFactory.getLogger(ControlUtils.class);

    private ControlUtils() {
        // Utility constructor
    }

    public static boolean isValidControlTreeNodeName(String name) {
        return true;
    }

    /**
     * Initiate a walk at the provided branch and keep walking upwards till a node with no parent exists. At that
     * moment, the node is considered root and is also returned as a result.
     *
     * @param branch The branch where the walk starts.
     * @return Root node (the first node with no parent reached during the walk).
     */
    public static ControlTreeNode findRoot(ControlTreeNode branch) {
        ControlTreeNode node = branch;
        ControlTreeNode parent = node.getParent();
        while (parent != null) {
            node = parent;
            parent = node.getParent();
        }
        return node;
    }

    public static void purgeEmptyBranch(Control leaf) {
        purgeEmptyBranch(leaf, false);
    }

    public static void purgeEmptyBranch(Control leaf, boolean withCollections) {
        purgeEmptyBranch(leaf, withCollections, null);
    }

    /**
     * Remove a control that is empty and may recursively remove its parent controls as long as they themselves do not
     * contain any items.
     *
     * @param leaf              Control to remove.
     * @param withCollections   If true, empty collections (with no items) and empty items (of such collections) will
     *                          trigger purge. If false, purges are only allowed if no collections are involved.
     * @param deletedNodeProcessor A processor that can cancel the removals.
     * @return The leaf if it was not removed, otherwise the nearest ancestor that was not removed.
     */
    public static ControlTreeNode purgeEmptyBranch(ControlTreeNode leaf, boolean withCollections,
            ControlTreeNodeProcessor deletedNodeProcessor) {
        // Ownership runs up through getParent(), so a parentless node cannot be detached and is
        // returned untouched. The switch below still rejects attribute leaves, and collection
        // leaves when withCollections is false, only when a parent exists.
        ControlTreeNode parentNode = leaf.getParent();
        // Missing parents make it impossible to delete leaf.
        if (parentNode == null) {
            return leaf;
        }
        // Determine if leaf is empty.
        final boolean empty;
        switch (leaf.getNodeType()) {
            case CONTROL:
                empty = ((Control) leaf).isEmpty();
                break;
            case COLLECTION:
                if (withCollections) {
                    // A collection counts as empty when none of its items are non-empty. A
                    // collection that still holds empty items can therefore be purged.
                    empty = !((ControlCollection) leaf).hasNonEmptyItems();
                } else {
                    throw new IllegalArgumentException("Passing a collection leaf " +
                            "and withCollections == false makes no sense");
                }
                break;
            case ATTRIBUTE:
                throw new IllegalArgumentException("Passing an attribute leaf makes no sense");
            default:
                throw new UnsupportedOperationException("Unsupported type");
        }
        // Only an empty leaf may be removed.
        if (!empty) {
            return leaf;
        }
        // The processor gets the candidate node and an empty path list. Returning false stops the
        // whole upward purge at this node.
        if (deletedNodeProcessor != null) {
            boolean remove =
                    deletedNodeProcessor.process(leaf, Collections.<ControlTreeNode>emptyList());
            if (!remove) {
                return leaf;
            }
        }
        // A control parent can drop the leaf directly; a collection parent cannot drop its item,
        // so the purge is attempted on the collection itself.
        if (parentNode instanceof Control) {
            if (leaf instanceof Control) {
                ((Control) parentNode).removeChild(leaf.getName());
            } else {
                ((Control) parentNode).removeCollection(leaf.getName());
            }
            return purgeEmptyBranch(parentNode, withCollections, deletedNodeProcessor);
        }
        // An item of a collection is not removed here. The purge is retried on the collection
        // itself, which is removed only if all of its items are empty. This branch needs
        // withCollections; without it a collection parent falls through to the
        // IllegalStateException.
        if (withCollections && parentNode instanceof ControlCollection) {
            return purgeEmptyBranch(parentNode, true, deletedNodeProcessor);
        }
        throw new IllegalStateException("Parent cannot be a " + parentNode);
    }

    /**
     * Look up all attributes in subtree of `destination` and copy values from matching attributes from `source`
     * (if any exist). If no matching attribute exists in `source`, then the attribute of `destination` is left
     * unchanged.
     * <p/>
     * Only modifiable attributes are copied from `source`. Read-only attributes are left unchanged.
     *
     * @param source Source of the values.
     * @param destination Destination of the values.
     */
    public static void copyAttributeValues(final Control source, Control destination) {
        // Attribute paths under destination are made relative to this root so they can be resolved
        // against source, whose own path may differ.
        final ControlPath rootPath = destination.getPath();
        ControlUtils.traverse(destination, new ControlTreeNodeProcessor() {

            @Override
            public boolean process(ControlTreeNode node, List<ControlTreeNode> path) {
                if (node.getNodeType() == ControlTreeNodeType.ATTRIBUTE) {
                    @SuppressWarnings("unchecked")
                    ControlAttribute<Serializable> destinationAttribute = (ControlAttribute<Serializable>) node;
                    // Read-only destination attributes are neither overwritten nor reported as
                    // missing.
                    if (!destinationAttribute.getConstraint().isReadOnly()) {
                        ControlPath relativePath = node.getPath().getSubpath(rootPath.getLength());
                        ControlAttribute<?> sourceAttribute = source.resolveAttribute(relativePath);
                        if (sourceAttribute != null) {
                            destinationAttribute.copyValuesFrom(sourceAttribute);
                        } else {
                            log.warn("Attribute [{}] exists in destination but is missing from source", relativePath);
                        }
                    }
                }
                // Always descend, so that attributes at every depth are visited.
                return true;
            }
        });
    }

    /**
     * Traverse Control, including the starting node.
     *
     * @param start Where to start the traversal.
     * @param processor Processor.
     */
    public static void traverse(ControlTreeNode start, ControlTreeNodeProcessor processor) {
        traverse(start, processor, true);
    }

    /**
     * Traverse Control, optionally including the starting node.
     *
     * @param start              Where to start the traversal.
     * @param processor          Processor.
     * @param processStartingNode If true, the starting node itself will also be processed. The processor will
     *                           be called with an EMPTY path since no path to the node can exist in the
     *                           traversal.
     * @see #traverse(com.ixvitix.api.model.control.ControlTreeNode, ControlTreeNodeProcessor)
     */
    public static void traverse(ControlTreeNode start, ControlTreeNodeProcessor processor,
            boolean processStartingNode) {
        // Iterators of the branches to return to when walking back up
        Stack<Iterator<ControlTreeNode>> itStack = new Stack<Iterator<ControlTreeNode>>();
        // Same deal as itStack only now its just the path to the iterator (of itStack).
        Stack<ControlTreeNode> pathStack = new Stack<ControlTreeNode>();
        // The processor sees a read-only live view of the ancestor stack. Its contents change as
        // the walk continues, so a processor that keeps the path must copy it. The starting node
        // is never part of the path, so its direct children receive an empty list.
        List<ControlTreeNode> pathStackView = Collections.unmodifiableList(pathStack);
        // Returning false for the starting node ends the traversal at once. When
        // processStartingNode is false, the start is skipped but all its descendants are still
        // visited.
        if (processStartingNode) {
            boolean processChildren = processor.process(start, pathStackView);
            if (!processChildren) {
                // Skip the children but since we are even skipping those, let's stop before we do anything.
                return;
            }
        }
        // Take the current branch of iterators
        Iterator<ControlTreeNode> currentIt = start.childNodeIterator();
        // Keep going while the current branch has more nodes or we can still walk back up
        while (currentIt.hasNext() || !itStack.isEmpty()) {
            if (!currentIt.hasNext()) {
                // The control tree must not be modified during a traversal.

                // If no more, then walk back up.
                currentIt = itStack.pop();
                // Every pushed iterator has a matching entry in the pathStack.
                pathStack.pop();
            } else {
                // If we have more, step to that direction
                ControlTreeNode current = currentIt.next();
                // Supply the path of ancestors to the processor
                boolean processChildren = processor.process(current, pathStackView);
                // Returning false skips only this node's descendants; its siblings are still
                // visited.
                if (!processChildren) {
                    // We were skipping the branch for whatever reason.
                    continue;
                }
                Iterator<ControlTreeNode> childIt = current.childNodeIterator();
                // Remember how we got here in case we have to walk back up
                if (childIt.hasNext()) {
                    itStack.push(currentIt);
                    pathStack.push(current);
                    currentIt = childIt;
                }
            }
        }
    }

    public static void matchedTraverse(ControlTreeNode start, final ControlPathMatcher matcher,
            final ControlTreeNodeProcessor matchProcessor) {
        // Advanced matchers get the pruning walk; any other matcher falls through to the
        // exhaustive walk below.
        if (matcher instanceof AdvancedControlPathMatcher) {
            advancedMatchedTraverse(start, (AdvancedControlPathMatcher) matcher, matchProcessor);
            return;
        }
        ControlTreeNodeProcessor processor = new ControlTreeNodeProcessor() {

            @Override
            public boolean process(ControlTreeNode node, List<ControlTreeNode> path) {
                ControlPath nodePath = node.getPath();
                // With a plain matcher, non-matching nodes never prune, so the whole subtree is
                // visited. For a match, the match processor's return value decides whether that
                // node's children are visited.
                if (matcher.matches(nodePath)) {
                    // If this is actually a match
                    return matchProcessor.process(node, path);
                } else {
                    // Not a match
                    return true;
                }
            }
        };
        traverse(start, processor, true);
    }

    public static void advancedMatchedTraverse(ControlTreeNode start, final AdvancedControlPathMatcher matcher,
            final ControlTreeNodeProcessor matchProcessor) {
        ControlTreeNodeProcessor processor = new ControlTreeNodeProcessor() {

            @Override
            public boolean process(ControlTreeNode node, List<ControlTreeNode> path) {
                ControlPath nodePath = node.getPath();
                if (matcher.matches(nodePath)) {
                    // If this is actually a match
                    return matchProcessor.process(node, path);
                } else {
                    // Process if we might have more matches in our children
                    return matcher.canMatchDescendantOf(nodePath);
                }
            }
        };
        traverse(start, processor, true);
    }

    /**
     * Detects if a node exists in a control hierarchy.
     *
     * @param control The root control to start detection from.
     * @param path Path the detection should attempt to resolve.
     * @return True if node in path exists, false otherwise.
     */
    public static boolean hasPath(Control control, ControlPath path) {
        // A null control or a ControlModelException both give false; the exception is only logged
        // at trace level.
        if (control != null) {
            try {
                ControlTreeNode node = control.resolve(path);
                return node != null;
            } catch (ControlModelException ex) {
                log.trace("Failed to resolve path", ex);
            }
        }
        return false;
    }

    /**
     * Like hasPath, but returns the resolved node. A null control, an unresolved path or a
     * ControlModelException all give null.
     */
    public static ControlTreeNode softResolve(Control control, ControlPath path) {
        if (control != null) {
            try {
                ControlTreeNode node = control.resolve(path);
                return node;
            } catch (ControlModelException ex) {
                log.trace("Failed to resolve path", ex);
            }
        }
        return null;
    }

    public static ControlAttribute<?> softResolveAttribute(Control control, ControlPath path) {
        ControlTreeNode node = softResolve(control, path);
        // instanceof is also false for null, so this one check covers both a failed resolve and a
        // non-attribute node.
        if (!(node instanceof ControlAttribute<?>)) {
            // Failed to resolve or resolved to a non-attribute
            return null;
        }
        return (ControlAttribute<?>) node;
    }

    public static <X extends Serializable> ControlAttribute<X> softResolveAttribute(Control control,
            ControlPath path, Class<X> valueClass) {
        ControlAttribute<?> attribute = softResolveAttribute(control, path);
        if (attribute == null) {
            // Failed to resolve non-null attribute.
            return null;
        }
        // This requires the exact value class. An attribute whose value class is a subclass or
        // superclass of valueClass is rejected.
        if (!valueClass.equals(attribute.getValueClass())) {
            // This is the wrong class. This attribute is not the one you are looking for, move along.
            return null;
        }
        return attribute.asOfClass(valueClass);
    }

    /**
     * Remove node from parent.
     *
     * @param node Node to remove.
     * @return The parent after removal, the cleared node itself if its parent is a collection, or null if it has
     * no parent.
     */
    public static ControlTreeNode removeFromParent(ControlTreeNode node) {
        ControlTreeNode parent = node.getParent();
        // If there's no way to access the node, let's not bother.
        if (parent == null) {
            return null;
        }
        // For attributes and collections the cast requires the parent to be a Control.
        if (node instanceof ControlAttribute) {
            ((Control) parent).removeAttribute(node.getName());
            return parent;
        }
        if (node instanceof ControlCollection) {
            ((Control) parent).removeCollection(node.getName());
            return parent;
        }
        if (node instanceof Control) {
            if (parent instanceof Control) {
                ((Control) parent).removeChild(node.getName());
                return parent;
            }
            // An item of a collection is not detached. Its contents are cleared instead and the
            // item itself is returned, so the collection keeps its size.
            if (parent instanceof ControlCollection) {
                ((Control) node).clear();
                return node;
            }
            throw new UnsupportedOperationException("Can't remove control from parent of " +
                    "class [" + parent.getClass().getName() + "]");
        }
        throw new UnsupportedOperationException("Can't remove node of " +
                "class [" + node.getClass().getName() + "]");
    }

    /**
     * Get the index of a control inside its parent collection. The last element of control path should be an index
     * element.
     *
     * @param control Control to check.
     * @return Item index.
     * @throws IllegalArgumentException If control has no path yet OR its last element is not an indexed element.
     */
    public static int getItemIndex(@SuppressWarnings("ValueParameterOfConcreteClass") Control control) {
        // The index is taken from the control's own path, not looked up in the parent collection.
        ControlPathElement last = control.getPath().getLastPathElement();
        if (last == null) {
            throw new IllegalArgumentException("Control [" + control + "] has no path");
        }
        if (!(last instanceof IndexedControlPathElement)) {
            throw new IllegalArgumentException("Control path [" + control.getPath() + "] is not an item path");
        }
        return ((IndexedControlPathElement) last).getIndex();
    }

    /**
     * Get indices in the collection for a list of controls of a presumably same collection.
     *
     * @param controls The controls
     * @return The indices in the order of the given controls.
     * @throws IllegalArgumentException If control has no path yet OR its last element is not an indexed element.
     * @see #getItemIndex(com.ixvitix.api.model.control.Control)
     */
    public static List<Integer> getItemIndices(Collection<? extends Control> controls) {
        // Fails on the first control that is not a collection item; no partial list is returned.
        List<Integer> indices = new ArrayList<Integer>(controls.size());
        for (Control control : controls) {
            indices.add(getItemIndex(control));
        }
        return indices;
    }

    /**
     * Get the maximal part of a path that can be resolved. For example, assume control has subcontrol "sub1"
     * which, in turn, has has attribute "att1". If the provided path is
     * Control → Sub-control "sub1" → Sub-control "sub2", we would return "sub1". If we provided a full path
     * (Control → Sub-control "sub1" → Attribute "att1"), then in that case we would return the attribute
     * which is the full path we provided as input (but is also the deepest existing node).
     *
     * @param root Control to resolve path to.
     * @param path Path we should attempt to resolve.
     * @return The deepest existing node. Null if the path is empty.
     */
    public static ControlTreeNode getDeepestExistingNode(Control root, ControlPath path) {
        int testedDepth = 0; // Number of path fragments tested so far.
        int pathLength = path.getLength();
        ControlTreeNode result = null;
        Control node = root;
        // The loop resolves at most pathLength elements, one per step, each relative to the
        // last control found. An empty path skips the loop and gives null.
        while ((result == null) && (testedDepth < pathLength)) {
            // We have to test at least some of the path.
            // Single-element subpath at the current depth
            ControlPath testedPathFragment = path.getSubpath(testedDepth, testedDepth + 1);
            testedDepth++;
            ControlTreeNode resolvedNode = node.resolve(testedPathFragment);
            if (resolvedNode == null) {
                // No such node. This is the maximal depth.
                result = node;
            } else if (testedDepth == pathLength) {
                // There was such a node at the last element of path. That's the full path, which is also the deepest.
                result = resolvedNode;
            } else {
                // There was such a node but not the deepest.
                if (resolvedNode instanceof Control) {
                    // If deeper nodes exist, they can only exist within a control.
                    node = (Control) resolvedNode;
                } else {
                    // Resolved node to something that was NOT a Control. We can go no deeper with resolving.
                    result = node;
                }
            }
        }
        return result;
    }

    /**
     * Get the maximal part of a path that can be resolved, but without resolving attributes in the last element
     * of the path. For example, assume control has subcontrol "sub1" which, in turn, has attributeCollection "att1".
     * If the provided path is Control → Sub-control "sub1" → Sub-control "sub2", we would return "sub1" (same as
     * {@link #getDeepestExistingNode(com.ixvitix.api.model.control.Control, com.ixvitix.api.model.control.path.ControlPath)})
     * As opposed, if we provided a full path (Control → Sub-control "sub1" → Attribute "att1"), then in that case
     * we would return Sub-control "sub1" but not att1 since att1 exists there and that's our full path.
     *
     * @param root Control to resolve path to.
     * @param path Path we should attempt to resolve.
     * @return The deepest existing control. Null if the path has fewer than two elements.
     */
    public static Control getDeepestExistingControl(Control root, ControlPath path) {
        int testedDepth = 0; // Number of path fragments tested so far.
        int pathLength = path.getLength();
        Control result = null;
        Control node = root;
        // The walk is the same as in getDeepestExistingNode but stops before the last element. The
        // result is always a Control: a non-control node found at any step falls back to the
        // control that contains it.
        while ((result == null) && (testedDepth < pathLength - 1)) {
            // We have to test at least some of the path.
            // Single-element subpath at the current depth
            ControlPath testedPathFragment = path.getSubpath(testedDepth, testedDepth + 1);
            testedDepth++;
            ControlTreeNode resolvedNode = node.resolve(testedPathFragment);
            if (resolvedNode == null) {
                // No such node. This is the maximal depth.
                result = node;
            } else if (testedDepth == (pathLength - 1)) {
                // There was such a node at the last element of path. That's the full path, which is also the
                // deepest AS LONG as the node is part of the path end.
                result = (resolvedNode instanceof Control) ? (Control) resolvedNode : node;
            } else {
                // There was such a node but not the deepest.
                if (resolvedNode instanceof Control) {
                    // If deeper nodes exist, they can only exist within a control.
                    node = (Control) resolvedNode;
                } else {
                    // Resolved node wasn't a control so we will just assume previous was the deepest found Control
                    result = node;
                }
            }
        }
        return result;
    }

    public static boolean anyMatches(Collection<? extends ControlPath> paths, ControlPathMatcher matcher) {
        for (ControlPath path : paths) {
            if (matcher.matches(path)) {
                return true;
            }
        }
        return false;
    }
}
