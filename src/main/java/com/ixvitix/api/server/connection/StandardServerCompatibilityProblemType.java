/*
 * Built-in compatibility problem types, each with a fixed human-readable description and an id
 * formed from this package name plus the constant name, so ids are unique across constants.
 */
package com.ixvitix.api.server.connection;

/**
 * File: StandardServerCompatibilityProblemType.java<br><br>
 *
 * Standard server compatibility problem type.
 */
public enum StandardServerCompatibilityProblemType implements ServerCompatibilityProblem {
    CLIENT_DATA_PROTOCOL_NOT_ACCEPTED("data protocol not accepted"),
    CLIENT_PROTOCOL_NOT_ACCEPTED("client protocol not accepted"),
    SERVER_PROTOCOL_NOT_ACCEPTED("server protocol not accepted"),
    UNOFFICIAL_CLIENT("unofficial client"),
    UNOFFICIAL_SERVER("unofficial server"),
    CLIENT_SERVER_VERSION_DIFFER("client and server versions differ");

    /**
     * Computed once at class initialization from the enum's own package, so moving the class
     * changes every id.
     */
    private static final String PACKAGE_NAME;

    static {
        PACKAGE_NAME = StandardServerCompatibilityProblemType.class.getPackage().getName();
    }

    /**
     * Fixed per constant and returned unchanged by getDefaultDescription.
     */
    private final String defaultDescription;

    private StandardServerCompatibilityProblemType(String defaultDescription) {
        this.defaultDescription = defaultDescription;
    }

    @Override
    public String getId() {
        // For example, UNOFFICIAL_CLIENT gives
        // "com.ixvitix.api.server.connection.UNOFFICIAL_CLIENT". Renaming a constant changes its
        // id.
        return PACKAGE_NAME + "." + name();
    }

    @Override
    public String getDefaultDescription() {
        return defaultDescription;
    }
}
