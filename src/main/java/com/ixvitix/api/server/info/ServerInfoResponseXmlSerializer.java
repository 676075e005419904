/*
 * Base for version-specific readers that build a ServerInfoResponse from a parsed document. It
 * also holds the element names both versions share, and each subclass looks these names up in its
 * own namespace.
 */
package com.ixvitix.api.server.info;

import org.jdom2.Document;

public abstract class ServerInfoResponseXmlSerializer {
    /**
     * xmlns is the attribute name XML uses to declare a default namespace.
     */
    public static final String ATTRIBUTE_NAMESPACE = "xmlns";
    public static final String ELEMENT_SERVER = "server";
    protected static final String ELEMENT_NAME = "name";
    protected static final String ELEMENT_RELEASE = "release";
    protected static final String ELEMENT_PROTOCOL = "protocol";
    protected static final String ELEMENT_IMPLEMENTATION = "implementation";
    protected static final String ELEMENT_VERSION = "version";
    protected static final String ELEMENT_MIN_ACCEPTED_VERSION = "minAcceptedVersion";
    protected static final String ELEMENT_BUNDLE = "bundle";
    protected static final String ELEMENT_BUNDLED_GUI = "gui";

    public abstract ServerInfoResponse deserializeFromDocument(final Document document);
}
