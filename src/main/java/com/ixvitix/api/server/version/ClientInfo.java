package com.ixvitix.api.server.version;

import com.ixvitix.api.server.data.DataProtocolInfo;
import com.ixvitix.api.version.ApiInfo;
import com.ixvitix.api.version.VersionNumber;

/**
 * Version information of a client.
 * In case of a simple/normal client the
 * <code>com.ixvitix.api.version.ApiInfo</code> is used to fill this data.
 */
public interface ClientInfo
  {
  /**
   * The ClientInfo as the normal client would provide it.
   */
  public static final ClientInfo API_CLIENT_INFO  = new SimpleClientInfo(ApiInfo.getInstance().getVersion(),
                                                                         DataProtocolInfo.getInstance().getDataProtocolVersion());

  /**
   * returns the release version of the client
   * @return the release version of the client
   */
  VersionNumber getClientReleaseVersion();

  /**
   * returns the protocol version of the client
   * @return the protocol version of the client
   */
  VersionNumber getClientProtocolVersion();

  /**
   * returns the minimum accepted protocol version
   * @return the minimum accepted protocol version
   */
  VersionNumber getClientMinAcceptedProtocolVersion();

  /**
   * returns the client implementation version
   * @return the client implementation version
   */
  VersionNumber getClientImplementationVersion();

  /**
   * returns the client data protocol version that is used for any data/object exchanges
   * @return the client data (objects) protocol version that is used for any data exchanges
   */
  int getClientDataProtocolVersion();
  }
