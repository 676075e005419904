/*
 * Drops every packet it receives, logging it at trace level. DefaultDataStream uses it for
 * channels created without a handler.
 */
package com.ixvitix.api.server.data.impl;

import com.ixvitix.api.server.data.DataChannelHandler;
import com.ixvitix.api.server.data.DataPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IgnoringChannelHandler implements DataChannelHandler {

    private static final Logger log = LoggerFactory.getLogger(IgnoringChannelHandler.class);

    @Override
    public void handlePacket(DataPacket packet) {
        log.trace("Ignoring packet [{}]", packet);
    }

}
