/*
 * Turns JDOM documents into XML text, either pretty-printed or raw, builds root elements that
 * carry an xsi schemaLocation, and parses XML strings into documents. All writing goes through two
 * shared outputters held in static fields, and the stream, file and string writers all end in the
 * pretty one. Each parse builds a new SAXBuilder with external entity resolution turned off, and
 * any failure is wrapped in IxvitixApiXmlException.
 */
package com.ixvitix.api.jdom;

import com.ixvitix.api.error.ImplementationError;
import com.ixvitix.api.error.IxvitixApiXmlException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaderJDOMFactory;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public final class JdomUtils {
    public static final Namespace xsiNamespace = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    private static final XMLOutputter prettyOutputter = new XMLOutputter(Format.getPrettyFormat());
    /**
     * The raw format keeps text whitespace exactly as it is in the document, while the pretty
     * format trims and reindents it.
     */
    private static final XMLOutputter nonTrimmingOutputter = new XMLOutputter(Format.getRawFormat());

    private JdomUtils() {
    }

    public static String toNonTrimmedString(Document doc) {
        return nonTrimmingOutputter.outputString(doc);
    }

    public static String toString(Document doc) {
        return prettyOutputter.outputString(doc);
    }

    public static void writeDocument(Document doc, OutputStream os) throws IOException {
        prettyOutputter.output(doc, os);
    }

    public static void writeDocument(Document doc, Writer w) throws IOException {
        prettyOutputter.output(doc, w);
    }

    /**
     * Try-with-resources closes the stream even when output throws, and an existing file is
     * overwritten from the start.
     */
    public static void writeDocument(Document doc, File f) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(f)) {
            writeDocument(doc, fos);
        }
    }

    public static String getDocumentString(Document doc) {
        StringWriter writer = new StringWriter();
        try {
            writeDocument(doc, writer);
        } catch (IOException ex) {
            // Should never happen
            throw new ImplementationError("Writing to string writer produced an exception", ex);
        }
        return writer.toString();
    }

    public static void addXsiSchema(Element e) {
        e.addNamespaceDeclaration(xsiNamespace);
    }

    public static void addSchemaLocation(Element e, Namespace namespace, String schemaLocation) {
        // The value is the namespace URI, a space and then the location, so "urn:a" with "a.xsd"
        // gives "urn:a a.xsd", the pair form that xsi:schemaLocation expects.
        e.setAttribute("schemaLocation", namespace.getURI() + " " + schemaLocation, xsiNamespace);
    }

    /**
     * The element gets the xsi prefix declaration and the schemaLocation attribute, both using the
     * namespace it was created in.
     */
    public static Element createRootElement(String name, Namespace ns, String schemaLocation) {
        Element e = new Element(name, ns);
        addXsiSchema(e);
        addSchemaLocation(e, ns, schemaLocation);
        return e;
    }

    public static Document readDocument(String xmlString, XMLReaderJDOMFactory factory) {
        SAXBuilder saxBuilder = new SAXBuilder(factory);
        // Do not resolve external entities
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        StringReader stringReader = new StringReader(xmlString);
        try {
            Document doc = saxBuilder.build(stringReader);
            return doc;
        } catch (Exception ex) {
            throw new IxvitixApiXmlException("Failed to parse XML document", ex);
        }
    }

    public static Document readDocument(String xmlString) {
        SAXBuilder saxBuilder = new SAXBuilder();
        // Do not resolve external entities or load external DTDs
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Unlike the overload that takes a factory, this one also stops the parser from loading
        // external DTDs.
        saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        StringReader stringReader = new StringReader(xmlString);
        try {
            Document doc = saxBuilder.build(stringReader);
            return doc;
        } catch (Exception ex) {
            throw new IxvitixApiXmlException("Failed to parse XML document", ex);
        }
    }

    /**
     * A simple utility function that turns a null string into an empty string
     * @param s The string that may be null
     * @return The original string or an empty string if the original string was null
     */
    public static String blankNull(String s) {
        return s == null ? "" : s;
    }
}
