/*
 * Round-trips a media library through both the default V3 serializer and the V2 serializer. It
 * checks that the builder picks the same serializer back from the written document, that one media
 * placed in two slots reads back as a single object, and that file, input and collection details
 * survive. A second test refuses an unknown root. It then feeds a hand-written V2 document in
 * three forms: a reference that matches a media key, a reference to a key that is not there, and a
 * media element with an extra encoding attribute.
 */
package com.ixvitix.api.showfile.model.media;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.jdom.JdomUtils;
import com.ixvitix.api.model.media.InputMedia;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaLibrary;
import com.ixvitix.api.model.media.RemoteFileMedia;
import com.ixvitix.api.model.media.impl.DefaultInputMedia;
import com.ixvitix.api.model.media.impl.DefaultMediaLibrary;
import com.ixvitix.api.model.media.impl.DefaultRemoteFileMedia;
import com.ixvitix.api.video.CodecType;

import java.util.List;

import org.jdom2.Document;
import org.junit.jupiter.api.Test;

class MediaLibraryXmlSerializerTest {

    private final MediaLibraryXmlSerializerBuilder builder = MediaLibraryXmlSerializerBuilder.getInstance();

    private static void place(MediaLibrary library, Media media, int collection, int slot) {
        // The slot gets the instance returned by the registration call rather than the argument
        // itself.
        library.getSlot(collection, slot).setMedia(library.ensureRegistration(media));
    }

    @Test
    void writesAndReadsTheLibraryInBothVersions() {
        final DefaultMediaLibrary library = new DefaultMediaLibrary();
        final RemoteFileMedia clip = new DefaultRemoteFileMedia("media/clip.mov");
        clip.setName("clip");
        clip.setDescription("opening");
        clip.setCodecType(CodecType.AWX_HQ);
        clip.setSize(1234L);
        clip.setLocalFile("/home/show/clip.mov");
        final RemoteFileMedia sequence = new DefaultRemoteFileMedia("media/seq/frame_0001.png");
        sequence.setIsSequence(true);
        sequence.setFps(25.0);
        // The clip goes into slots 0,3 and 2,0; the read library must return one object for both,
        // so the written form must refer to the media rather than copy it.
        place(library, clip, 0, 3);
        place(library, clip, 2, 0);
        // The later checks read "camera" back as the input's name and "SDI 1" as its source.
        place(library, new DefaultInputMedia("camera", "SDI 1"), 0, 4);
        place(library, sequence, 1, 0);
        library.getCollection(0).setName("Videos");

        // V3 (the default) also writes the collections the library never created, without a name
        for (ShowMediaLibraryXmlSerializer serializer : List.of(builder.getDefaultSerializer(), builder.getSerializerV2())) {
            // The document is parsed again from text, so the builder chooses from a freshly read
            // root rather than the tree it just built.
            final Document document = JdomUtils.readDocument(JdomUtils.toString(serializer.serializeToDocument(library)));
            final ShowMediaLibraryXmlSerializer chosen = builder.getCorrectSerializer(document);
            // The builder must hand back the very instance that wrote the document, matched by the
            // root element.
            assertSame(serializer, chosen);
            final MediaLibrary read = chosen.deserializeFromDocument(document);
            // Slot 0,0 never received media, so it checks that an empty slot reads back the same
            // as in the source library.
            for (int[] slot : new int[][] {{0, 3}, {2, 0}, {1, 0}, {0, 0}}) {
                // The root element name in the message tells which version failed.
                assertEquals(library.getMedia(slot[0], slot[1]), read.getMedia(slot[0], slot[1]), serializer.getRootElementName());
            }
            assertSame(read.getMedia(0, 3), read.getMedia(2, 0));
            final RemoteFileMedia readClip = (RemoteFileMedia) read.getMedia(0, 3);
            assertEquals(CodecType.AWX_HQ, readClip.getCodecType());
            assertEquals(1234L, readClip.getSize());
            assertEquals("/home/show/clip.mov", readClip.getLocalFile());
            assertEquals("Videos", read.getCollection(0).getName());
            // (input media are compared by hand: AbstractMedia.equals sets its remote file field "" against their null getter)
            final InputMedia input = (InputMedia) read.getMedia(0, 4);
            assertEquals("camera", input.getName());
            assertEquals("SDI 1", input.getSource());
        }
    }

    @Test
    void rejectsUnknownRootsAndBrokenReferences() {
        // A root that neither serializer claims makes the builder itself throw.
        assertThrows(IxvitixApiXmlException.class, () -> builder.getCorrectSerializer(JdomUtils.readDocument("<library/>")));
        // The first %s adds attributes to the file media element; the second is the slot's media
        // reference, to be matched against key 0.
        final String v2 = "<mediaLibrary xmlns='http://vendor.example/showtime/show/2.0' collectionCount='2' collectionSlotCount='2'>"
            + "<media><fileMedia remoteFile='a.mov' key='0' name='a'%s/></media>"
            + "<collections><collection index='0' name='c'><slot index='1' media-ref='%s'/></collection></collections></mediaLibrary>";
        final ShowMediaLibraryXmlSerializer serializer = builder.getSerializerV2();
        // Reference 0 matches key 0, so collection 0, slot 1 holds the media named a.
        assertEquals("a", serializer.deserializeFromDocument(JdomUtils.readDocument(String.format(v2, "", "0"))).getMedia(0, 1).getName());
        // Reference 1 matches no media key, and reading fails.
        assertThrows(IxvitixApiXmlException.class, () -> serializer.deserializeFromDocument(JdomUtils.readDocument(String.format(v2, "", "1"))));
        // The same document with this encoding attribute added is refused too.
        assertThrows(IxvitixApiXmlException.class,
            () -> serializer.deserializeFromDocument(JdomUtils.readDocument(String.format(v2, " encoding='MPEG'", "0"))));
    }
}
