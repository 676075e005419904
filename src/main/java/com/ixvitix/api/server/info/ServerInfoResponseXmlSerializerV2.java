/*
 * Builds a ServerInfoResponse from a version 2 server info document, with the root required to be
 * a server element in the version 2 namespace. It reads the same fields as the version 1 reader.
 * In addition it reads an optional binary API commit id under protocol and an optional server
 * commit id under implementation, and stores every child of an optional element as a key/value
 * pair.
 */
package com.ixvitix.api.server.info;

import com.ixvitix.api.error.IxvitixApiXmlException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

public class ServerInfoResponseXmlSerializerV2 extends ServerInfoResponseXmlSerializer {

    /**
     * Element names that only the version 2 reader looks up.
     */
    private static final String ELEMENT_BINARY_API_COMMIT_ID = "binary_api_commit_id";
    private static final String ELEMENT_SERVER_COMMIT_ID = "server_commit_id";
    private static final String ELEMENT_OPTIONAL = "optional";

    protected static final Namespace namespace;

    static {
        namespace = ServerInfoVersionDefinitionV2.getInstance().getNamespace();
    }

    @Override
    public ServerInfoResponse deserializeFromDocument(final Document document) {
        final Element serverElement = document.getRootElement();

        validateRootElement(serverElement);

        final ServerInfoResponse response = new ServerInfoResponse();

        final Element nameElement = serverElement.getChild(ELEMENT_NAME, namespace);
        if (nameElement != null) {
            response.setName(nameElement.getText());
        }

        final Element releaseElement = serverElement.getChild(ELEMENT_RELEASE, namespace);
        if (releaseElement != null) {
            ServerInfoResponse.ReleaseDescriptor releaseDescriptor = new ServerInfoResponse.ReleaseDescriptor();
            final Element releaseVersionElement = releaseElement.getChild(ELEMENT_VERSION, namespace);
            releaseDescriptor.setVersionString(releaseVersionElement.getTextTrim());
            response.setRelease(releaseDescriptor);
        }

        // Protocol and its version and minimum accepted version children are read without null
        // checks; only the commit id child is optional here.
        final Element protocolElement = serverElement.getChild(ELEMENT_PROTOCOL, namespace);
        final Element protocolVersionElement = protocolElement.getChild(ELEMENT_VERSION, namespace);
        response.getProtocol().setVersionString(protocolVersionElement.getTextTrim());
        final Element protocolMinAcceptedVersionElement = protocolElement.getChild(ELEMENT_MIN_ACCEPTED_VERSION, namespace);
        response.getProtocol().setMinAcceptedVersionString(protocolMinAcceptedVersionElement.getTextTrim());
        // When absent, getBinaryApiCommitId keeps returning null.
        final Element binaryApiCommitIdElement = protocolElement.getChild(ELEMENT_BINARY_API_COMMIT_ID, namespace);
        if (binaryApiCommitIdElement != null) {
            response.getProtocol().setBinaryApiCommitId(binaryApiCommitIdElement.getTextTrim());
        }

        final Element implementationElement = serverElement.getChild(ELEMENT_IMPLEMENTATION, namespace);
        final Element implementationVersionElement = implementationElement.getChild(ELEMENT_VERSION, namespace);
        response.getImplementation().setVersionString(implementationVersionElement.getTextTrim());
        final Element implementationServerCommitIdElement = implementationElement.getChild(ELEMENT_SERVER_COMMIT_ID, namespace);
        if (implementationServerCommitIdElement != null) {
            // Calls the package-private setter, which is reachable because this reader and
            // ServerInfoResponse share a package.
            response.getImplementation().setServerCommitIdString(implementationServerCommitIdElement.getTextTrim());
        }

        final Element optionalElement = serverElement.getChild(ELEMENT_OPTIONAL, namespace);
        if(optionalElement != null)
        {
            // Takes direct children only, in any namespace; for example
            // <optional><gui>yes</gui></optional> stores key "gui" with value "yes", and elements
            // nested deeper are not stored as entries of their own.
            for(Element childElement : optionalElement.getChildren())
            {
                response.setOptional(childElement.getName(), childElement.getTextTrim());
            }
        }

        return response;
    }

    /**
     * Same checks as the version 1 reader, but against the version 2 namespace URI.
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
