package com.ixvitix.api.server.locator;

import com.ixvitix.api.server.ServerInfo;

/**
 * Consumer interface for {@link IncrementalServerLocator#locateServers(LocatedServerConsumer)} which is called for each
 * found Ixvitix Server.
 * 
 */
public interface LocatedServerConsumer {
  /**
   * Called once for each server the locator reports.
   */
  void onServerLocated(ServerInfo serverInfo);
}
