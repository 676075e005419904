/*
 * Declares one callback that receives a whole MediaLibrary to apply.
 */
package com.ixvitix.api.server.media;

import com.ixvitix.api.model.media.MediaLibrary;

public interface BulkMediaCollectionUpdater {

    void updateMediaLibrary(MediaLibrary mediaLibrary);
}
