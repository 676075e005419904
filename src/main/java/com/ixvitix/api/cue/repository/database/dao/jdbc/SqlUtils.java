package com.ixvitix.api.cue.repository.database.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

/**
 * Builds the SQL statements of the JDBC cue DAOs. Placeholders follow the given column order, and
 * in an update the SET placeholders come before those of the predicate.
 */
public final class SqlUtils {

    /**
     * Hide constructor
     */
    private SqlUtils() {
    }

    /**
     * @return SELECT * FROM table [WHERE predicate] [ORDER BY order]; null parts are left out
     */
    public static String selectStar(final String table, final String predicate, final String order) {
        return "SELECT * FROM " + table + where(predicate) + (order == null ? "" : " ORDER BY " + order);
    }

    /**
     * @return INSERT INTO table (c1,c2,...) VALUES (?,?,...)
     */
    public static String insert(final String table, final String[] columns) {
        return "INSERT INTO " + table + " (" + String.join(",", columns) + ") VALUES ("
            + String.join(",", Collections.nCopies(columns.length, "?")) + ")";
    }

    /**
     * @return UPDATE table SET c1 = ?, c2 = ?, ... WHERE predicate
     */
    public static String update(final String table, final String predicate, final String[] columns) {
        return "UPDATE " + table + " SET " + String.join(" = ?, ", columns) + " = ?" + where(predicate);
    }

    /**
     * @return DELETE FROM table [WHERE predicate]; a null predicate deletes every row
     */
    public static String delete(final String table, final String predicate) {
        return "DELETE FROM " + table + where(predicate);
    }

    /**
     * @return the column's int value, or null for SQL NULL
     */
    public static Integer getIntegerOrNull(final ResultSet rs, final String column) throws SQLException {
        final int value = rs.getInt(column);
        return rs.wasNull() ? null : value;
    }

    private static String where(final String predicate) {
        return predicate == null ? "" : " WHERE " + predicate;
    }
}
