/*
 * The contract for a per-media broker. A media may have several parent slot brokers, and its
 * property changes go both to bean listeners and to those parents.
 */
package com.ixvitix.api.model.media.event;

import com.ixvitix.api.model.media.Media;

import java.beans.PropertyChangeListener;
import java.util.List;

public interface MediaEventBroker
{
    public Media getOwner ();

    public List<MediaSlotEventBroker> getParentBrokers ();

    public void addParentBroker (MediaSlotEventBroker parentBroker);
    
    public boolean removeParentBroker (MediaSlotEventBroker parentBroker);

    public void firePropertyChange (String propertyName, Object oldValue, Object newValue);

    public void addPropertyChangeListener (PropertyChangeListener listener);

    public void removePropertyChangeListener (PropertyChangeListener listener);
}
