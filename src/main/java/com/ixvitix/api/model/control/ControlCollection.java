/*
 * Interface for a fixed-size group of Control items that share one structure, each reached by
 * index. Size changes go through setSize or ensureSize. Resetting item attributes and copying
 * mirror the same operations on Control, and copyFrom can report its progress to a
 * ControlCopyMonitor together with a context object supplied by the caller.
 */
package com.ixvitix.api.model.control;

import java.util.List;

/**
 * Control collections represent fixed-size collections of controls, all of
 * which share the same structure
 */
public interface ControlCollection extends ControlTreeNode {

    public boolean isEmpty();

    public void clear();

    public boolean hasNonEmptyItems();


    /*
     * Information
     */

    public int getSize();


    /*
     * Structure access
     */

    public void setSize(int size);

    public void setSize(int size, boolean force);

    public void ensureSize(int size);

    public boolean isItemInitialized(int index);

    public boolean isItemEmpty(int index);

    public Control getItem(int index);

    public List<Control> getItems();


    /*
     * Resetting
     */

    public void resetItemAttributes(boolean recursive);

    public void resetItemAttributes(boolean recursive, boolean resetValues, boolean resetTransitions);


    /*
     * Copying
     */

    public ControlCollection copy();

    public void copyFrom(ControlCollection other);

    /**
     * This takes the same monitor and context types that Control.copyFrom accepts, so one monitor
     * instance can watch a copy that spans controls, collections and attributes.
     */
    public <T> void copyFrom(ControlCollection other, ControlCopyMonitor<T> copyMonitor, T copyContextObject);
}
