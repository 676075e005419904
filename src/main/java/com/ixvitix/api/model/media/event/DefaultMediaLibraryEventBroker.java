/*
 * The top of the broker chain. It receives slot and collection events from the collection brokers
 * it creates, plus library-level events, and delivers them to MediaLibraryListeners. Between
 * startBulkChange and finishBulkChange, collection and library change events are recorded instead
 * of delivered. Finishing replays one library event and one collection event per distinct
 * collection index. Slot, release, sequence and received-library events are delivered immediately
 * even during a bulk change.
 */
package com.ixvitix.api.model.media.event;

import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaCollection;
import com.ixvitix.api.model.media.MediaLibrary;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintains a parallel system to java.beans PropertyChange events to broker events and minimize amount of events
 * fired.
 * 
 */
public class DefaultMediaLibraryEventBroker implements MediaLibraryEventBroker
{
    private static final Logger log = LoggerFactory.getLogger
        (DefaultMediaLibraryEventBroker.class);
    
    private final MediaLibrary owner;
    private Set<MediaLibraryListener> listeners;
    /**
     * Bulk mode has no nesting count: the first finishBulkChange ends it.
     */
    private boolean inBulkChange;
    /**
     * Set when fireLibraryChange is called during bulk mode, so that one library event is replayed
     * however many calls were made.
     */
    private boolean libraryEventInBulkChange;
    /**
     * Indices in first-seen order without repeats. For example, changes to collections 2, 0 and 2
     * replay as 2 and then 0.
     */
    private Set<Integer> collectionsChangedInBulkChange;

    public DefaultMediaLibraryEventBroker (final MediaLibrary owner)
    {
        if (owner == null)
            throw new IllegalArgumentException ("Null owner");
        this.owner = owner;
    }
    
    @Override
    public MediaLibrary getOwner ()
    {
        return owner;
    }

    @Override
    public MediaCollectionEventBroker createCollectionEventBroker (final MediaCollection collection)
    {
        // The collection broker gets this broker as its parent, which closes the chain from slot
        // up to library.
        return new DefaultMediaCollectionEventBroker (collection, this);
    }

    @Override
    public void fireSlotChange (MediaSlotEvent ev)
    {
        // Slot events bypass bulk mode.
        if (listeners == null)
            return;
        
        for (final MediaLibraryListener listener : listeners)
            listener.slotChange (ev);
    }

    @Override
    public void fireCollectionChange (final MediaCollectionEvent ev)
    {
        if (inBulkChange)
        {
            // Only the index is kept. The original event, including any property change it
            // carried, is dropped, and replay builds a fresh event without one.
            collectionsChangedInBulkChange.add (ev.getCollectionIndex ());
            return;
        }
        if (listeners == null)
            return;
        
        for (final MediaLibraryListener listener : listeners)
            listener.collectionChange (ev);
    }

    @Override
    public void fireLibraryChange ()
    {
        if (inBulkChange)
        {
            libraryEventInBulkChange = true;
            return;
        }
        // An empty or missing listener set means no event object is built.
        if (listeners == null || listeners.isEmpty ())
            return;
        
        final MediaLibraryEvent ev = new MediaLibraryEvent (owner);
        for (final MediaLibraryListener listener : listeners)
            listener.libraryChange (ev);
    }

    @Override
    public void fireMediaRelease (final Media media)
    {
        if (listeners == null || listeners.isEmpty ())
            return;

        final MediaReleaseEvent ev = new MediaReleaseEvent (owner, media);
        for (final MediaLibraryListener listener : listeners)
            listener.mediaRelease (ev);
    }

    @Override
    public void fireSequenceTransferred (final SequenceTransferredEvent ev)
    {
        if (listeners == null || listeners.isEmpty ())
            return;

        for (final MediaLibraryListener listener : listeners)
            listener.sequenceTransferred (ev);
    }

    @Override
    public void fireReceivedLibraryApplied ()
    {
        if (listeners == null || listeners.isEmpty ())
            return;

        for (final MediaLibraryListener listener : listeners)
            listener.receivedLibraryApplied ();
    }

    @Override
    public boolean startBulkChange ()
    {
        // Recorded state is reset only when bulk mode begins; a call made while already in bulk
        // mode keeps what has been collected.
        if (! inBulkChange)
        {
            libraryEventInBulkChange = false;
            if (collectionsChangedInBulkChange == null)
                collectionsChangedInBulkChange = new LinkedHashSet<> ();
            else
                collectionsChangedInBulkChange.clear ();
        }
        final boolean oldValue = inBulkChange;
        inBulkChange = true;
        // Returns true only for the call that actually started bulk mode.
        return ! oldValue;
    }

    @Override
    public void finishBulkChange (final boolean fireEvent)
    {
        // Does nothing when bulk mode is not active.
        if (! inBulkChange)
            return;
        
        // Cleared before replay so that the fire calls below deliver instead of recording again.
        inBulkChange = false;
        // With fireEvent false, the recorded changes are discarded; the next start clears them.
        if (fireEvent)
        {
            if (libraryEventInBulkChange)
                fireLibraryChange ();
            
            for (final Integer collectionIndex : collectionsChangedInBulkChange)
            {
                // The collection is looked up by index at finish time, so it is whatever occupies
                // that index now.
                final MediaCollectionEvent ev = new MediaCollectionEvent (
                    owner.getCollection (collectionIndex), collectionIndex);
                fireCollectionChange (ev);
            }
        }
    }

    @Override
    public void addMediaLibraryListener (final MediaLibraryListener listener)
    {
        // Backed by a ConcurrentHashMap, so listeners can be added or removed during delivery
        // without a ConcurrentModificationException. A null listener makes `contains` throw
        // NullPointerException.
        if (listeners == null)
            listeners = Collections.<MediaLibraryListener> newSetFromMap (new ConcurrentHashMap<MediaLibraryListener, Boolean> ());
        
        // The set would ignore a duplicate anyway; checking first allows the warning to be logged.
        if (listeners.contains (listener))
            log.warn ("Not adding duplicate MediaLibraryListener: " + listener);
        else
            listeners.add (listener);
    }

    @Override
    public void removeMediaLibraryListener (final MediaLibraryListener listener)
    {
        if (listeners != null)
            listeners.remove (listener);
    }
}
