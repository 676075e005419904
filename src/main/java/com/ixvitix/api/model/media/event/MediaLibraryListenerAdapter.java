/*
 * Gives every slot, collection and library callback an empty body. A subclass then overrides only
 * the events it needs, and every callback it leaves alone ignores its event without any effect.
 */
package com.ixvitix.api.model.media.event;

public class MediaLibraryListenerAdapter implements MediaLibraryListener {

    @Override
    public void slotChange(MediaSlotEvent ev) {
    }

    @Override
    public void collectionChange(MediaCollectionEvent ev) {
    }

    @Override
    public void libraryChange(MediaLibraryEvent ev) {
    }
    
    @Override
    public void mediaRelease(MediaReleaseEvent ev) {        
    }

    @Override
    public void sequenceTransferred(SequenceTransferredEvent ev) {    
    }

    @Override
    public void receivedLibraryApplied() {        
    }
}
