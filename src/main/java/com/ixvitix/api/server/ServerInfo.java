/*
 * The read-only description a server gives of itself. It covers name, address, release and
 * protocol versions, data protocol acceptance, commit ids and MAC addresses.
 */
package com.ixvitix.api.server;

import com.ixvitix.api.version.VersionNumber;

import java.util.List;

public interface ServerInfo {

	public String getName();

	/**
	 * Always a static address, so it needs no further resolution.
	 */
	public StaticServerAddress getAddress();

	public VersionNumber getServerReleaseVersion();

	public VersionNumber getServerProtocolVersion();

	public VersionNumber getServerMinAcceptedProtocolVersion();

	public VersionNumber getServerImplementationVersion();

	public int getServerDataProtocolVersion(); 

	public int getServerMinAcceptedDataProtocolVersion();

	public boolean isClientDataProtocolVersionAccepted();
	
	public String getBinaryApiCommitId();
	
	public String getServerCommitId();
	
	public List<String> getMacAddresses();
}
