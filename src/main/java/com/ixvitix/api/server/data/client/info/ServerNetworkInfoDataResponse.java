/*
 * Holds the single MAC address string that ServerInfoServiceClient formats from the six bytes of a
 * network info reply.
 */
package com.ixvitix.api.server.data.client.info;

public class ServerNetworkInfoDataResponse {

	private String serverMacAddress;

	public String getServerMacAddress() {
		return serverMacAddress;
	}

	public void setServerMacAddress(String serverMacAddress) {
		this.serverMacAddress = serverMacAddress;
	}

}
