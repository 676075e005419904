package com.ixvitix.api.model.control.event;

import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.matcher.ControlPathMatcher;

/**
 * Entry point for dispatching events of changes to a tree of
 * {@link ControlTreeNode} objects to every listener interested
 * in such events. The objective is to separate the implementation
 * of the {@link ControlTreeNode} hierarchy from the event
 * dispatch processing.
 * <p>
 * The implementation of the event broker should provide an
 * automatic propagation (i.e. bubbling) of the events to parent
 * brokers and a possibility of bulk change management (that is
 * batch events together to present them as a single event).
 * 
 *
 */
public interface ControlEventBroker {

    ControlTreeNode getOwner();

    ControlEventBroker getParentBroker();

    void setParentBroker(ControlEventBroker parentBroker);

    void fireAttributeValueChanged(ControlTreeNode source, ControlPath path);

    void fireNodeChanged(ControlTreeNode source, ControlPath path);

    void fireNodeAdded(ControlTreeNode source, ControlPath path);

    void fireNodeRemoved(ControlTreeNode source, ControlPath path);

    void fireTreeChanged(ControlTreeNode source, ControlPath path);

    /**
     * Creates a broker for the given owner whose events bubble up to this broker.
     */
    ControlEventBroker createChildBroker(ControlTreeNode owner);

    /**
     * Starts the registration of change events but does not dispatch them.
     * Returns 'true' if bulk change was not running before and it was
     * successfully started.
     */
    boolean startBulkChange();

    /**
     * Finishes the bulk event registration and dispatching depending on
     * the value of 'fireIfEventsOccurred' parameter and the actual occurrence
     * of structure/value change event within the bulk process.
     */
    void finishBulkChange(boolean fireIfEventsOccurred);

    /**
     * Like the one-argument form, but the force flags fire the value or structure event even when
     * none was recorded during the bulk change; nothing fires when fireIfEventsOccurred is false.
     */
    void finishBulkChange(boolean fireIfEventsOccurred, boolean forceValueChange, boolean forceStructureChange);

    /**
     * Adds listener for attribute value change events.
     * 
     * @param listener
     *            the listener to be registered.
     * @return the added listener context, or
     * @return the existing listener context when the listener was already registered.
     */
    ControlEventListenerContext addAttributeValueListener(AttributeValueListener listener);

    /**
     * Registers the listener and adds the matcher to its interests; a listener with no interests
     * receives every event.
     */
    ControlEventListenerContext addAttributeValueListener(AttributeValueListener listener, ControlPathMatcher interest);

    void removeAttributeValueListener(AttributeValueListener listener);

    ControlEventListenerContext addStructureChangeListener(StructureChangeListener listener);

    ControlEventListenerContext addStructureChangeListener(StructureChangeListener listener, ControlPathMatcher interest);

    void removeStructureChangeListener(StructureChangeListener listener);

}
