/*
 * Describes the version 2 server info format: its version label, namespace URI, JDOM Namespace and
 * the class path location of its XSD. One shared instance is exposed through getInstance, typed as
 * SchemaVersionDefinition.
 */
package com.ixvitix.api.server.info;

import com.ixvitix.api.jdom.SchemaVersionDefinition;

import org.jdom2.Namespace;

public class ServerInfoVersionDefinitionV2 implements SchemaVersionDefinition {
    private static final String VERSION = "2.0";
    private static final String NAMESPACE_NAME = "http://ixvitix.com/showtime/serverInfo/2.0";
    /**
     * Built once from NAMESPACE_NAME, so getNamespace and getNamespaceName always describe the
     * same URI.
     */
    private static final Namespace namespace = Namespace.getNamespace(NAMESPACE_NAME);
    private static final String SCHEMA_FILE_NAME = "server_info_2.0.xsd";
    /** Schema path relative to the class loader. */
    private static final String SCHEMA_RESOURCE_PATH = "com/ixvitix/api/server/info/" + SCHEMA_FILE_NAME;
    private static final SchemaVersionDefinition instance = new ServerInfoVersionDefinitionV2();

    private ServerInfoVersionDefinitionV2() {
    }

    public static SchemaVersionDefinition getInstance() {
        return instance;
    }

    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getNamespaceName() {
        return NAMESPACE_NAME;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    public String getSchemaFileName() {
        return SCHEMA_FILE_NAME;
    }

    @Override
    public String getSchemaResourcePath() {
        // ServerInfoReaderFactory loads the version 2 schema from this path through its class
        // loader.
        return SCHEMA_RESOURCE_PATH;
    }
}
