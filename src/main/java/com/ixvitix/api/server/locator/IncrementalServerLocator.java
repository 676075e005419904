package com.ixvitix.api.server.locator;

import java.io.IOException;

/**
 * An incremental server locator. Servers are searched for until stop on the
 * {@link IncrementalServerLocator.ControlHandle} handle is called.
 * 
 */
public interface IncrementalServerLocator {
  /**
   * Returned by locateServers. Calling stop ends the search, and no further servers are reported.
   */
  interface ControlHandle {
    /**
     * Stops finding servers.
     */
    void stop();
  }

  /**
   * Starts discovering servers
   * 
   * @param consumer called for each located server
   * @return {@link IncrementalServerLocator.ControlHandle} which allows to stop locating
   * @throws IOException if locating servers netted an error
   */
  ControlHandle locateServers(LocatedServerConsumer consumer) throws IOException;
}
