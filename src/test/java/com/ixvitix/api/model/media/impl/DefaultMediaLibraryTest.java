/*
 * Tests the client-side media library. Media must be registered before it goes into a slot, and
 * slot changes, renames and releases reach listeners through the library's event broker. Renaming
 * through a slot puts a new registered media object in the slot, leaving the old one unused so it
 * can be purged. The test also finds the media on a layer from the layer's selection attributes
 * and copies the library deeply. It covers transfer media whose state survives a rename and a bulk
 * change that holds events until it finishes.
 */
package com.ixvitix.api.model.media.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttributeConstraint;
import com.ixvitix.api.model.control.impl.SimpleControlAttributeConstraint;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.model.control.path.ControlPathImpl;
import com.ixvitix.api.model.control.helper.ControlHelper;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaLibrary;
import com.ixvitix.api.model.media.MediaSlot;
import com.ixvitix.api.model.media.MediaUtils;
import com.ixvitix.api.model.media.TransferMedia;
import com.ixvitix.api.model.media.event.MediaCollectionEvent;
import com.ixvitix.api.model.media.event.MediaLibraryEvent;
import com.ixvitix.api.model.media.event.MediaLibraryEventBroker;
import com.ixvitix.api.model.media.event.MediaLibraryListenerAdapter;
import com.ixvitix.api.model.media.event.MediaReleaseEvent;
import com.ixvitix.api.model.media.event.MediaSlotEvent;
import com.ixvitix.api.video.EncodingType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The client-side media library: media registered, placed in slots, renamed, released, with events. */
class DefaultMediaLibraryTest {

    @Test
    void mediaInSlotsWithEvents() {
        // The later count of 7 slots from collection 0, slot 1 fits two collections of four slots:
        // 3 left in collection 0 plus 4 in collection 1.
        DefaultMediaLibrary library = new DefaultMediaLibrary(2, 4);
        // The broker must exist before listeners can be added through getEventBroker.
        library.createAndSetDefaultEventBroker();
        List<String> heard = new ArrayList<>();
        library.getEventBroker().addMediaLibraryListener(new MediaLibraryListenerAdapter() {
            @Override
            public void slotChange(MediaSlotEvent ev) {
                heard.add("slot " + ev.getCollectionIndex() + "/" + ev.getIndex() + " " + (ev.getNewMedia() != null ? ev.getNewMedia().getName() : "-"));
            }

            @Override
            public void mediaRelease(MediaReleaseEvent ev) {
                heard.add("release");
            }
        });

        Media clip = new DefaultRemoteFileMedia("media/clip.mov");
        clip.setName("clip");
        MediaSlot slot = library.getSlot(1, 2);
        // Unregistered media is refused by a slot.
        assertThrows(IllegalArgumentException.class, () -> slot.setMedia(clip));
        library.registerMedia(clip);
        slot.setMedia(clip);
        // One slot event, carrying collection 1, slot 2 and the new media's name.
        assertEquals(List.of("slot 1/2 clip"), heard);
        assertTrue(library.isRemoteFileUsed("media/clip.mov"));
        assertEquals(List.of(slot), library.getMediaUsage(clip));
        assertFalse(library.isSlotInitialized(0, 0));

        // a slot edit puts a registered copy in the slot; the unused original is purged
        slot.setMediaName("renamed");
        Media renamed = library.getMedia(1, 2);
        assertEquals("renamed", renamed.getName());
        assertFalse(library.isMediaUsed(clip));
        // Purging drops the unused clip from the allowed media and fires a release event.
        library.purgeUnusedMedia();
        assertFalse(library.isAllowedMedia(clip));
        assertEquals("release", heard.get(heard.size() - 1));

        // the media on a layer is found through the layer's source selection attributes
        SimpleControlTree model = new SimpleControlTree("model");
        ControlHelper helper = new ControlHelper(model);
        ControlAttributeConstraint<Long> index = new SimpleControlAttributeConstraint<>(Long.class, new Long[] {0L});
        helper.growAttribute(new ControlPathImpl("model.layers[0].source.selection.collection"), index).setValue(1L);
        helper.growAttribute(new ControlPathImpl("model.layers[0].source.selection.slot"), index).setValue(2L);
        Control layer = model.resolveControl("layers[0]");
        // The layer's selection values, collection 1 and slot 2, lead to the renamed media in that
        // slot.
        assertSame(renamed, library.getMediaOnLayer(layer));

        // The copy holds equal but separate media objects.
        MediaLibrary copy = library.copy();
        assertEquals(renamed, copy.getMedia(1, 2));
        assertNotSame(renamed, copy.getMedia(1, 2));

        // releaseMedia with false is refused while the media sits in a slot; releaseRemoteFile
        // with true empties the slot that uses that file.
        assertThrows(IllegalStateException.class, () -> library.releaseMedia(renamed, false));
        library.releaseRemoteFile("media/clip.mov", true);
        assertNull(slot.getMedia());
        assertFalse(library.isRemoteFileUsed("media/clip.mov"));
        // From collection 0, slot 1 to the end: slots 1 to 3 of collection 0 plus four in
        // collection 1 makes 7.
        assertEquals(7, library.getSlotCountFrom(0, 1));

        // a slot edit on media still in transfer keeps its transfer state in the copy
        DefaultTransferMedia upload = new DefaultTransferMedia("/home/me/clip.mov", "media/clip.awx");
        upload.setEncodingType(EncodingType.AWX);
        upload.setTransferPhase(TransferMedia.Phase.ENCODING);
        upload.setIntermediateFile("media/.clip.mov");
        upload.setKeepOriginalFile(true);
        library.registerMedia(upload);
        slot.setMedia(upload);
        // The renamed copy placed in the slot is still transfer media and keeps encoding type,
        // phase, intermediate file and keep flag.
        slot.setMediaName("upload");
        TransferMedia edited = (TransferMedia) slot.getMedia();
        assertEquals("upload", edited.getName());
        assertEquals(List.of(EncodingType.AWX, TransferMedia.Phase.ENCODING, "media/.clip.mov", true),
                List.of(edited.getEncodingType(), edited.getTransferPhase(), edited.getIntermediateFile(), edited.getKeepOriginalFile()));

        // Extension checks ignore case, a GIF is a picture but not a sequence, a rate of 0.5 is
        // raised to 1.0, 0.0 stays 0.0 when the flag is true, and the non-numeric "fast" gets a
        // non-null result.
        assertTrue(MediaUtils.isVideoFile("a/b.MOV"));
        assertTrue(MediaUtils.isPictureFile("x.gif") && !MediaUtils.isSequencePictureFile("x.gif"));
        assertEquals(1.0, MediaUtils.normalizeFps(0.5));
        assertEquals(0.0, MediaUtils.normalizeFps(0.0, true));
        assertNotNull(MediaUtils.validateFpsString("fast"));
    }

    @Test
    void bulkChangeFiresOnceAtItsFinish() {
        DefaultMediaLibrary library = new DefaultMediaLibrary(2, 4);
        library.createAndSetDefaultEventBroker();
        List<String> heard = new ArrayList<>();
        MediaLibraryEventBroker broker = library.getEventBroker();
        broker.addMediaLibraryListener(new MediaLibraryListenerAdapter() {
            @Override
            public void collectionChange(MediaCollectionEvent ev) {
                heard.add("collection " + ev.getCollectionIndex());
            }

            @Override
            public void libraryChange(MediaLibraryEvent ev) {
                heard.add("library");
            }
        });
        // While a bulk change is open, events are held back, here two renames and a clear.
        assertTrue(broker.startBulkChange());
        library.getCollection(1).setName("first");
        library.getCollection(1).setName("second");
        library.clear();
        assertEquals(List.of(), heard);
        // Finishing fires one library event and one event for collection 1, whatever the number of
        // changes made meanwhile.
        broker.finishBulkChange(true);
        assertEquals(List.of("library", "collection 1"), heard);
    }
}
