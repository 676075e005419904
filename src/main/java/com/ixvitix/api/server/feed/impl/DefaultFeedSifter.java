package com.ixvitix.api.server.feed.impl;

import com.ixvitix.api.server.feed.ServerFeedFilter;

/**
 * This {@link ServerFeedFilter} drops empty lines (returns null) and passes
 * all other lines on unchanged.
 * 
 */
public class DefaultFeedSifter implements ServerFeedFilter {

    @Override
    public String filter(String line) {
        // Only zero-length lines are dropped; whitespace-only lines pass, null throws.
        if (line.isEmpty())
            return null;
        return line;
    }

}
