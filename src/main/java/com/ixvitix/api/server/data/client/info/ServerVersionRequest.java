/*
 * Carries the client's data protocol version for the deprecated version request, written after
 * message id 0.
 */
package com.ixvitix.api.server.data.client.info;

@Deprecated
public class ServerVersionRequest {

	private int clientDataProtocolVersion;

	public int getClientDataProtocolVersion() {
		return clientDataProtocolVersion;
	}

	public void setClientDataProtocolVersion(int clientDataProtocolVersion) {
		this.clientDataProtocolVersion = clientDataProtocolVersion;
	}

}
