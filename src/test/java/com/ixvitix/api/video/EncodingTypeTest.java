/*
 * Checks which encodings a user can pick, what codec, extension and minimum server version the
 * chosen one carries, and how EncodingUtils names the server target file for a source and codec.
 */
package com.ixvitix.api.video;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.file.ImageSequence;
import com.ixvitix.api.file.LocalFileRep;
import com.ixvitix.api.version.VersionNumberImpl;

import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.Test;

class EncodingTypeTest {

    @Test
    void choosesAnEncodingAndNamesItsTarget() {
        EncodingType[] choices = EncodingType.userSelectableTypes();
        assertFalse(Arrays.asList(choices).contains(EncodingType.NOT_ENCODABLE));
        assertFalse(Arrays.asList(EncodingType.userSelectableDefaults()).contains(EncodingType.DEFAULT));

        // Relies on the order of userSelectableTypes, because the last entry must be the AWX Alpha
        // HQ type.
        EncodingType chosen = choices[choices.length - 1];
        assertEquals("AWX Alpha HQ", chosen.toString());
        assertTrue(chosen.isEncodingNeeded());
        assertEquals(CodecType.AWX_HQ_ALPHA, chosen.getTargetCodecType());
        assertEquals("awx", chosen.getTargetCodecType().getExtension());
        // The codec's constant name is what goes into the XML.
        assertEquals(CodecType.AWX_HQ_ALPHA, CodecType.valueOf(chosen.getTargetCodecType().name()));

        assertNull(EncodingType.ORIGINAL.getTargetCodecType());
        assertEquals(Set.of("awx"), EncodingType.encodingExtension());
        assertTrue(new VersionNumberImpl("2.7.0").isAtLeast(EncodingType.MINIMUM_VERSION_FOR_AWX));
        // With the check above, this pins the minimum: the pre-release 2.7.0-alpha3 sorts before
        // it, while plain 2.7.0 reaches it.
        assertTrue(new VersionNumberImpl("2.7.0-alpha3").isEarlier(EncodingType.MINIMUM_VERSION_FOR_AWX));
    }

    @Test
    void namesTheTargetOfTheChosenEncoding() {
        assertEquals("/media/out/clip.awx",
                EncodingUtils.serverSource2serverTarget(CodecType.AWX, "/media/in/clip.mov", "/media/out", null));
        // With no output folder and a source already ending in .awx, the target stays in the
        // source folder and gains " (encoded)", so its name differs from the source.
        assertEquals("/media/in/clip (encoded).awx",
                EncodingUtils.serverSource2serverTarget(CodecType.AWX_HQ, "/media/in/clip.awx", null, null));
        ImageSequence sequence = new ImageSequence(new LocalFileRep("/media/in/seq_0001.png"), "seq_", 50, 0);
        // For an image sequence, the target's base name is the sequence prefix, not the %04d
        // pattern.
        assertEquals("/media/in/seq_.awx",
                EncodingUtils.serverSource2serverTarget(CodecType.AWX, "/media/in/seq_%04d.png", null, sequence));
        // A null codec leaves the source path unchanged.
        assertEquals("/media/in/clip.mov", EncodingUtils.serverSource2serverTarget(null, "/media/in/clip.mov", null, null));
    }
}
