/*
 * Callbacks fired around copying controls, collections and attributes. Each before-hook returns a
 * boolean, and each after-hook receives a created flag along with the caller's context object of
 * type T.
 */
package com.ixvitix.api.model.control;

public interface ControlCopyMonitor<T> {

    public boolean beforeChildCopied(Control from, Control to, T contextObject);

    public void afterChildCopied(Control from, Control to, boolean created, T contextObject);

    public boolean beforeCollectionCopied(ControlCollection from, ControlCollection to, T contextObject);

    public void afterCollectionCopied(ControlCollection from, ControlCollection to, boolean created, T contextObject);

    public boolean beforeAttributeCopied(ControlAttribute<?> from, ControlAttribute<?> to, T contextObject);

    public void afterAttributeCopied(ControlAttribute<?> from, ControlAttribute<?> to, boolean created, T contextObject);
}
