/*
 * Adds no members; it only gives FileMedia a separate named subtype.
 */
package com.ixvitix.api.model.media;

public interface RemoteFileMedia extends FileMedia {

}
