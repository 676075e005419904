package com.ixvitix.api.model.media.event;

import com.ixvitix.api.model.media.MediaCollection;

import java.beans.PropertyChangeEvent;
import java.util.EventObject;

/**
 * Event representing changes at {@link MediaCollection} or a {@link MediaSlot} level.
 * 
 */
public class MediaCollectionEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final int collectionIndex;
    private final PropertyChangeEvent propertyChangeEvent;
    
    /**
     * Leaves the property change event null.
     */
    public MediaCollectionEvent (final MediaCollection source, final int collectionIndex)
    {
        super (source);
        this.collectionIndex = collectionIndex;
        propertyChangeEvent = null;
    }
    
    /**
     * Carries the property change that caused this event.
     */
    public MediaCollectionEvent (final MediaCollection source, final int collectionIndex, 
        final PropertyChangeEvent propertyChangeEvent)
    {
        super (source);
        this.collectionIndex = collectionIndex;
        this.propertyChangeEvent = propertyChangeEvent;
    }

    /**
     * The index that the collection has within the library that it was changed.
     * 
     * @return the collection index
     */
    public int getCollectionIndex ()
    {
        return collectionIndex;
    }

    public PropertyChangeEvent getPropertyChangeEvent ()
    {
        return propertyChangeEvent;
    }

    /**
     * True when no property change event is carried.
     */
    public boolean isSlotModification ()
    {
        return propertyChangeEvent == null;
    }

    public boolean isCollectionModification ()
    {
        return propertyChangeEvent != null;
    }
}
