/*
 * Lifecycle-managed source of thumbnail images, looked up by remote media path and size, with
 * listener registration and cache clearing.
 */
package com.ixvitix.api.server.thumbnail;

import com.ixvitix.api.util.ManagerLifecycle;

import java.awt.Image;

public interface ThumbnailProvider extends ManagerLifecycle {
    public Image getThumbnail(String remoteMediaPath, ThumbnailSize size);
    public void addThumbnailListener(ThumbnailListener listener);
    public void removeThumbnailListener(ThumbnailListener listener);
    public void clearCache();
    
}
