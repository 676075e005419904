/*
 * Holds a showfile's metadata: the application, creator version, creation timestamp, compatible
 * remote peer version and the creator's server time zone, through plain getters and setters that
 * check nothing.
 */
package com.ixvitix.api.showfile.manifest;

import com.ixvitix.api.version.VersionNumber;

import java.util.Date;
import java.util.TimeZone;

public class ShowfileManifest {
	private String application; // Application
	private VersionNumber creatorVersion; // Creator Version
	/**
	 * getTimestamp and setTimestamp pass the same Date instance in and out, so a caller changing
	 * that Date changes the manifest.
	 */
	private Date timestamp; // Created at
	private VersionNumber remotePeerVersion; // Compatible with remote peer version
	private TimeZone serverTimezone; // Server timezone of creator

	public TimeZone getServerTimezone() {
		return serverTimezone;
	}

	public void setServerTimezone(TimeZone serverTimezone) {
		this.serverTimezone = serverTimezone;
	}

	public VersionNumber getCreatorVersion() {
		return creatorVersion;
	}

	public void setCreatorVersion(VersionNumber creatorVersion) {
		this.creatorVersion = creatorVersion;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public VersionNumber getRemotePeerVersion() {
		return remotePeerVersion;
	}

	public void setRemotePeerVersion(VersionNumber remotePeerVersion) {
		this.remotePeerVersion = remotePeerVersion;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}
}
