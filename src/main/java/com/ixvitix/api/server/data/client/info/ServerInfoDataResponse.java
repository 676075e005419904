/*
 * Holds the fields ServerInfoServiceClient decodes from a server info reply, in wire order: the
 * server's data protocol version, the version it requires, whether it accepted the client, and a
 * trimmed XML string.
 */
package com.ixvitix.api.server.data.client.info;

public class ServerInfoDataResponse {

	private int serverDataProtocolVersion;
	private int requiredDataProtocolVersion;
	/**
	 * True only when the reply's flag byte is exactly 1; any other byte value decodes as false.
	 */
	private boolean dataProtocolClientAccepted;
	private String serverInfoXml;

	public int getServerDataProtocolVersion() {
		return serverDataProtocolVersion;
	}

	public void setServerDataProtocolVersion(int serverDataProtocolVersion) {
		this.serverDataProtocolVersion = serverDataProtocolVersion;
	}

	public int getRequiredDataProtocolVersion() {
		return requiredDataProtocolVersion;
	}

	public void setRequiredDataProtocolVersion(int requiredDataProtocolVersion) {
		this.requiredDataProtocolVersion = requiredDataProtocolVersion;
	}

	public boolean isDataProtocolClientAccepted() {
		return dataProtocolClientAccepted;
	}

	public void setDataProtocolClientAccepted(boolean dataProtocolClientAccepted) {
		this.dataProtocolClientAccepted = dataProtocolClientAccepted;
	}

	public String getServerInfoXml() {
		return serverInfoXml;
	}

	public void setServerInfoXml(String serverInfoXml) {
		this.serverInfoXml = serverInfoXml;
	}

}
