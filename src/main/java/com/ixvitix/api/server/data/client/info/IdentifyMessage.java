/*
 * Holds the two values IdentifyServiceClient decodes from a packet: an integer data protocol
 * version and a server version string with its surrounding whitespace trimmed.
 */
package com.ixvitix.api.server.data.client.info;

public class IdentifyMessage {

	private int serverDataProtocolVersion;
	private String serverVersion;

	public int getServerDataProtocolVersion() {
		return serverDataProtocolVersion;
	}

	public void setServerDataProtocolVersion(int serverDataProtocolVersion) {
		this.serverDataProtocolVersion = serverDataProtocolVersion;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

}
