/*
 * Pairs a listed path with the XML the service returned for it; a null or empty XML string marks
 * the listing as failed.
 */
package com.ixvitix.api.server.data.client.file;

public class FileListInfo {

	private final String path;
	private final String xml;

	public FileListInfo(String path, String xml) {
		this.path = path;
		this.xml = xml;
	}

	public String getPath() {
		return path;
	}

	public boolean isError() {
		return xml == null || xml.isEmpty();
	}

	public String getXml() {
		return xml;
	}

}
