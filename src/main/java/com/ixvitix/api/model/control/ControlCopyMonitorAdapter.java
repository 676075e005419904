/*
 * No-op base implementation of ControlCopyMonitor: every before-hook returns true and every
 * after-hook does nothing, so a subclass overrides only the callbacks it cares about.
 */
package com.ixvitix.api.model.control;

public class ControlCopyMonitorAdapter<T> implements ControlCopyMonitor<T> {

    /**
     * Each before-hook returns true as the neutral answer, so an override that returns false
     * affects only the kind of node it covers.
     */
    @Override
    public boolean beforeChildCopied(Control from, Control to, T contextObject) {
        return true;
    }

    /**
     * The after-hooks ignore both the created flag and the context object.
     */
    @Override
    public void afterChildCopied(Control from, Control to, boolean created, T contextObject) {/* nop */
    }

    @Override
    public boolean beforeCollectionCopied(ControlCollection from, ControlCollection to, T contextObject) {
        return true;
    }

    @Override
    public void afterCollectionCopied(ControlCollection from, ControlCollection to, boolean created, T contextObject) {/* nop */
    }

    @Override
    public boolean beforeAttributeCopied(ControlAttribute<?> from, ControlAttribute<?> to, T contextObject) {
        return true;
    }

    @Override
    public void afterAttributeCopied(ControlAttribute<?> from, ControlAttribute<?> to, boolean created, T contextObject) {/* nop */
    }
}
