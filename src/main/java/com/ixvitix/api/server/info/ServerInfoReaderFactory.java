/*
 * Provides one shared JDOM reader factory that validates documents against both packaged server
 * info schemas, version 1 and version 2. The schema sources are loaded from the class path while
 * the class initializes. A schema load or factory failure there is thrown as
 * IxvitixApiXmlException from class initialization, so getInstance is never reached with a partly
 * built factory.
 */
package com.ixvitix.api.server.info;

import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.util.XmlUtils;

import java.io.IOException;

import javax.xml.transform.Source;

import org.jdom2.JDOMException;
import org.jdom2.input.sax.XMLReaderXSDFactory;

/**
 * Singleton class which holds reusable XMLReaderXSDFactory, containing references to all built-in XMLSchemas.
 */
public final class ServerInfoReaderFactory extends XMLReaderXSDFactory {
    private final static ServerInfoReaderFactory instance;

    static {
        try {
            instance = new ServerInfoReaderFactory();
        } catch (JDOMException ex) {
            throw new IxvitixApiXmlException("Failed to create server info reader factory", ex);
        }
    }

    private ServerInfoReaderFactory() throws JDOMException {
        // preloadSchemas has to run before the superclass constructor, which is why it is static
        // and takes no instance state.
        super(preloadSchemas());
    }

    public static ServerInfoReaderFactory getInstance() {
        return instance;
    }

    /**
     * Builds the array in V1-then-V2 order; an IOException while reading either resource is
     * wrapped as IxvitixApiXmlException.
     */
    private static Source[] preloadSchemas() {
        try {
            Source[] schemas = new Source[]{
                    createSchemaSourceV1(),
                    createSchemaSourceV2()
            };
            return schemas;
        } catch (IOException ex) {
            throw new IxvitixApiXmlException("Failed to load built-in schemas", ex);
        }
    }

    private static Source createSchemaSourceV1() throws IOException {
        return XmlUtils.createPackagedSource(
                ServerInfoReaderFactory.class.getClassLoader(),
                ServerInfoVersionDefinitionV1.getInstance().getSchemaResourcePath()
        );
    }

    private static Source createSchemaSourceV2() throws IOException {
        return XmlUtils.createPackagedSource(
                ServerInfoReaderFactory.class.getClassLoader(),
                ServerInfoVersionDefinitionV2.getInstance().getSchemaResourcePath()
        );
    }
}
