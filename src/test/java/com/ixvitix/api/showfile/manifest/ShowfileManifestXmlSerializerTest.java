/*
 * Round-trips a manifest through the default serializer and compares each field read back with the
 * one set. The manifest is written to a document, turned into a string, parsed again and then
 * read. A second pass clears the optional peer version to show it reads back as null. It then
 * swaps the timestamp element's text for a word that is not a date, to show that reading fails
 * with an XML exception whose message begins with the date parse failure.
 */
package com.ixvitix.api.showfile.manifest;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.jdom.JdomUtils;
import com.ixvitix.api.version.VersionNumberImpl;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class ShowfileManifestXmlSerializerTest {

    @Test
    void writesAndReadsTheManifest() {
        final ShowfileManifestXmlSerializer serializer = ShowfileManifestXmlSerializerBuilder.getInstance().getDefaultSerializer();
        final ShowfileManifest manifest = new ShowfileManifest();
        manifest.setApplication("Commander");
        manifest.setCreatorVersion(new VersionNumberImpl("3.6.0"));
        manifest.setTimestamp(new Date(1_700_000_000_000L));
        manifest.setRemotePeerVersion(new VersionNumberImpl("3.5.2"));
        manifest.setServerTimezone(TimeZone.getTimeZone("Europe/Helsinki"));

        // Going through a string rather than handing the element tree straight back makes the
        // round trip cover the text form as well.
        final String xml = JdomUtils.toString(serializer.serializeToDocument(manifest));
        final ShowfileManifest read = serializer.deserializeFromDocument(JdomUtils.readDocument(xml));
        assertEquals("Commander", read.getApplication());
        assertEquals(manifest.getCreatorVersion(), read.getCreatorVersion());
        assertEquals(manifest.getTimestamp(), read.getTimestamp());
        assertEquals(manifest.getRemotePeerVersion(), read.getRemotePeerVersion());
        assertEquals("Europe/Helsinki", read.getServerTimezone().getID());

        // the remote peer version is optional; a date that does not parse is an XML error
        manifest.setRemotePeerVersion(null);
        final String noPeer = JdomUtils.toString(serializer.serializeToDocument(manifest));
        assertNull(serializer.deserializeFromDocument(JdomUtils.readDocument(noPeer)).getRemotePeerVersion());
        // The regular expression replaces whatever text the timestamp element holds, so the check
        // does not depend on how the serializer formatted the date.
        final IxvitixApiXmlException error = assertThrows(IxvitixApiXmlException.class, () -> serializer.deserializeFromDocument(
            JdomUtils.readDocument(noPeer.replaceAll("<timestamp>[^<]*</timestamp>", "<timestamp>yesterday</timestamp>"))));
        assertTrue(error.getMessage().startsWith("Failed to parse date"), error.getMessage());
    }
}
