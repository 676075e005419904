/*
 * Delivers change notifications for one tree node to its registered listeners, then repeats each
 * notification on the parent broker, so an event climbs the whole broker chain. Each fire method
 * builds at most one event object, hands it to every listener of the right kind whose path
 * interests accept the path, and then calls the parent. Between startBulkChange and
 * finishBulkChange, fire calls only set flags. Finishing turns those flags into at most one tree
 * change and one value change on the owner's own path. Both listener kinds share one map keyed by
 * listener, and each entry holds its own interest set.
 */
package com.ixvitix.api.model.control.event;

import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.matcher.ControlPathMatcher;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultControlEventBroker
        implements ControlEventBroker {

    private final ControlTreeNode owner;
    /**
     * Null for a root broker; a fire call stops climbing at the first broker that has no parent.
     */
    private ControlEventBroker parentBroker;
    /**
     * True from startBulkChange until the next finishBulkChange; while it is set, fire calls
     * neither notify listeners here nor reach the parent.
     */
    private boolean inBulkChange;
    /**
     * These two flags record whether any value or structure event was held back during the current
     * bulk change; only a fresh startBulkChange resets them.
     */
    private boolean valueEventInBulkChange;
    private boolean structureEventInBulkChange;
    /**
     * Stays null until the first registration, so every reader checks for null; holds one entry
     * per listener, whichever add method registered it.
     */
    private Map<ControlEventListener, ListenerContext> listenerMap;

    public DefaultControlEventBroker(ControlTreeNode owner) {
        this(owner, null);
    }

    protected DefaultControlEventBroker(ControlTreeNode owner, ControlEventBroker parentBroker) {
        // Rejected early because finishBulkChange reads the owner's path.
        if (owner == null) {
            throw new IllegalArgumentException("Null owner");
        }
        this.owner = owner;
        this.parentBroker = parentBroker;
    }

    @Override
    public ControlTreeNode getOwner() {
        return owner;
    }

    @Override
    public ControlEventBroker getParentBroker() {
        return parentBroker;
    }

    @Override
    public void setParentBroker(ControlEventBroker parentBroker) {
        this.parentBroker = parentBroker;
    }

    @Override
    public DefaultControlEventBroker createChildBroker(ControlTreeNode owner) {
        // The child starts with this broker as its parent, so its events also reach the listeners
        // registered here.
        return new DefaultControlEventBroker(owner, this);
    }

    @Override
    public void fireAttributeValueChanged(ControlTreeNode source, ControlPath path) {
        // During a bulk change the event is only recorded; it is neither delivered here nor passed
        // upward until finishBulkChange.
        if (inBulkChange) {
            valueEventInBulkChange = true;
        } else {
            // Built on the first interested listener and shared by all of them, so nothing is
            // created when nobody listens; the parent builds its own.
            AttributeValueEvent ev = null;
            if (listenerMap != null) {
                for (ListenerContext context : listenerMap.values()) {
                    // Listeners of both kinds sit in the same map, so the instanceof check picks
                    // out the ones that can take value events.
                    if (context.listener instanceof AttributeValueListener && context.isInterestedIn(path)) {
                        if (ev == null) {
                            ev = new AttributeValueEvent(source, path);
                        }
                        ((AttributeValueListener) context.listener).valueChanged(ev);
                    }
                }
            }
            // The parent gets the original source and path rather than its own owner, so listeners
            // higher up see where the change happened.
            if (parentBroker != null) {
                parentBroker.fireAttributeValueChanged(source, path);
            }
        }
    }

    /**
     * Same flow as fireAttributeValueChanged, but all four structure events share one flag, so any
     * mix of them in a bulk change collapses into a single tree change.
     */
    @Override
    public void fireNodeChanged(ControlTreeNode source, ControlPath path) {
        if (inBulkChange) {
            structureEventInBulkChange = true;
        } else {
            StructureChangeEvent ev = null;
            if (listenerMap != null) {
                for (ListenerContext context : listenerMap.values()) {
                    if (context.listener instanceof StructureChangeListener && context.isInterestedIn(path)) {
                        if (ev == null) {
                            ev = new StructureChangeEvent(source, path);
                        }
                        ((StructureChangeListener) context.listener).nodeChanged(ev);
                    }
                }
            }
            if (parentBroker != null) {
                parentBroker.fireNodeChanged(source, path);
            }
        }
    }

    @Override
    public void fireNodeAdded(ControlTreeNode source, ControlPath path) {
        if (inBulkChange) {
            structureEventInBulkChange = true;
        } else {
            StructureChangeEvent ev = null;
            if (listenerMap != null) {
                for (ListenerContext context : listenerMap.values()) {
                    if (context.listener instanceof StructureChangeListener && context.isInterestedIn(path)) {
                        if (ev == null) {
                            ev = new StructureChangeEvent(source, path);
                        }
                        ((StructureChangeListener) context.listener).nodeAdded(ev);
                    }
                }
            }
            if (parentBroker != null) {
                parentBroker.fireNodeAdded(source, path);
            }
        }
    }

    @Override
    public void fireNodeRemoved(ControlTreeNode source, ControlPath path) {
        if (inBulkChange) {
            structureEventInBulkChange = true;
        } else {
            StructureChangeEvent ev = null;
            if (listenerMap != null) {
                for (ListenerContext context : listenerMap.values()) {
                    if (context.listener instanceof StructureChangeListener && context.isInterestedIn(path)) {
                        if (ev == null) {
                            ev = new StructureChangeEvent(source, path);
                        }
                        ((StructureChangeListener) context.listener).nodeRemoved(ev);
                    }
                }
            }
            if (parentBroker != null) {
                parentBroker.fireNodeRemoved(source, path);
            }
        }
    }

    /**
     * Also the event that finishBulkChange uses to report collapsed structure changes.
     */
    @Override
    public void fireTreeChanged(ControlTreeNode source, ControlPath path) {
        if (inBulkChange) {
            structureEventInBulkChange = true;
        } else {
            StructureChangeEvent ev = null;
            if (listenerMap != null) {
                for (ListenerContext context : listenerMap.values()) {
                    if (context.listener instanceof StructureChangeListener && context.isInterestedIn(path)) {
                        if (ev == null) {
                            ev = new StructureChangeEvent(source, path);
                        }
                        ((StructureChangeListener) context.listener).treeChanged(ev);
                    }
                }
            }
            if (parentBroker != null) {
                parentBroker.fireTreeChanged(source, path);
            }
        }
    }

    @Override
    public boolean startBulkChange() {
        // The flags are cleared only when a new bulk change begins, so a nested call keeps
        // whatever was already recorded.
        if (!inBulkChange) {
            valueEventInBulkChange = false;
            structureEventInBulkChange = false;
        }
        boolean oldValue = inBulkChange;
        inBulkChange = true;
        // Example: the first call returns true, and a second call before finishing returns false.
        return !oldValue;
    }

    @Override
    public void finishBulkChange(boolean fireEvent) {
        finishBulkChange(fireEvent, false, false);
    }

    @Override
    public void finishBulkChange(boolean fireEvent, boolean forceValueEvent, boolean forceStructureEvent) {
        // There is no nesting count: the first finish after any number of starts ends bulk mode,
        // and a finish outside bulk mode does nothing, even with the force flags set.
        if (inBulkChange) {
            // Cleared before firing so that the fire calls below dispatch instead of being
            // recorded again.
            inBulkChange = false;
            // With fireEvent false the recorded changes are dropped; the flags stay set until the
            // next startBulkChange resets them.
            if (fireEvent) {
                // Example: start, then fireNodeAdded and fireNodeRemoved, then finish(true) yields
                // one treeChanged at the owner's path and no value event. The structure event
                // always goes out before the value event.
                if (structureEventInBulkChange || forceStructureEvent) {
                    fireTreeChanged(owner, owner.getPath());
                }
                if (valueEventInBulkChange || forceValueEvent) {
                    fireAttributeValueChanged(owner, owner.getPath());
                }
            }
        }
    }

    @Override
    public ControlEventListenerContext addAttributeValueListener(AttributeValueListener listener) {
        // Registering the same listener again returns its existing context with its interests
        // unchanged.
        if (listenerMap == null) {
            listenerMap = new ConcurrentHashMap<>();
        }
        ListenerContext context = listenerMap.get(listener);
        if (context == null) {
            context = new ListenerContext(listener);
            listenerMap.put(listener, context);
        }
        return context;
    }

    @Override
    public ControlEventListenerContext addAttributeValueListener(AttributeValueListener listener,
            ControlPathMatcher interest) {
        // Adding an interest narrows delivery: a listener with no interests hears every path,
        // while one with interests hears only paths that some matcher accepts.
        ControlEventListenerContext context = addAttributeValueListener(listener);
        context.addInterest(interest);
        return context;
    }

    @Override
    public void removeAttributeValueListener(AttributeValueListener listener) {
        if (listenerMap != null) {
            // Removes the whole shared entry, so a listener that implements both interfaces also
            // stops getting structure events.
            listenerMap.remove(listener);
        }
    }

    @Override
    public ControlEventListenerContext addStructureChangeListener(StructureChangeListener listener) {
        if (listenerMap == null) {
            listenerMap = new ConcurrentHashMap<>();
        }
        ListenerContext context = listenerMap.get(listener);
        if (context == null) {
            context = new ListenerContext(listener);
            listenerMap.put(listener, context);
        }
        return context;
    }

    @Override
    public ControlEventListenerContext addStructureChangeListener(StructureChangeListener listener,
            ControlPathMatcher interest) {
        // Same as the value variant: an existing registration is reused and the interest is added
        // to it.
        ControlEventListenerContext context = addStructureChangeListener(listener);
        context.addInterest(interest);
        return context;
    }

    @Override
    public void removeStructureChangeListener(StructureChangeListener listener) {
        if (listenerMap != null) {
            // Removes the shared entry no matter which add method registered the listener.
            listenerMap.remove(listener);
        }
    }

    /**
     * Registration record tying a listener to this broker and to the path matchers that filter
     * what it receives.
     */
    private final class ListenerContext
            implements ControlEventListenerContext {

        private final ControlEventListener listener;
        /**
         * Empty means no filter; getInterests returns this very set, so changes made through it
         * alter filtering.
         */
        private final Set<ControlPathMatcher> interests = new HashSet<>();

        private ListenerContext(ControlEventListener listener) {
            this.listener = listener;
        }

        @Override
        public ControlEventListener getListener() {
            return listener;
        }

        @Override
        public ControlEventBroker getEventBroker() {
            return DefaultControlEventBroker.this;
        }

        @Override
        public Set<ControlPathMatcher> getInterests() {
            return interests;
        }

        @Override
        public void addInterest(ControlPathMatcher matcher) {
            interests.add(matcher);
        }

        @Override
        public void removeInterest(ControlPathMatcher matcher) {
            interests.remove(matcher);
        }

        @Override
        public void close() {
            // Removes this listener's entry from the broker that created the context, with the
            // same effect as the matching remove method.
            if (DefaultControlEventBroker.this.listenerMap != null) {
                DefaultControlEventBroker.this.listenerMap.remove(listener);
            }
        }

        private boolean isInterestedIn(ControlPath path) {
            // An empty set of interests means the listener accepts every path.
            if (interests.isEmpty()) {
                return true;
            }
            // One matching interest is enough.
            for (ControlPathMatcher interest : interests) {
                if (interest.matches(path)) {
                    return true;
                }
            }
            return false;
        }
    }
}
