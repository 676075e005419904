/*
 * Picks the reader that matches a parsed server info document by comparing its root element's
 * namespace URI with the version 1 and version 2 namespace names. It holds one shared instance of
 * each reader, and the default accessor returns the version 2 one.
 */
package com.ixvitix.api.server.info;

import com.ixvitix.api.error.IxvitixApiXmlException;

import org.jdom2.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ServerInfoResponseXmlSerializerBuilder {
    private static final Logger log = LoggerFactory.getLogger(ServerInfoResponseXmlSerializerBuilder.class);
    private ServerInfoResponseXmlSerializerBuilder() {
    }
    private static final ServerInfoResponseXmlSerializerBuilder instance = new ServerInfoResponseXmlSerializerBuilder();

    public static ServerInfoResponseXmlSerializerBuilder getInstance() {
        return instance;
    }

    private static final ServerInfoResponseXmlSerializerV1 serializerV1 = new ServerInfoResponseXmlSerializerV1();
    private static final ServerInfoResponseXmlSerializerV2 serializerV2 = new ServerInfoResponseXmlSerializerV2();

    public ServerInfoResponseXmlSerializerV1 getSerializerV1(){
        return serializerV1;
    }

    public ServerInfoResponseXmlSerializerV2 getSerializerV2(){
        return serializerV2;
    }

    public ServerInfoResponseXmlSerializer getDefaultSerializer(){
        return getSerializerV2();
    }

    /**
     * Compares exact URI strings in V1-then-V2 order; a root in any other namespace throws
     * IxvitixApiXmlException with that namespace in the message.
     */
    public ServerInfoResponseXmlSerializer getCorrectSerializer(final Document document){
        final String namespace = document.getRootElement().getNamespaceURI();
        if(namespace.equals(ServerInfoVersionDefinitionV1.getInstance().getNamespaceName()))
        {
            return getSerializerV1();
        }
        if(namespace.equals(ServerInfoVersionDefinitionV2.getInstance().getNamespaceName()))
        {
            return getSerializerV2();
        }

        throw new IxvitixApiXmlException("Unknown namespace " + namespace);
    }
}
