package com.ixvitix.api.server.locator.impl;

import com.ixvitix.api.server.ServerInfo;
import com.ixvitix.api.server.locator.IncrementalServerLocator;
import com.ixvitix.api.server.locator.LocatedServerConsumer;

import java.io.IOException;
import java.util.List;

/**
 * Incremental server locator. This implementation does not actually do anything incremental at the moment,
 * but works via blocking {@link ServerLocatorImpl#locateServers()}.
 * 
 */
public class IncrementalServerLocatorImpl implements IncrementalServerLocator {

  private final ServerLocatorImpl locator;

  public IncrementalServerLocatorImpl() {
    locator = new ServerLocatorImpl();
  }

  @Override
  public ControlHandle locateServers(LocatedServerConsumer consumer) throws IOException {
    // Blocks for the whole response window, 1000 ms by default. The consumer is then called on
    // this thread, in discovery order, so the returned handle has nothing left to stop.
    List<ServerInfo> servers = locator.locateServers();
    for (ServerInfo serverInfo : servers) {
      consumer.onServerLocated(serverInfo);
    }
    // Return a dummy control handle. Currently this is a blocking operation, thus cannot be stopped anyway.
    return new ControlHandle() {
      @Override
      public void stop() {
        // Do nothing.
      }
    };
  }
}
