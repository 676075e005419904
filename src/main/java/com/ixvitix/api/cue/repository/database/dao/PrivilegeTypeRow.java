/*
 * Pairs one table name with one PrivilegeType. Both fields are final and set in the constructor,
 * so an instance never changes.
 */
package com.ixvitix.api.cue.repository.database.dao;

public class PrivilegeTypeRow {
    private final String tableName;
    private final PrivilegeType privilegeType;

    public PrivilegeTypeRow( String tableName, PrivilegeType type ) {
        this.tableName = tableName;
        privilegeType = type;
    }

    public String getTableName() {
        return tableName;
    }

    public PrivilegeType getPrivilegeType() {
        return privilegeType;
    }
}
