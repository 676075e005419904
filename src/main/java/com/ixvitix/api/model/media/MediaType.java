/*
 * Enumerates the media kinds, one constant per kind of source.
 */
package com.ixvitix.api.model.media;

public enum MediaType {
	FILE,
	INPUT,
	TRANSFER,
	WEB,
	STREAM,
	TEXT,
	
	HTML,
	
	SPX
}
