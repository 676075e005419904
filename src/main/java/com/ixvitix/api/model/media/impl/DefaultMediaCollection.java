/*
 * Holds a fixed number of media slots, either belonging to a library at a given index or standing
 * alone when built with the public constructor. The slot array and each slot are created only by
 * getSlot. isSlotInitialized, getLazySlot, getMedia and clear only read or change slots that
 * already exist. An attached event broker announces name changes and is shared downward by giving
 * each slot a child broker, either when the slot is created or when the broker is set later.
 * isAllowedMedia and notifyMediaChanged defer to the library when there is one.
 */
package com.ixvitix.api.model.media.impl;

import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaCollection;
import com.ixvitix.api.model.media.MediaLibrary;
import com.ixvitix.api.model.media.MediaSlot;
import com.ixvitix.api.model.media.event.MediaCollectionEventBroker;
import com.ixvitix.api.model.media.event.MediaSlotEventBroker;
import com.ixvitix.api.util.CodePointUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultMediaCollection implements MediaCollection {

    private static final Logger log = LoggerFactory.
            getLogger(DefaultMediaCollection.class);

    private static final long serialVersionUID = 1L;

    private final DefaultMediaLibrary mediaLibrary;
    private final int collectionIndex;
    private final int slotCount;
    private String name;
    // slots are created lazily on first access
    private DefaultMediaSlot[] slots;
    private MediaCollectionEventBroker eventBroker;

    /**
     * Construct new media collection with specified number of slots.
     *
     * @param slotCount number of slots in collection
     */
    public DefaultMediaCollection(int slotCount) {
        // A standalone collection has no library and index 0, and under equals below it is equal
        // only to itself.
        this(null, 0, slotCount);
    }

    DefaultMediaCollection(DefaultMediaLibrary mediaLibrary,
            int collectionIndex, int slotCount) {
        this.mediaLibrary = mediaLibrary;
        this.collectionIndex = collectionIndex;
        this.slotCount = slotCount;
        // Starting from an empty string lets setName compare with equals without a null check.
        this.name = "";
    }

    /**
     * A slot created after setEventBroker gets its child broker here, so it reports events like
     * the older slots.
     */
    private DefaultMediaSlot createSlot(int index) {
        DefaultMediaSlot slot = new DefaultMediaSlot(this, index);
        if (eventBroker != null) {
            slot.setEventBroker(eventBroker.createSlotEventBroker(slot));
        }
        return slot;
    }

    @Override
    public MediaLibrary getLibrary() {
        return mediaLibrary;
    }

    @Override
    public int getCollectionIndex() {
        return collectionIndex;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        // sanitize
        if (!CodePointUtils.validateCommonIssuesUTF16LE(name)) {
            log.warn("Rewriting collection name to fix common UTF16LE problems");
            name = CodePointUtils.sanitizeCommonIssuesUTF16LE(name);
        }
        if (!this.name.equals(name)) {
            String oldValue = this.name;
            this.name = name;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("name", oldValue, name);
            }
        }
    }

    @Override
    public int getSlotCount() {
        return slotCount;
    }

    @Override
    public boolean isSlotInitialized(int index) {
        // These lookups do not call checkIndex. Before the array exists any index yields false or
        // null; afterwards an index outside 0 to slotCount - 1 reaches the array directly.
        return slots != null && slots[index] != null;
    }

    @Override
    public MediaSlot getLazySlot(int index) {
        if (slots != null && slots[index] != null) {
            return slots[index];
        }
        return null;
    }

    @Override
    public MediaSlot getSlot(int index) {
        if (slots == null) {
            // The first call allocates all slotCount entries empty, and each slot is then built
            // separately on demand.
            slots = new DefaultMediaSlot[slotCount];
        }
        if (slots[index] == null) {
            slots[index] = createSlot(index);
        }
        return slots[index];
    }

    @Override
    public Media getMedia(int index) {
        if (slots == null || slots[index] == null) {
            return null;
        }
        return slots[index].getMedia();
    }

    @Override
    public void clear() {
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    slots[i].setMedia(null);
                }
            }
        }
    }

    @Override
    public void reset() {
        setName("");
        clear();
    }

    @Override
    public MediaCollectionEventBroker getEventBroker() {
        return eventBroker;
    }

    @Override
    public void setEventBroker(MediaCollectionEventBroker eventBroker) {
        if (this.eventBroker != eventBroker) {
            // The broker must belong to this collection. Because equals needs a library, a
            // standalone collection accepts only a broker owned by this very instance.
            if (eventBroker != null && !this.equals(eventBroker.getOwner())) {
                throw new IllegalArgumentException(
                        "This collection is not the owner of provided broker");
            }
            MediaCollectionEventBroker oldBroker = this.eventBroker;
            this.eventBroker = eventBroker;
            // its possible that slots have a nested eventbroker - 
            // share this one
            if (slots != null) {
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] != null) {
                        MediaSlotEventBroker slotEventBroker = slots[i].
                                getEventBroker();
                        // A slot without a broker gets a new child of the new broker. A slot
                        // broker whose parent was the old broker is moved to the new one, and one
                        // with any other parent is left alone. Passing null therefore unhooks
                        // children of the old broker without creating any new ones.
                        if (slotEventBroker == null) {
                            if (eventBroker != null) {
                                slots[i].setEventBroker(
                                        eventBroker.createSlotEventBroker(slots[i]));
                            }
                        } else {
                            // avoid overwrite different slotbroker
                            if (oldBroker == slotEventBroker.getParentBroker()) {
                                slotEventBroker.setParentBroker(eventBroker);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void removeEventBroker(boolean recursive) {
        setEventBroker(null);
        // setEventBroker(null) only unhooks slot brokers that hung off the old broker. The
        // recursive pass also cuts every remaining slot broker from its parent and removes it from
        // its slot.
        if (recursive && slots != null) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    MediaSlotEventBroker slotEventBroker = slots[i].
                            getEventBroker();
                    if (slotEventBroker != null) {
                        slotEventBroker.setParentBroker(null);
                    }
                    slots[i].setEventBroker(null);
                }
            }
        }
    }

    @Override
    public void copyFrom(MediaCollection other) {
        if (other.getSlotCount() != slotCount) {
            throw new IllegalArgumentException("Slot count is different");
        }
        setName(other.getName());
        for (int i = 0; i < slotCount; i++) {
            // if other has no media attached, we remove older media (if any)
            // on our slot. this avoids a possible lazy slot initialization
            MediaSlot otherSlot = other.getLazySlot(i);
            if (otherSlot != null) {
                // A source slot that exists is copied even when its media is null, which creates
                // our slot. A missing source slot only clears our slot if we already have one.
                getSlot(i).copyFrom(otherSlot);
            } else {
                if (slots != null && slots[i] != null) {
                    slots[i].setMedia(null);
                }
            }
        }
    }

    public void checkIndex(int index) {
        // With 8 slots, index 8 or -1 is rejected with a message naming indices 0 to 7.
        if (index < 0 || index >= slotCount) {
            throw new IllegalArgumentException("Illegal index " + index
                    + ". Media collection contains indices from 0 to "
                    + (slotCount - 1));
        }
    }

    boolean isAllowedMedia(Media media) {
        // Without a library every media is allowed.
        if (mediaLibrary != null) {
            return mediaLibrary.isAllowedMedia(media);
        }
        return true;
    }

    void notifyMediaChanged(MediaSlot slot, Media oldMedia, Media newMedia) {
        if (mediaLibrary != null) {
            mediaLibrary.notifyMediaChanged(slot, oldMedia, newMedia);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        DefaultMediaCollection other = (DefaultMediaCollection) obj;
        // The libraries must be the same object or equal. Two null libraries pass this check, but
        // the next check still returns false.
        if (this.mediaLibrary != other.mediaLibrary && (this.mediaLibrary == null || !this.mediaLibrary.equals(other.mediaLibrary))) {
            return false;
        }
        // A collection without a library therefore has identity as its only equality, which
        // matches the identity hash returned by hashCode.
        if (mediaLibrary == null) {
            return false;
        }
        if (this.collectionIndex != other.collectionIndex) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (mediaLibrary == null) {
            return super.hashCode();
        }
        // For a library hash of 100 and index 2 the result is (3 + 100) * 11 + 2 = 1135.
        int hash = 3 + mediaLibrary.hashCode();
        hash = 11 * hash + this.collectionIndex;
        return hash;
    }

    @Override
    public String toString() {
        return "MediaCollection{" + "collectionIndex=" + collectionIndex + '}';
    }

}
