/*
 * Immutable ClientInfo whose getters return exactly the values passed to the constructor. The
 * two-argument constructor puts one version into all four version fields (release, protocol,
 * minimum accepted protocol and implementation), which is how ClientInfo.API_CLIENT_INFO is built
 * from the API version and the data protocol version.
 */
package com.ixvitix.api.server.version;

import com.ixvitix.api.version.VersionNumber;

public class SimpleClientInfo implements ClientInfo
  {
  private final VersionNumber clientReleaseVersion;
  private final VersionNumber clientProtocolVersion;
  private final VersionNumber clientMinAcceptedProtocolVersion;
  /**
   * Returned by getClientImplementationVersion.
   */
  private final VersionNumber clientImplentationVersion;
  private final int           clientDataProtocolVersion;

  public SimpleClientInfo(VersionNumber version, int clientDataProtocolVersion)
    {
    // Delegates so that every field is assigned in the five-argument constructor only.
    this(version, version, version, version, clientDataProtocolVersion);
    }

  public SimpleClientInfo(VersionNumber clientReleaseVersion, VersionNumber clientProtocolVersion, VersionNumber clientMinAcceptedProtocolVersion, VersionNumber clientImplentationVersion, int clientDataProtocolVersion)
    {
    this.clientReleaseVersion                 = clientReleaseVersion;
    this.clientProtocolVersion                = clientProtocolVersion;
    this.clientMinAcceptedProtocolVersion     = clientMinAcceptedProtocolVersion;
    this.clientImplentationVersion            = clientImplentationVersion;
    this.clientDataProtocolVersion            = clientDataProtocolVersion;
    }

  @Override
  public VersionNumber getClientReleaseVersion()
    {
    return clientReleaseVersion;
    }

  @Override
  public VersionNumber getClientProtocolVersion()
    {
    return clientProtocolVersion;
    }

  @Override
  public VersionNumber getClientMinAcceptedProtocolVersion()
    {
    return clientMinAcceptedProtocolVersion;
    }

  @Override
  public VersionNumber getClientImplementationVersion()
    {
    return clientImplentationVersion;
    }

  @Override
  public int getClientDataProtocolVersion()
    {
    return clientDataProtocolVersion;
    }
  }
