/*
 * Passes each line through unchanged after handing it to a communication logger as incoming
 * traffic, so it can sit in any stage without altering the feed.
 */
package com.ixvitix.api.server.feed.impl;

import com.ixvitix.api.server.common.CommunicationLogger;
import com.ixvitix.api.server.feed.ServerFeedFilter;

/**
 * This {@link ServerFeedFilter} logs the line given as it passes.
 *
 */
public class DefaultFeedLogger implements ServerFeedFilter {

    private final CommunicationLogger<String, ?> communicationLogger;

    public DefaultFeedLogger(CommunicationLogger<String, ?> communicationLogger) {
        super();
        this.communicationLogger = communicationLogger;
    }

    @Override
    public String filter(String line) {
        communicationLogger.logIncoming(line);
        // Returns the input so later filters still see it.
        return line;
    }

}
