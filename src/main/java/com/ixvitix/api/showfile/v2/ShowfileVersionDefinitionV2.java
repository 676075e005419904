/*
 * Supplies the version string, XML namespace and classpath schema location for version 2.0 show
 * files through one shared SchemaVersionDefinition, with each value built once from VERSION when
 * the class loads.
 */
package com.ixvitix.api.showfile.v2;

import com.ixvitix.api.jdom.SchemaVersionDefinition;

import org.jdom2.Namespace;

public final class ShowfileVersionDefinitionV2 implements SchemaVersionDefinition {
	private static final String VERSION = "2.0";
	private static final String NAMESPACE_NAME = "http://vendor.example/showtime/show/" + VERSION;
	private static final Namespace namespace = Namespace.getNamespace(NAMESPACE_NAME);
	private static final String SCHEMA_FILE_NAME = "show_" + VERSION + ".xsd";
	/**
	 * The path is relative to the classpath root and resolves to
	 * "com/ixvitix/api/showfile/xsd/show_2.0.xsd".
	 */
	private static final String SCHEMA_RESOURCE_PATH = "com/ixvitix/api/showfile/xsd/" + SCHEMA_FILE_NAME;

	/**
	 * Created eagerly at class load, and the private constructor keeps this the only instance.
	 */
	private static final SchemaVersionDefinition instance = new ShowfileVersionDefinitionV2();

	private ShowfileVersionDefinitionV2() {
	}

	public static SchemaVersionDefinition getInstance() {
		return instance;
	}

	public String getVersion() {
		return VERSION;
	}

	public String getNamespaceName() {
		return NAMESPACE_NAME;
	}

	/* (non-Javadoc)
	 * @see com.ixvitix.api.jdom.SchemaVersionDefinition#getNamespace()
	 */
	@Override
	public Namespace getNamespace() {
		return namespace;
	}

	/* (non-Javadoc)
	 * @see com.ixvitix.api.jdom.SchemaVersionDefinition#getSchemaFileName()
	 */
	@Override
	public String getSchemaFileName() {
		return SCHEMA_FILE_NAME;
	}

	/* (non-Javadoc)
	 * @see com.ixvitix.api.jdom.SchemaVersionDefinition#getSchemaResourcePath()
	 */
	@Override
	public String getSchemaResourcePath() {
		return SCHEMA_RESOURCE_PATH;
	}
}
