/*
 * Checks writing a JDOM document with its schema location and reading it back through an
 * XSD-validating factory. Malformed or invalid input raises IxvitixApiXmlException. A document
 * type and an external entity are not loaded.
 */
package com.ixvitix.api.jdom;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.error.IxvitixApiXmlException;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.transform.stream.StreamSource;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.sax.XMLReaderJDOMFactory;
import org.jdom2.input.sax.XMLReaderXSDFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JdomUtilsTest {

    private static final Namespace NS = Namespace.getNamespace("urn:ixvitix:test");
    /**
     * The schema allows a root "show" holding exactly one string element "name" in the test
     * namespace.
     */
    private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:ixvitix:test'"
            + " elementFormDefault='qualified'><xs:element name='show'><xs:complexType><xs:sequence>"
            + "<xs:element name='name' type='xs:string'/></xs:sequence></xs:complexType></xs:element></xs:schema>";

    @Test
    void writesAndReadsValidatedDocuments() throws Exception {
        Element root = JdomUtils.createRootElement("show", NS, "show.xsd");
        root.addContent(new Element("name", NS).setText(" Main  stage "));
        Document doc = new Document(root);
        // The pretty form trims the text's outer spaces but keeps the double space inside it.
        String pretty = JdomUtils.getDocumentString(doc);
        assertTrue(pretty.contains("xsi:schemaLocation=\"urn:ixvitix:test show.xsd\""), pretty);
        assertTrue(pretty.contains(">Main  stage<"), pretty);

        XMLReaderJDOMFactory factory = new XMLReaderXSDFactory(new StreamSource(new StringReader(XSD)));
        // The non-trimmed form keeps the outer spaces, so the value read back equals the one
        // written.
        Document read = JdomUtils.readDocument(JdomUtils.toNonTrimmedString(doc), factory);
        assertEquals(" Main  stage ", read.getRootElement().getChildText("name", NS));
        assertThrows(IxvitixApiXmlException.class,
                () -> JdomUtils.readDocument("<show xmlns='urn:ixvitix:test'><other/></show>", factory));
        // A root that is never closed fails as well.
        assertThrows(IxvitixApiXmlException.class, () -> JdomUtils.readDocument("<show>"));
    }

    @Test
    void externalEntitiesAndDtdsAreNotLoaded(@TempDir Path dir) throws Exception {
        Path secret = Files.writeString(dir.resolve("secret.txt"), "SECRET");
        // The document type points to an unreachable host and the entity to a local file. The
        // parse still succeeds and the file's text is absent from the result.
        Document doc = JdomUtils.readDocument("<!DOCTYPE r SYSTEM 'http://nowhere.invalid/r.dtd' [<!ENTITY x SYSTEM '"
                + secret.toUri() + "'>]><r>&x;</r>");
        assertFalse(JdomUtils.toString(doc).contains("SECRET"));
    }
}
