/*
 * Table privilege kinds that can be parsed from text.
 */
package com.ixvitix.api.cue.repository.database.dao;

public enum PrivilegeType {

    SELECT,
    INSERT,
    UPDATE,
    DELETE,
    TRUNCATE,
    REFERENCES,
    TRIGGER;

    /**
     * Compares the input, ignoring case, with each constant's name, so "select" yields SELECT.
     * Unmatched text throws IllegalArgumentException, and a null input throws
     * NullPointerException.
     */
    public static PrivilegeType fromString( String string ) {
        for( PrivilegeType type : values() ) {
            if( string.equalsIgnoreCase( type.toString() ) ) {
                return type;
            }
        }
        throw new IllegalArgumentException( "Unknown value " + string );
    }
}
