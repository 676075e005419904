/*
 * Builds a ServerInfoResponse from a version 1 server info document. It first checks that the root
 * is a server element in the version 1 namespace. It then reads the name, release version,
 * protocol version and minimum accepted version, and the implementation version, looking up every
 * child in that namespace. Version texts are trimmed, while the name text is kept as is.
 */
package com.ixvitix.api.server.info;

import com.ixvitix.api.error.IxvitixApiXmlException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

public class ServerInfoResponseXmlSerializerV1 extends ServerInfoResponseXmlSerializer {

    /**
     * Taken from the version 1 definition, so element lookups and the root check use the same
     * namespace the builder matched on.
     */
    protected static final Namespace namespace;

    static {
        namespace = ServerInfoVersionDefinitionV1.getInstance().getNamespace();
    }

    @Override
    public ServerInfoResponse deserializeFromDocument(final Document document) {
        final Element serverElement = document.getRootElement();

        validateRootElement(serverElement);

        final ServerInfoResponse response = new ServerInfoResponse();

        // getChild matches on both local name and namespace, so a name element in another
        // namespace counts as absent and the name stays null.
        final Element nameElement = serverElement.getChild(ELEMENT_NAME, namespace);
        if (nameElement != null) {
            response.setName(nameElement.getText());
        }

        // Release is optional and, when absent, the response's release stays null; when present,
        // its version child is read without a null check.
        final Element releaseElement = serverElement.getChild(ELEMENT_RELEASE, namespace);
        if (releaseElement != null) {
            ServerInfoResponse.ReleaseDescriptor releaseDescriptor = new ServerInfoResponse.ReleaseDescriptor();
            final Element releaseVersionElement = releaseElement.getChild(ELEMENT_VERSION, namespace);
            releaseDescriptor.setVersionString(releaseVersionElement.getTextTrim());
            response.setRelease(releaseDescriptor);
        }

        // Protocol and implementation, with their version children, are read without null checks,
        // unlike name and release.
        final Element protocolElement = serverElement.getChild(ELEMENT_PROTOCOL, namespace);
        final Element protocolVersionElement = protocolElement.getChild(ELEMENT_VERSION, namespace);
        response.getProtocol().setVersionString(protocolVersionElement.getTextTrim());
        final Element protocolMinAcceptedVersionElement = protocolElement.getChild(ELEMENT_MIN_ACCEPTED_VERSION, namespace);
        response.getProtocol().setMinAcceptedVersionString(protocolMinAcceptedVersionElement.getTextTrim());

        final Element implementationElement = serverElement.getChild(ELEMENT_IMPLEMENTATION, namespace);
        final Element implementationVersionElement = implementationElement.getChild(ELEMENT_VERSION, namespace);
        response.getImplementation().setVersionString(implementationVersionElement.getTextTrim());

        return response;
    }

    /**
     * Run by deserializeFromDocument itself, so a document passed in without going through the
     * builder is still rejected when its root name or namespace does not match.
     */
    private void validateRootElement(Element serverElement) throws IxvitixApiXmlException {
        final String serverElementName = serverElement.getName();
        if (!ELEMENT_SERVER.equals(serverElementName)) {
            throw new IxvitixApiXmlException("Invalid root element [" + serverElementName + "], expected [" + ELEMENT_SERVER + "]");
        }

        final String serverElementNamespaceName = serverElement.getNamespaceURI();
        final String expectedNamespaceName = namespace.getURI();
        if (!expectedNamespaceName.equals(serverElementNamespaceName)) {
            throw new IxvitixApiXmlException("Invalid root element namespace [" + serverElementNamespaceName + "], expected [" + expectedNamespaceName + "]");
        }
    }
}
