package com.ixvitix.api.server.locator;

import com.ixvitix.api.server.ServerInfo;

import java.io.IOException;
import java.util.List;

/**
 * Locates all Ixvitix Server available on the subnets this machine's network interfaces are on.
 * 
 */
public interface ServerLocator {
  /**
   * Contacts all available servers on all network interfaces and returns them in a list.
   * 
   * @return list of available servers
   * @throws IOException if an error occurs during multicast
   */
  List<ServerInfo> locateServers() throws IOException;
}
