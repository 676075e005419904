/*
 * Holds the description of a server that ServerInfoBuilder.build creates: name, static address,
 * versions, data protocol compatibility, commit ids and MAC addresses. The constructor performs no
 * null checks of its own, because the builder validates before it calls it. Equality, hashing and
 * toString depend only on the address. Two infos for the same address therefore compare equal even
 * if their versions differ.
 */
package com.ixvitix.api.server;

import com.ixvitix.api.version.VersionNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DefaultServerInfo implements ServerInfo {

	private final StaticServerAddress address;
	
	private final String name;
	
	private final VersionNumber serverReleaseVersion;

	private final VersionNumber serverProtocolVersion;

	private final VersionNumber serverMinAcceptedProtocolVersion;

	private final VersionNumber serverImplementationVersion;

	/**
	 * Data protocol versions are plain ints, unlike the VersionNumber fields above.
	 */
	private final int serverDataProtocolVersion; 

	private final int serverMinAcceptedDataProtocolVersion;

	private final boolean clientDataProtocolVersionAccepted;
	
	private final String binaryApiCommitId;
	
	private final String serverCommitId;

	private final List<String> macAddresses;

	public DefaultServerInfo(StaticServerAddress address, String name,
		VersionNumber serverReleaseVersion,
		VersionNumber serverProtocolVersion, VersionNumber serverMinAcceptedProtocolVersion,
		VersionNumber serverImplementationVersion, int serverDataProtocolVersion,
		int serverMinAcceptedDataProtocolVersion, boolean clientDataProtocolVersionAccepted,
		String binaryApiCommitId, String serverCommitId, List<String> macAddresses
	) {
		this.address = address;
		this.name = name;
		this.serverReleaseVersion = serverReleaseVersion;
		this.serverProtocolVersion = serverProtocolVersion;
		this.serverMinAcceptedProtocolVersion = serverMinAcceptedProtocolVersion;
		this.serverImplementationVersion = serverImplementationVersion;
		this.serverDataProtocolVersion = serverDataProtocolVersion;
		this.serverMinAcceptedDataProtocolVersion = serverMinAcceptedDataProtocolVersion;
		this.clientDataProtocolVersionAccepted = clientDataProtocolVersionAccepted;
		this.binaryApiCommitId = binaryApiCommitId;
		this.serverCommitId = serverCommitId;
		// The MAC list is copied, so later changes to the caller's list do not reach this
		// instance. A null list throws NullPointerException here.
		this.macAddresses = new ArrayList<>(macAddresses.size());
		this.macAddresses.addAll(macAddresses);
	}

	@Override
	public StaticServerAddress getAddress() {
		return address;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public VersionNumber getServerReleaseVersion() {
		return serverReleaseVersion;
	}

	@Override
	public VersionNumber getServerProtocolVersion() {
		return serverProtocolVersion;
	}

	@Override
	public VersionNumber getServerMinAcceptedProtocolVersion() {
		return serverMinAcceptedProtocolVersion;
	}

	@Override
	public VersionNumber getServerImplementationVersion() {
		return serverImplementationVersion;
	}

	@Override
	public int getServerDataProtocolVersion() {
		return serverDataProtocolVersion;
	}

	@Override
	public int getServerMinAcceptedDataProtocolVersion() {
		return serverMinAcceptedDataProtocolVersion;
	}

	@Override
	public boolean isClientDataProtocolVersionAccepted() {
		return clientDataProtocolVersionAccepted;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DefaultServerInfo other = (DefaultServerInfo) obj;
		// Only the address is compared, so a later report from the same server replaces an earlier
		// one in a set or as a map key.
		return Objects.equals(this.address, other.address);
	}

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 41 * hash + Objects.hashCode(this.address);
		return hash;
	}

	@Override
	public String toString() {
		// Only the address is printed, not the name or versions.
		return "ServerInfo{" + "address=" + address + '}';
	}

	@Override
	public String getBinaryApiCommitId() {
		return binaryApiCommitId;
	}

	@Override
	public String getServerCommitId() {
		return serverCommitId;
	}

	@Override
	public List<String> getMacAddresses() {
		// Returns the list held by this instance, not a copy.
		return macAddresses;
	}
}
