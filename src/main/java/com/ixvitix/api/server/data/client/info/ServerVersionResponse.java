/*
 * Holds the decoded reply to the deprecated version request: the server's data protocol version,
 * the required version, an acceptance flag set only by a byte of 1, and version and build strings
 * trimmed of surrounding whitespace.
 */
package com.ixvitix.api.server.data.client.info;

@Deprecated
public class ServerVersionResponse {

	private int serverDataProtocolVersion;
	private int requiredDataProtocolVersion;
	private boolean dataProtocolClientAccepted;
	/**
	 * Decoded before the build string; the two come from consecutive zero-terminated UTF-8 strings
	 * in the reply.
	 */
	private String serverVersion;
	private String serverBuild;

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

	public String getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	public String getServerBuild() {
		return serverBuild;
	}

	public void setServerBuild(String serverBuild) {
		this.serverBuild = serverBuild;
	}

}
