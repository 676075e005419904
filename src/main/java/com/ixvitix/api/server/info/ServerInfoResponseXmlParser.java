/*
 * Turns a server info XML string into a ServerInfoResponse. The text is read with the shared
 * schema-aware reader factory, and the root namespace then chooses the version 1 or version 2
 * reader, which builds the result. One stateless instance is shared by all callers.
 */
package com.ixvitix.api.server.info;

import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.jdom.JdomUtils;

import org.jdom2.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for parsing server info response XML.
 */
public final class ServerInfoResponseXmlParser {

    private static final Logger log = LoggerFactory.getLogger(ServerInfoResponseXmlParser.class);

    private ServerInfoResponseXmlParser() {
    }

    private static final ServerInfoResponseXmlParser instance = new ServerInfoResponseXmlParser();

    public static ServerInfoResponseXmlParser getInstance() {
        return instance;
    }

    /**
     * Validates against the built-in schemas, then picks the serializer by root namespace. Invalid
     * XML or an unknown namespace throws IxvitixApiXmlException.
     */
    public ServerInfoResponse parse(final String serverInfoXml) {

        Document document = readDocument(serverInfoXml);

        final ServerInfoResponseXmlSerializerBuilder serializerBuilder = ServerInfoResponseXmlSerializerBuilder.getInstance();
        final ServerInfoResponseXmlSerializer serializer = serializerBuilder.getCorrectSerializer(document);
        final ServerInfoResponse serverInfoResponse = serializer.deserializeFromDocument(document);
        return serverInfoResponse;
    }

    private Document readDocument(final String serverInfoXml) {
        try {
            // An IxvitixApiXmlException from reading is logged here and then rethrown unchanged,
            // so callers still receive the original exception.
            final Document document = JdomUtils.readDocument(serverInfoXml, ServerInfoReaderFactory.getInstance());
            return document;
        } catch (IxvitixApiXmlException ex) {
            log.error("Failed to parse server info XML", ex);
            throw ex;
        }
    }
}
