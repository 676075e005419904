/*
 * Routes events for one media collection. Property changes of the collection itself go to
 * java.beans listeners and are also wrapped in a MediaCollectionEvent for the parent library
 * broker. Slot events arriving from the slot brokers it creates go to its own collection listeners
 * and then up to the library broker. Both listener stores are created on first add, so firing
 * before any registration reaches only the parent. With no parent, events stop here.
 */
package com.ixvitix.api.model.media.event;

import com.ixvitix.api.model.media.MediaCollection;
import com.ixvitix.api.model.media.MediaSlot;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashSet;
import java.util.Set;

public class DefaultMediaCollectionEventBroker implements MediaCollectionEventBroker
{
    private final MediaCollection owner;
    private MediaLibraryEventBroker parentBroker;
    /**
     * Null until the first addPropertyChangeListener call, which creates it with the owner as
     * event source.
     */
    private PropertyChangeSupport pcs;
    /**
     * A LinkedHashSet, so listeners are called in the order they were added and adding the same
     * one twice keeps one entry.
     */
    private Set<MediaCollectionListener> listeners;
    
    public DefaultMediaCollectionEventBroker (final MediaCollection owner)
    {
        this (owner, null);
    }
    
    /**
     * The owner is required, but the parent may be null and can be set later.
     */
    public DefaultMediaCollectionEventBroker (final MediaCollection owner, final MediaLibraryEventBroker parentBroker)
    {
        if (owner == null)
            throw new IllegalArgumentException ("Null owner");
        this.owner = owner;
        this.parentBroker = parentBroker;
    }
    
    @Override
    public MediaCollection getOwner ()
    {
        return owner;
    }

    @Override
    public MediaLibraryEventBroker getParentBroker ()
    {
        return parentBroker;
    }

    @Override
    public void setParentBroker (final MediaLibraryEventBroker parentBroker)
    {
        this.parentBroker = parentBroker;
    }

    /**
     * The new slot broker has this broker as its parent, so its events come back through
     * fireSlotChange.
     */
    @Override
    public MediaSlotEventBroker createSlotEventBroker (final MediaSlot slot)
    {
        return new DefaultMediaSlotEventBroker (slot, this);
    }

    @Override
    public void firePropertyChange (final String propertyName, final Object oldValue, final Object newValue)
    {
        // Since && binds tighter than ||, this reads as: bean listeners exist for this name, or a
        // parent exists. Otherwise no event object is built at all.
        if (pcs != null && pcs.hasListeners (propertyName)
            || parentBroker != null)
        {
            final PropertyChangeEvent pev = new PropertyChangeEvent (owner, propertyName, oldValue, newValue);
            if (pcs != null)
                pcs.firePropertyChange (pev);
            if (parentBroker != null)
            {
                // The collection index is read from the owner at fire time, so it reflects the
                // collection's current position.
                final MediaCollectionEvent ev = new MediaCollectionEvent (owner, owner.getCollectionIndex (), pev);
                parentBroker.fireCollectionChange (ev);
            }
        }
    }

    @Override
    public void fireSlotChange (MediaSlotEvent ev)
    {
        if (listeners != null)
        {
            // Local listeners are told before the library broker.
            for (final MediaCollectionListener listener : listeners)
                listener.slotChange (ev);
        }
        if (parentBroker != null)
            parentBroker.fireSlotChange (ev);
    }

    @Override
    public void fireLibraryChange ()
    {
        // Returns early only when there is neither a listener nor a parent.
        if ((listeners == null || listeners.isEmpty ())
            && parentBroker == null)
            return;

        // Built without a PropertyChangeEvent, so `getPropertyChangeEvent` returns null for this
        // event.
        final MediaCollectionEvent ev = new MediaCollectionEvent (owner, owner.getCollectionIndex ());
        if (listeners != null)
        {
            for (final MediaCollectionListener listener : listeners)
                listener.collectionChange (ev);
        }
        if (parentBroker != null)
            parentBroker.fireCollectionChange (ev);
    }

    @Override
    public void addPropertyChangeListener (final PropertyChangeListener listener)
    {
        if (pcs == null)
            pcs = new PropertyChangeSupport (owner);
        pcs.addPropertyChangeListener (listener);
    }

    @Override
    public void removePropertyChangeListener (final PropertyChangeListener listener)
    {
        if (pcs != null)
            pcs.removePropertyChangeListener (listener);
    }

    @Override
    public void addMediaCollectionListener (final MediaCollectionListener listener)
    {
        // Created lazily; see the listeners field for ordering and duplicates.
        if (listeners == null)
            listeners = new LinkedHashSet<> ();
        listeners.add (listener);
    }

    @Override
    public void removeMediaCollectionListener (MediaCollectionListener listener)
    {
        if (listeners != null)
            listeners.remove (listener);
    }
}
