/*
 * The contract for a collection-level broker, which sits between slot brokers and the library
 * broker. It creates slot brokers, fires collection property changes and forwarded slot changes,
 * and keeps both bean listeners and collection listeners. The parent library broker can be read
 * and replaced.
 */
package com.ixvitix.api.model.media.event;

import com.ixvitix.api.model.media.MediaCollection;
import com.ixvitix.api.model.media.MediaSlot;

import java.beans.PropertyChangeListener;

public interface MediaCollectionEventBroker
{
    MediaCollection getOwner ();

    MediaLibraryEventBroker getParentBroker ();
    
    void setParentBroker (MediaLibraryEventBroker parentBroker);

    MediaSlotEventBroker createSlotEventBroker (MediaSlot slot);

    void firePropertyChange (String propertyName, Object oldValue, Object newValue);

    void fireSlotChange (MediaSlotEvent ev);

    void fireLibraryChange ();

    void addPropertyChangeListener (PropertyChangeListener listener);

    void removePropertyChangeListener (PropertyChangeListener listener);

    void addMediaCollectionListener (MediaCollectionListener listener);
    
    void removeMediaCollectionListener (MediaCollectionListener listener);
}
