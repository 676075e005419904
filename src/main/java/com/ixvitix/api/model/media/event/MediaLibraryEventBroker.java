/*
 * Declares the library-level event hub. It reports its owning library, creates brokers for new
 * collections, and fires slot, collection, library, media-release, sequence-transfer and
 * received-library notifications. It also keeps a listener list, and pairs startBulkChange, which
 * returns a flag, with finishBulkChange, which takes whether to fire events.
 */
package com.ixvitix.api.model.media.event;

import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaCollection;
import com.ixvitix.api.model.media.MediaLibrary;

public interface MediaLibraryEventBroker {

    MediaLibrary getOwner();

    MediaCollectionEventBroker createCollectionEventBroker(MediaCollection newCollection);

    void fireSlotChange(MediaSlotEvent newEvent);

    void fireCollectionChange(MediaCollectionEvent newEvent);

    void fireLibraryChange();

    void fireMediaRelease(Media mediaLocation);

    void fireSequenceTransferred(SequenceTransferredEvent event);

    boolean startBulkChange();

    void finishBulkChange(boolean fireEvents);

    void addMediaLibraryListener(MediaLibraryListener listener);

    void removeMediaLibraryListener(MediaLibraryListener listener);

    void fireReceivedLibraryApplied();

}
