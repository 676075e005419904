/*
 * Callbacks for thumbnail events: a thumbnail for a media file and size became available, or the
 * cache was cleared.
 */
package com.ixvitix.api.server.thumbnail;

import java.util.EventListener;

public interface ThumbnailListener extends EventListener {
    public void thumbnailAvailable(String mediaFile, ThumbnailSize size);
    public void thumbnailCacheCleared();

}
