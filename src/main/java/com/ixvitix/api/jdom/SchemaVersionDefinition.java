/*
 * Describes one schema version: its version, namespace and schema file location.
 */
package com.ixvitix.api.jdom;

import org.jdom2.Namespace;

public interface SchemaVersionDefinition {
    String getVersion();

    String getNamespaceName();

    Namespace getNamespace();

    String getSchemaFileName();

    String getSchemaResourcePath();
}
