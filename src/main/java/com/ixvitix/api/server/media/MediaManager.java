package com.ixvitix.api.server.media;

import com.ixvitix.api.util.ManagerLifecycle;

import java.util.concurrent.TimeUnit;

/**
 * Media manager.
 */
public interface MediaManager extends ManagerLifecycle {

	/**
	 * Five seconds, i.e. 5000 ms. Interface fields are implicitly public static final, so every
	 * implementation sees this same default.
	 */
	static final long DEFAULT_SERVER_RESPONSE_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(5);

	public static final String TEMPORARY_MEDIA_LIBRARY_PATH = "/ixvitix/media/.system/temporary_media_library.xml";
	public static final String MEDIA_LIBRARY_PATH = "/ixvitix/media/.system/media_library.xml";

	/**
	 * Send media XML to the server.
	 * @param mediaXml media library XML (string)
	 * @param asDefaultMedias whether to send these Medias as default Medias
	 */
	public void sendMediaXml(String mediaXml, boolean asDefaultMedias);

	/**
	 * Receive String from the server which represents media XML.
	 * @return media library XML (string)
	 */
	public String receiveMediaXml();
	
}
