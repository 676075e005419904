/*
 * Broker for a single media item. Property changes go to java.beans listeners registered here and
 * to every slot broker registered as a parent, so one media can report to several slots. Both the
 * bean support and the parent set are created only when first needed.
 */
package com.ixvitix.api.model.media.event;

import com.ixvitix.api.model.media.Media;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultMediaEventBroker implements MediaEventBroker
{
    private static final Logger log = LoggerFactory.getLogger (DefaultMediaEventBroker.class);
    
    private final Media owner;
    private PropertyChangeSupport pcs;
    /**
     * Slot brokers to notify. The LinkedHashSet keeps insertion order and drops duplicates.
     */
    private Set<MediaSlotEventBroker> parents;
    
    public DefaultMediaEventBroker (final Media owner)
    {
        if (owner == null)
            throw new IllegalArgumentException ("Null owner");
        this.owner = owner;
    }
    
    @Override
    public Media getOwner ()
    {
        return owner;
    }

    @Override
    public List<MediaSlotEventBroker> getParentBrokers ()
    {
        // Returns an immutable empty list when no parent was ever added. Otherwise it returns a
        // copy, so callers can change the result without touching this set.
        if (parents == null)
            return Collections.emptyList();
        
        return new ArrayList<> (parents);
    }

    @Override
    public void addParentBroker (final MediaSlotEventBroker parentBroker)
    {
        if (parents == null)
            parents = new LinkedHashSet<> ();
        
        // Adding a broker that is already present leaves a single entry.
        parents.add (parentBroker);
    }

    @Override
    public boolean removeParentBroker (final MediaSlotEventBroker parentBroker)
    {
        if (parents == null)
            return false;
        // Returns true only if the broker was registered.
        return parents.remove (parentBroker);
    }

    @Override
    public void firePropertyChange (final String propertyName, final Object oldValue, final Object newValue)
    {
        // Skips building the event when no bean listener wants this property and there are no
        // parents.
        if ((pcs == null || ! pcs.hasListeners (propertyName)) 
            && (parents == null || parents.isEmpty ()))
            return;
        
        final PropertyChangeEvent ev = new PropertyChangeEvent (owner, propertyName, oldValue, newValue);

        if (pcs != null)
            pcs.firePropertyChange (ev);
        if (parents != null)
        {
            // Every parent receives the same event object along with the owning media.
            for (final MediaSlotEventBroker parent : parents)
                parent.fireMediaPropertyChanged (owner, ev);
        }
    }

    @Override
    public void addPropertyChangeListener (PropertyChangeListener listener)
    {
        if (pcs == null)
            pcs = new PropertyChangeSupport (owner);
        pcs.addPropertyChangeListener (listener);
    }

    @Override
    public void removePropertyChangeListener (PropertyChangeListener listener)
    {
        if (pcs != null)
            pcs.removePropertyChangeListener (listener);
    }
}
