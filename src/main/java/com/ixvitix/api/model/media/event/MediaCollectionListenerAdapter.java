/*
 * Implements both callbacks as no-ops, so a subclass overrides only the one it needs.
 */
package com.ixvitix.api.model.media.event;

public class MediaCollectionListenerAdapter implements MediaCollectionListener
{
    @Override
    public void slotChange (final MediaSlotEvent ev)
    {
        // Stub
    }

    @Override
    public void collectionChange (final MediaCollectionEvent ev)
    {
        // Stub
    }
}
