/*
 * Handles database upkeep and metadata queries through the inherited Spring JdbcTemplate: it runs
 * a vacuum analyze, turns the db_notify triggers off and on for the cue, cueparameter, cuestack
 * and cuestackentry tables, and reads the table grants of one fixed grantee. The trigger and
 * privilege methods do nothing when no template is set, and they log a DataAccessException instead
 * of throwing it. getPrivileges passes each grant row through PrivilegeRowMapper and groups the
 * rows into a map from table name to a set of privilege types.
 */
package com.ixvitix.api.cue.repository.database.dao.jdbc;

import com.ixvitix.api.cue.repository.database.dao.AuxiliaryDao;
import com.ixvitix.api.cue.repository.database.dao.PrivilegeType;
import com.ixvitix.api.cue.repository.database.dao.PrivilegeTypeRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class JdbcAuxiliaryDao extends JdbcDaoSupport implements AuxiliaryDao {
    private static final Logger log = LoggerFactory.getLogger(JdbcAuxiliaryDao.class);

    public static final String COLUMN_PRIVILEGE_TYPE = "privilege_type";
    public static final String COLUMN_TABLE_NAME = "table_name";

    /**
     * Unlike the other methods here, this one neither checks the template for null nor catches
     * DataAccessException, so any failure reaches the caller.
     */
    @Override
    public void vacuumAnalyze() {
        log.debug("Starting DB vacuum analyze");
        getJdbcTemplate().execute("vacuum analyze");
        log.debug("Ended DB vacuum analyze");
    }

    @Override
    public void disableNotifyTriggers() {
        final JdbcTemplate jdbcTemplate = getJdbcTemplate();
        // With no template configured, the method returns without touching the triggers.
        if (jdbcTemplate != null) {
            try {
                log.debug("Disabling db_notify triggers");

                // Disable
                jdbcTemplate.execute("ALTER TABLE cue DISABLE TRIGGER db_notify_cue");
                // The statements run one at a time, so if one fails the rest are skipped and the
                // ones already run are not undone here.
                jdbcTemplate.execute("ALTER TABLE cueparameter DISABLE TRIGGER db_notify_cueparameter");
                jdbcTemplate.execute("ALTER TABLE cuestack DISABLE TRIGGER db_notify_cs");
                jdbcTemplate.execute("ALTER TABLE cuestackentry DISABLE TRIGGER db_notify_cse");
            } catch (final DataAccessException ex) {
                log.error("Failed to disable triggers. Not fatal as loading a show will work even with unexpected state of triggers", ex);
            }
        }
    }

    @Override
    public void enableNotifyTriggers() {
        final JdbcTemplate jdbcTemplate = getJdbcTemplate();
        if (jdbcTemplate != null) {
            try {
                log.debug("Enabling db_notify triggers");

                // Enable
                jdbcTemplate.execute("ALTER TABLE cue ENABLE TRIGGER db_notify_cue");
                // Re-enables the same four triggers that disableNotifyTriggers turns off, in the
                // same table order.
                jdbcTemplate.execute("ALTER TABLE cueparameter ENABLE TRIGGER db_notify_cueparameter");
                jdbcTemplate.execute("ALTER TABLE cuestack ENABLE TRIGGER db_notify_cs");
                jdbcTemplate.execute("ALTER TABLE cuestackentry ENABLE TRIGGER db_notify_cse");
            } catch (final DataAccessException ex) {
                log.error("Failed to enable triggers. Not fatal as loading a show will work even with unexpected state of triggers", ex);
            }
        }
    }

    /**
     * Reads the two columns by name, so column order in the SELECT does not matter; the privilege
     * text is converted through PrivilegeType.fromString.
     */
    private static class PrivilegeRowMapper implements RowMapper<PrivilegeTypeRow> {
        @Override
        public PrivilegeTypeRow mapRow(final ResultSet rs, final int row) throws SQLException {
            final String tableName = rs.getString(COLUMN_TABLE_NAME);
            final PrivilegeType type = PrivilegeType.fromString(rs.getString(COLUMN_PRIVILEGE_TYPE));
            return new PrivilegeTypeRow(tableName, type);
        }
    }

    /**
     * The mapper keeps no state, so one instance serves every query.
     */
    private final PrivilegeRowMapper privilegeRowMapper = new PrivilegeRowMapper();

    @Override
    public Map<String, Set<PrivilegeType>> getPrivileges() {
        // Stays empty when there is no template or the query fails, so callers cannot tell a
        // failure apart from having no grants.
        final Map<String, Set<PrivilegeType>> result = new HashMap<String, Set<PrivilegeType>>();

        final JdbcTemplate jdbcTemplate = getJdbcTemplate();
        if (jdbcTemplate != null) {
            try {
                log.debug("Querying privileges");

                // The grantee is written into the SQL as a literal, not bound as a parameter.
                final String sql = "SELECT table_name,privilege_type FROM information_schema.role_table_grants WHERE grantee = 'picmedia'";
                final List<PrivilegeTypeRow> rows = jdbcTemplate.query(sql, privilegeRowMapper);
                for (final PrivilegeTypeRow row : rows) {
                    final String tableName = row.getTableName();
                    // Groups rows by table: for example, rows (cue, SELECT), (cue, INSERT) and
                    // (cuestack, SELECT) give {cue=[SELECT, INSERT], cuestack=[SELECT]}, and a
                    // repeated row adds nothing because each table's privileges are kept in a set.
                    Set<PrivilegeType> privilegeSet = result.get(tableName);
                    if (privilegeSet == null) {
                        privilegeSet = new HashSet<PrivilegeType>();
                        result.put(tableName, privilegeSet);
                    }
                    privilegeSet.add(row.getPrivilegeType());
                }
            } catch (final DataAccessException ex) {
                log.error("Failed to query privileges", ex);
            }
        }

        return result;
    }
}
