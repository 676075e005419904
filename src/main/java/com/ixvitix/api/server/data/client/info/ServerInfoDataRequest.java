/*
 * Carries the client's data protocol version, which ServerInfoServiceClient writes as the second
 * int of a server info request packet.
 */
package com.ixvitix.api.server.data.client.info;

public class ServerInfoDataRequest {

	private int clientDataProtocolVersion;

	public int getClientDataProtocolVersion() {
		return clientDataProtocolVersion;
	}

	public void setClientDataProtocolVersion(int clientDataProtocolVersion) {
		this.clientDataProtocolVersion = clientDataProtocolVersion;
	}

}
