/*
 * Media that also reports a source string through getSource.
 */
package com.ixvitix.api.model.media;

public interface InputMedia extends Media {
	
    String getSource();
}
