/*
 * Common contract for events that report which control path they concern.
 */
package com.ixvitix.api.model.control.event;

import com.ixvitix.api.model.control.path.ControlPath;

public interface ControlEvent {

    ControlPath getPath();
}
