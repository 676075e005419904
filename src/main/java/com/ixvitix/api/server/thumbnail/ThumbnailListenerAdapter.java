/*
 * Implements both ThumbnailListener callbacks as empty methods, so a subclass overrides only the
 * event it needs.
 */
package com.ixvitix.api.server.thumbnail;

public class ThumbnailListenerAdapter implements ThumbnailListener {

    @Override
    public void thumbnailAvailable(String mediaFile, ThumbnailSize size) {
    }

    @Override
    public void thumbnailCacheCleared() {
    }
    
}
