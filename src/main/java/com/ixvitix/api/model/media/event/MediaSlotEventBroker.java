/*
 * Declares the per-slot event hub. It knows its slot and a parent collection broker that can be
 * replaced. It creates brokers for media placed in the slot, fires media property edits and media
 * replacements, and holds the slot listeners.
 */
package com.ixvitix.api.model.media.event;

import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaSlot;

import java.beans.PropertyChangeEvent;

public interface MediaSlotEventBroker {

    MediaSlot getOwner();

    MediaCollectionEventBroker getParentBroker();

    void setParentBroker(MediaCollectionEventBroker parentBroker);

    MediaEventBroker createMediaEventBroker(Media newMedia);

    void fireMediaPropertyChanged(Media source, PropertyChangeEvent evt);

    void fireMediaChanged(Media oldMedia, Media newMedia);

    void addMediaSlotListener(MediaSlotListener listener);

    void removeMediaSlotListener(MediaSlotListener listener);

}
