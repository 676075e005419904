/*
 * Extends the collection listener with callbacks for library changes, media releases, sequence
 * transfers and an applied received library.
 */
package com.ixvitix.api.model.media.event;

public interface MediaLibraryListener extends MediaCollectionListener {

    void libraryChange(MediaLibraryEvent ev);

    void mediaRelease(MediaReleaseEvent ev);
    
    void sequenceTransferred(SequenceTransferredEvent ev);
    
    void receivedLibraryApplied();

}
