/*
 * Collects the fields of a ServerInfo one setter at a time, then build validates them and creates
 * a DefaultServerInfo. Every field except the release version must be set. The first missing field
 * makes build throw IllegalStateException, and the message names the setter to call. Nothing is
 * reset after build, so the same builder can produce further instances. Later setter calls never
 * change an instance that was already built.
 */
package com.ixvitix.api.server;

import com.ixvitix.api.version.VersionNumber;

import java.util.List;

public class ServerInfoBuilder {

	private StaticServerAddress address;
	
	private String name;
	
	private String binaryApiCommitId;
	
	private String serverCommitId;

	private VersionNumber serverReleaseVersion;

	private VersionNumber serverProtocolVersion;

	private VersionNumber serverMinAcceptedProtocolVersion;

	private VersionNumber serverImplementationVersion;

	/**
	 * Integer and Boolean are boxed so that a field never set stays null and can be told apart
	 * from 0 or false.
	 */
	private Integer serverDataProtocolVersion; 

	private Integer serverMinAcceptedDataProtocolVersion;

	private Boolean clientDataProtocolVersionAccepted;
	
	private List<String> macAddresses;

	/**
	 * All fields start null, and none has a default.
	 */
	public ServerInfoBuilder() {
	}

	public StaticServerAddress getAddress() {
		return address;
	}

	public void setAddress(StaticServerAddress address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public VersionNumber getServerReleaseVersion() {
		return serverReleaseVersion;
	}

	public void setServerReleaseVersion(VersionNumber serverReleaseVersion) {
		this.serverReleaseVersion = serverReleaseVersion;
	}

	public VersionNumber getServerProtocolVersion() {
		return serverProtocolVersion;
	}

	public void setServerProtocolVersion(VersionNumber serverProtocolVersion) {
		this.serverProtocolVersion = serverProtocolVersion;
	}

	public VersionNumber getServerMinAcceptedProtocolVersion() {
		return serverMinAcceptedProtocolVersion;
	}

	public void setServerMinAcceptedProtocolVersion(VersionNumber serverMinAcceptedProtocolVersion) {
		this.serverMinAcceptedProtocolVersion = serverMinAcceptedProtocolVersion;
	}

	public VersionNumber getServerImplementationVersion() {
		return serverImplementationVersion;
	}

	public void setServerImplementationVersion(VersionNumber serverImplementationVersion) {
		this.serverImplementationVersion = serverImplementationVersion;
	}

	public Integer getServerDataProtocolVersion() {
		return serverDataProtocolVersion;
	}

	public void setServerDataProtocolVersion(Integer serverDataProtocolVersion) {
		this.serverDataProtocolVersion = serverDataProtocolVersion;
	}

	public Integer getServerMinAcceptedDataProtocolVersion() {
		return serverMinAcceptedDataProtocolVersion;
	}

	public void setServerMinAcceptedDataProtocolVersion(Integer serverMinAcceptedDataProtocolVersion) {
		this.serverMinAcceptedDataProtocolVersion = serverMinAcceptedDataProtocolVersion;
	}

	public Boolean getClientDataProtocolVersionAccepted() {
		return clientDataProtocolVersionAccepted;
	}

	public void setClientDataProtocolVersionAccepted(Boolean clientDataProtocolVersionAccepted) {
		this.clientDataProtocolVersionAccepted = clientDataProtocolVersionAccepted;
	}

	/**
	 * Validation runs first, so a DefaultServerInfo is only created once every required field is
	 * present.
	 */
	public ServerInfo build() {
		validateBeforeBuilding();
		// The boxed version numbers and flag are unboxed here. This cannot throw
		// NullPointerException, because validation has already rejected null values.
		return new DefaultServerInfo(
			address, name, serverReleaseVersion, serverProtocolVersion, serverMinAcceptedProtocolVersion,
			serverImplementationVersion, serverDataProtocolVersion, serverMinAcceptedDataProtocolVersion,
			clientDataProtocolVersionAccepted, binaryApiCommitId, serverCommitId, macAddresses
		);
	}

	/**
	 * Checks run in field order and stop at the first null one. If several fields are missing,
	 * only the first is reported, and after setting it the next call reports the next one.
	 * serverReleaseVersion is not checked, so it may be null in the result.
	 */
	private void validateBeforeBuilding() {
		if (address == null) {
			throw new IllegalStateException("Null address (call setAddress first)");
		}
		if (name == null) {
			throw new IllegalStateException("Null name (call setName first)");
		}
		if (serverProtocolVersion == null) {
			throw new IllegalStateException("Null server protocol version (call setServerProtocolVersion first)");
		}
		if (serverMinAcceptedProtocolVersion == null) {
			throw new IllegalStateException("Null server min accepted protocol version (call setServerMinAcceptedProtocolVersion first)");
		}
		if (serverImplementationVersion == null) {
			throw new IllegalStateException("Null server implementation version (call setServerImplementationVersion first)");
		}
		if (serverDataProtocolVersion == null) {
			throw new IllegalStateException("Null server data protocol version (call setServerDataProtocolVersion first)");
		}
		if (serverMinAcceptedDataProtocolVersion == null) {
			throw new IllegalStateException("Null server min accepted data protocol version (call setServerMinAcceptedDataProtocolVersion first)");
		}
		if (clientDataProtocolVersionAccepted == null) {
			throw new IllegalStateException("Null client data protocol version accepted flag (call setClientDataProtocolVersionAccepted first)");
		}
		if (binaryApiCommitId == null) {
			throw new IllegalStateException("Null binaryApiCommitId (call setBinaryApiCommitId first)");
		}
		if (serverCommitId == null) {
			throw new IllegalStateException("Null serverCommitId (call setServerCommitId first)");
		}
		if (macAddresses == null) {
			throw new IllegalStateException("Null macAddresses (call setMacAddresses first)");
		}
	}

	public String getBinaryApiCommitId() {
		return binaryApiCommitId;
	}

	public void setBinaryApiCommitId(String binaryApiCommitId) {
		this.binaryApiCommitId = binaryApiCommitId;
	}

	public String getServerCommitId() {
		return serverCommitId;
	}

	public void setServerCommitId(String serverCommitId) {
		this.serverCommitId = serverCommitId;
	}

	public List<String> getMacAddresses() {
		return macAddresses;
	}

	public void setMacAddresses(List<String> macAddresses) {
		// The reference is stored as given. The copy is made only when DefaultServerInfo is
		// constructed, so changes to the list before build show up in the result.
		this.macAddresses = macAddresses;
	}
}
