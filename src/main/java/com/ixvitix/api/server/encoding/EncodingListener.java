/*
 * Callbacks for job additions, removals and changes of the manager's current job.
 */
package com.ixvitix.api.server.encoding;

import java.util.EventListener;

public interface EncodingListener extends EventListener {
    void jobAdded(EncodingEvent ev);

    void jobRemoved(EncodingEvent ev);

    void currentJobChanged(EncodingEvent ev);
}
