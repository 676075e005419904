/*
 * Feeds server info documents into the parser from ServerInfoResponseXmlParser.getInstance and
 * checks the typed response it returns. One test reads a full 2.0 document and a minimal 1.0
 * document and compares the getters. The other passes documents that break a schema rule or use an
 * unknown namespace, and expects IxvitixApiXmlException for each. Documents are built by joining a
 * root start tag, shared fragments and a closing </server>.
 */
package com.ixvitix.api.server.info;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.error.IxvitixApiXmlException;

import org.junit.jupiter.api.Test;

/** Server info XML read by ServerInfoResponseXmlParser: validated by the bundled XSDs, then read by the V1 or V2 serializer. */
class ServerInfoXmlTest {

    /**
     * The two root start tags differ only in namespace. Whatever is appended must end with
     * </server> for the document to be well formed.
     */
    private static final String V1 = "<server xmlns=\"http://ixvitix.com/showtime/serverInfo/1.0\">";
    private static final String V2 = "<server xmlns=\"http://ixvitix.com/showtime/serverInfo/2.0\">";
    /**
     * This protocol element is valid under both versions. The 2.0 sample writes its own instead so
     * it can add binary_api_commit_id.
     */
    private static final String PROTOCOL = "<protocol><version>11</version><minAcceptedVersion>10</minAcceptedVersion></protocol>";

    /**
     * Each call goes through the instance returned by getInstance. No parser is built per test.
     */
    private static ServerInfoResponse parse(String xml) {
        return ServerInfoResponseXmlParser.getInstance().parse(xml);
    }

    @Test
    void readsBothVersions() {
        // Several values are padded with spaces, and a foreign-namespace element sits inside
        // optional. This shows which values come back trimmed and that optional accepts elements
        // from other namespaces.
        ServerInfoResponse v2 = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + V2
                + "<implementation><version> 3.6.0 </version><server_commit_id>c0ffee</server_commit_id></implementation>"
                + "<name> Stage A </name><release><version>3.6.0</version></release>"
                + "<protocol><version>11</version><minAcceptedVersion>10</minAcceptedVersion><binary_api_commit_id>abc</binary_api_commit_id></protocol>"
                + "<optional><gpu> RTX </gpu><any xmlns=\"urn:other\">x</any></optional></server>");
        // The name keeps its padding, while the implementation version and the gpu value come back
        // trimmed. Whether a value is trimmed therefore depends on which element it is read from.
        assertEquals(" Stage A ", v2.getName());
        assertEquals("3.6.0", v2.getRelease().getVersionString());
        assertEquals("11", v2.getProtocol().getVersionString());
        assertEquals("10", v2.getProtocol().getMinAcceptedVersionString());
        assertEquals("abc", v2.getProtocol().getBinaryApiCommitId());
        assertEquals("3.6.0", v2.getImplementation().getVersionString());
        assertEquals("c0ffee", v2.getImplementation().getServerCommitIdString());
        assertEquals("RTX", v2.getOptional("gpu"));

        // A 1.0 document carries no name or release, so those getters return null instead of
        // throwing.
        ServerInfoResponse v1 = parse(V1 + PROTOCOL + "<implementation><version>2.4.1</version></implementation></server>");
        assertNull(v1.getName());
        assertNull(v1.getRelease());
        assertEquals("10", v1.getProtocol().getMinAcceptedVersionString());
        assertEquals("2.4.1", v1.getImplementation().getVersionString());
    }

    /**
     * Each document below breaks exactly one rule. Each must end in IxvitixApiXmlException rather
     * than a partly filled response.
     */
    @Test
    void rejectsDocumentsTheSchemasDoNotAccept() {
        // no implementation
        assertThrows(IxvitixApiXmlException.class, () -> parse(V2 + PROTOCOL + "</server>"));
        // optional is 2.0 only
        assertThrows(IxvitixApiXmlException.class, () -> parse(V1 + PROTOCOL
                + "<implementation><version>1</version></implementation><optional/></server>"));
        // release without version
        assertThrows(IxvitixApiXmlException.class, () -> parse(V2 + "<release/>" + PROTOCOL
                + "<implementation><version>1</version></implementation></server>"));
        // unknown namespace
        assertThrows(IxvitixApiXmlException.class, () -> parse("<server xmlns=\"http://ixvitix.com/showtime/serverInfo/3.0\">"
                + PROTOCOL + "<implementation><version>1</version></implementation></server>"));
    }
}
