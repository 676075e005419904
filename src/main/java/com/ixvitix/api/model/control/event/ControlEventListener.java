package com.ixvitix.api.model.control.event;

import java.util.EventListener;

/**
 * Marker interface for listening on the change events
 * in the hierarchy of {@link ControlTreeNode} objects.
 * 
 *
 */
public interface ControlEventListener extends EventListener {
}
