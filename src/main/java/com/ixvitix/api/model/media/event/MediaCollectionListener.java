package com.ixvitix.api.model.media.event;

/**
 * Extends MediaSlotListener, so it receives both slot and collection events.
 */
public interface MediaCollectionListener extends MediaSlotListener
{
    /**
     * Called when something has changed in the collection, except for changing some media assignment to a slot. 
     */
    void collectionChange (MediaCollectionEvent ev);
}
