/*
 * Event that carries one EncodingJob, delivered through the EncodingListener callbacks along with
 * its source.
 */
package com.ixvitix.api.server.encoding;

import java.util.EventObject;

public class EncodingEvent extends EventObject {
    private static final long serialVersionUID = 1;

    private final EncodingJob job;

    public EncodingEvent(Object source, EncodingJob job) {
        super(source);
        this.job = job;
    }

    public EncodingJob getJob() {
        return job;
    }
}
