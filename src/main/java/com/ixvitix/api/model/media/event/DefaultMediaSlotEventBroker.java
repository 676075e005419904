/*
 * Broker for one slot in a collection. It reports property changes of the media in the slot, which
 * arrive from the media brokers it creates, and replacement of that media. Both become
 * MediaSlotEvents stamped with the slot's collection index and slot index. Each event goes to the
 * slot's own listeners first and then to the parent collection broker.
 */
package com.ixvitix.api.model.media.event;

import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaSlot;

import java.beans.PropertyChangeEvent;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultMediaSlotEventBroker implements MediaSlotEventBroker
{
    private static final Logger log = LoggerFactory.getLogger
        (DefaultMediaSlotEventBroker.class);
    
    private final MediaSlot owner;
    private MediaCollectionEventBroker parentBroker;
    /**
     * Created on first add; insertion-ordered and free of duplicates.
     */
    private Set<MediaSlotListener> listeners;
    
    public DefaultMediaSlotEventBroker (final MediaSlot owner)
    {
        this (owner, null);
    }
    
    /**
     * The owner is required, and the parent may be null.
     */
    public DefaultMediaSlotEventBroker (final MediaSlot owner, final MediaCollectionEventBroker parentBroker)
    {
        if (owner == null)
            throw new IllegalArgumentException ("Null owner");
        this.owner = owner;
        this.parentBroker = parentBroker;
    }
    
    @Override
    public MediaSlot getOwner ()
    {
        return owner;
    }

    @Override
    public MediaCollectionEventBroker getParentBroker ()
    {
        return parentBroker;
    }

    @Override
    public void setParentBroker (final MediaCollectionEventBroker parentBroker)
    {
        this.parentBroker = parentBroker;
    }

    @Override
    public MediaEventBroker createMediaEventBroker (final Media media)
    {
        // Registering this broker as the parent routes the media's property changes into
        // fireMediaPropertyChanged below.
        final DefaultMediaEventBroker mediaBroker = new DefaultMediaEventBroker (media);
        mediaBroker.addParentBroker (this);
        return mediaBroker;
    }

    @Override
    public void fireMediaPropertyChanged (final Media media, final PropertyChangeEvent pce)
    {
        // Skips building the event when there is no listener and no parent.
        if (parentBroker == null && (listeners == null || listeners.isEmpty ()))
            return;
        
        // Both indices are read from the owner at fire time.
        final MediaSlotEvent ev = new MediaSlotEvent (owner, owner.getCollectionIndex (), owner.getIndex (), media, pce);
        if (listeners != null && ! listeners.isEmpty ())
        {
            for (final MediaSlotListener listener : listeners)
                listener.slotChange (ev);
        }
        
        if (parentBroker != null)
            parentBroker.fireSlotChange (ev);
    }

    @Override
    public void fireMediaChanged (final Media oldMedia, final Media newMedia)
    {
        if (parentBroker == null && (listeners == null || listeners.isEmpty ()))
            return;

        // Uses the constructor that takes the replaced media and its replacement instead of a
        // property change.
        final MediaSlotEvent ev = new MediaSlotEvent (owner, owner.getCollectionIndex (), owner.getIndex (), oldMedia, newMedia);
        if (listeners != null && ! listeners.isEmpty ())
        {
            for (final MediaSlotListener listener : listeners)
                listener.slotChange (ev);
        }

        if (parentBroker != null)
            parentBroker.fireSlotChange (ev);
    }

    @Override
    public void addMediaSlotListener (final MediaSlotListener listener)
    {
        // Created lazily; insertion-ordered and free of duplicates.
        if (listeners == null)
            listeners = new LinkedHashSet<> ();
        listeners.add (listener);
    }

    @Override
    public void removeMediaSlotListener (MediaSlotListener listener)
    {
        if (listeners != null)
            listeners.remove (listener);
    }
}
