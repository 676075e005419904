/*
 * Handle for one registered listener: it exposes the broker and the path interests, lets callers
 * change what the listener hears, and close unregisters it.
 */
package com.ixvitix.api.model.control.event;

import com.ixvitix.api.model.control.path.matcher.ControlPathMatcher;

import java.util.Set;

public interface ControlEventListenerContext {

    ControlEventListener getListener();

    ControlEventBroker getEventBroker();
    
    Set<ControlPathMatcher> getInterests();
    
    void addInterest(ControlPathMatcher matcher);
    
    void removeInterest(ControlPathMatcher matcher);
    
    void close();
}
