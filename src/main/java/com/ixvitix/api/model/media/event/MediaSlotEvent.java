/*
 * Describes a change in one media slot, found by its collection index and slot index. An event
 * takes one of two forms. A replacement holds the old and new media and no property event. An
 * in-place edit of one media holds that media in both media fields, plus the property change that
 * caused the edit. isSlotModification and isMediaModification tell the two forms apart only by
 * whether the property event is null.
 */
package com.ixvitix.api.model.media.event;

import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaSlot;

import java.beans.PropertyChangeEvent;
import java.util.EventObject;

public class MediaSlotEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int collectionIndex;
    private final int index;
    private final Media oldMedia;
    private final Media newMedia;
    private final PropertyChangeEvent propertyChangeEvent;

    /**
     * Replacement form: the property event stays null, so isSlotModification returns true and the
     * old and new media may differ.
     */
    public MediaSlotEvent(MediaSlot source, int collectionIndex, int index, Media oldMedia, Media newMedia) {
        super(source);
        this.collectionIndex = collectionIndex;
        this.index = index;
        this.oldMedia = oldMedia;
        this.newMedia = newMedia;
        propertyChangeEvent = null;
    }

    /**
     * Edit form: getOldMedia and getNewMedia return the same object, so a listener has to read the
     * property event to learn what changed. If a null property event is passed here, the event
     * still counts as a slot modification.
     */
    public MediaSlotEvent(MediaSlot source, int collectionIndex, int index, Media media, PropertyChangeEvent propertyChangeEvent) {
        super(source);
        this.collectionIndex = collectionIndex;
        this.index = index;
        this.oldMedia = media;
        this.newMedia = media;
        this.propertyChangeEvent = propertyChangeEvent;
    }

    public int getCollectionIndex() {
        return collectionIndex;
    }

    public int getIndex() {
        return index;
    }

    public Media getNewMedia() {
        return newMedia;
    }

    public Media getOldMedia() {
        return oldMedia;
    }

    public PropertyChangeEvent getPropertyChangeEvent() {
        return propertyChangeEvent;
    }

    /**
     * The form is decided only by the null check. It does not compare the old and new media.
     */
    public boolean isSlotModification() {
        return propertyChangeEvent == null;
    }

    public boolean isMediaModification() {
        return !isSlotModification();
    }

    /**
     * Prints the two indices and only the property name. For a replacement it shows "null", and it
     * never prints either media.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{MediaSlotEvent} collection: ");
        sb.append(collectionIndex);
        sb.append(" slot: ");
        sb.append(index);
        sb.append(" propertyChangeEvent: ");
        if (propertyChangeEvent == null) {
            sb.append("null");
        } else {
            sb.append(propertyChangeEvent.getPropertyName());
        }
        return sb.toString();
    }

}
