/*
 * Lets a copy write only into targets that already exist: each before-callback returns true
 * exactly when the destination is non-null. Children, collections and attributes are therefore
 * never created. The after-callbacks do nothing, and the Void context means callers pass null.
 */
package com.ixvitix.api.model.control.impl;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlCollection;
import com.ixvitix.api.model.control.ControlCopyMonitor;

/**
 * Control copy monitor that denies any new element from being copied.
 *
 */
public class NoCreateControlCopyMonitor implements ControlCopyMonitor<Void> {

    private NoCreateControlCopyMonitor() {
    }

    /**
     * One shared instance serves every caller, since the monitor holds no state.
     */
    private static final NoCreateControlCopyMonitor instance = new NoCreateControlCopyMonitor();

    public static NoCreateControlCopyMonitor getInstance() {
        return instance;
    }

    @Override
    public boolean beforeChildCopied(Control from, Control to, Void contextObject) {
        return to != null;
    }

    @Override
    public void afterChildCopied(Control from, Control as, boolean created, Void contextObject) {
        // Nothing to do here.
    }

    @Override
    public boolean beforeCollectionCopied(ControlCollection from, ControlCollection to,
            Void contextObject) {
        return to != null;
    }

    @Override
    public void afterCollectionCopied(ControlCollection from, ControlCollection as,
            boolean created, Void contextObject) {
        // Nothing to do here.
    }

    @Override
    public boolean beforeAttributeCopied(ControlAttribute<?> from, ControlAttribute<?> to, Void contextObject) {
        return to != null;
    }

    @Override
    public void afterAttributeCopied(ControlAttribute<?> from, ControlAttribute<?> as, boolean created, Void contextObject) {
        // Nothing to do here.
    }
}
