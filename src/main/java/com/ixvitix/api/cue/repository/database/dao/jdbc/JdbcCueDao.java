/*
 * Stores Cue records in the cue table through Spring JDBC. The SQL strings are built once, at
 * class load, from the column-name arrays through SqlUtils, and CueRowMapper turns each row into a
 * CueImpl that holds a CueDataImpl; the macro goes through CueMacroSerialization in both
 * directions. Query and update failures are wrapped in CueRepositoryFailureException. When a
 * delete breaks the foreign key from cuestackentry, it is reported as CueIsInUseException instead.
 * reserveNextNumber locks the table and returns the next free cue_number, which a caller can put
 * into the CueData it passes to insert within the same transaction.
 */
package com.ixvitix.api.cue.repository.database.dao.jdbc;

import com.ixvitix.api.cue.Cue;
import com.ixvitix.api.cue.CueData;
import com.ixvitix.api.cue.CueMacroSerialization;
import com.ixvitix.api.cue.impl.CueDataImpl;
import com.ixvitix.api.cue.impl.CueImpl;
import com.ixvitix.api.cue.repository.database.dao.CueDao;
import com.ixvitix.api.cue.repository.database.exceptions.CueIsInUseException;
import com.ixvitix.api.cue.repository.database.exceptions.CueRepositoryFailureException;
import com.ixvitix.api.cue.repository.database.exceptions.RunawayDeleteException;
import com.ixvitix.api.cue.repository.database.exceptions.RunawayUpdateException;
import com.ixvitix.api.util.ApiUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.KeyHolder;

public class JdbcCueDao extends JdbcDaoSupport implements CueDao {
    private static final Logger log = LoggerFactory.getLogger(JdbcCueDao.class);

    private static final String NULL_ID_MSG = "Null id";
    private static final String FAILED_TO_DELETE_CUE_MSG = "Failed to delete from cue table";

    public static final String TABLE = "cue";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NUMBER = "cue_number";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_WAIT_TIME = "wait_time";
    public static final String COLUMN_FADE_TIME = "fade_time";
    public static final String COLUMN_HOLD_TIME = "hold_time";
    public static final String COLUMN_TRANSITION_TYPE = "transition_type";
    public static final String COLUMN_MACRO = "macro";

    /**
     * Returned by reserveNextNumber when the table has no rows.
     */
    public static final int INITIAL_CUE_NUMBER = 1;

    private static class CueRowMapper implements RowMapper<Cue> {
        @Override
        public Cue mapRow(final ResultSet rs, final int row) throws SQLException {
            // ResultSet.getInt and getLong return 0 for SQL NULL, so a NULL in any of these
            // numeric columns becomes 0 in the mapped cue.
            final Integer id = rs.getInt(JdbcCueDao.COLUMN_ID);

            final CueDataImpl data = new CueDataImpl();
            data.setNumber(rs.getInt(JdbcCueDao.COLUMN_NUMBER));
            data.setName(rs.getString(JdbcCueDao.COLUMN_NAME));
            data.setWaitTime(rs.getLong(JdbcCueDao.COLUMN_WAIT_TIME));
            data.setFadeTime(rs.getLong(JdbcCueDao.COLUMN_FADE_TIME));
            data.setHoldTime(rs.getLong(JdbcCueDao.COLUMN_HOLD_TIME));
            data.setTransitionTypeId(rs.getInt(JdbcCueDao.COLUMN_TRANSITION_TYPE));
            data.setMacro(CueMacroSerialization.fromDatabaseFormat(rs.getString(JdbcCueDao.COLUMN_MACRO)));

            return new CueImpl(id, data);
        }
    }

    /**
     * The mapper keeps no state, so this one static instance serves every query.
     */
    private static final CueRowMapper rowMapper = new CueRowMapper();

    private static final String BY_ID_PREDICATE = COLUMN_ID + " = ?";
    private static final String BY_NUMBER_ORDER = COLUMN_NUMBER + " asc";

    /**
     * cue_number is set on insert but is not among the columns that updateById writes.
     */
    private static final String[] keyColumns = new String[] { COLUMN_NUMBER };
    // Do not include ID column in data columns
    private static final String[] dataColumns = new String[] { COLUMN_NAME,
        COLUMN_WAIT_TIME, COLUMN_FADE_TIME, COLUMN_HOLD_TIME,
        COLUMN_TRANSITION_TYPE, COLUMN_MACRO };
    /**
     * Gives the column order number, name, wait, fade, hold, transition, macro;
     * configurePreparedStatement binds parameters 1 to 7 in exactly this order, so changing either
     * array means changing those indexes.
     */
    private static final String[] keyAndDataColumns = (String[]) ApiUtils.arrayMerge(keyColumns, dataColumns);

    private static final String SELECT_BY_ID_SQL = SqlUtils.selectStar(TABLE, BY_ID_PREDICATE, null);

    @Override
    public Cue selectById(final Integer cueId) {
        if (cueId == null) {
            throw new IllegalArgumentException();
        } else {
            try {
                final List<Cue> result = getJdbcTemplate().query(SELECT_BY_ID_SQL, rowMapper, cueId);
                // singleResult returns null when no row matches and throws when more than one
                // does; the catch below wraps that exception in CueRepositoryFailureException.
                return DataAccessUtils.singleResult(result);
            } catch (final Exception ex) {
                throw new CueRepositoryFailureException("Failed to select from cue table", ex);
            }
        }
    }

    private static final String SELECT_ALL_SQL = SqlUtils.selectStar(TABLE, null, BY_NUMBER_ORDER);

    @Override
    public List<Cue> selectAll() {
        try {
            // Every exception, including one caused by a missing template, is wrapped in
            // CueRepositoryFailureException.
            return getJdbcTemplate().query(SELECT_ALL_SQL, rowMapper);
        } catch (final Exception ex) {
            throw new CueRepositoryFailureException("Failed to select from cue table", ex);
        }
    }

    @Override
    public Integer reserveNextNumber() {
        final JdbcTemplate template = getJdbcTemplate();
        // PostgreSQL accepts LOCK TABLE only inside a transaction block, so this must run in the
        // caller's transaction. The SHARE ROW EXCLUSIVE lock holds until that transaction ends and
        // keeps other writers and other reservations from changing cue_number meanwhile.
        template.execute("lock cue in share row exclusive mode");
        // max() yields SQL NULL on an empty table, which gives INITIAL_CUE_NUMBER; with 3, 5 and 7
        // present it returns 8. This method has no catch, so database errors reach the caller
        // unwrapped.
        final Integer currentMax = template.queryForObject("select max(cue_number) from cue", Integer.class);
        if (currentMax == null) {
            return INITIAL_CUE_NUMBER;
        } else {
            return currentMax.intValue() + 1;
        }
    }

    private static final String INSERT_SQL = SqlUtils.insert(TABLE, keyAndDataColumns);

    @Override
    public Integer insert(final CueData data) {
        try {
            final KeyHolder keyHolder = new GeneratedKeyHolder();

            getJdbcTemplate().update(new PreparedStatementCreator() {
                @Override
                public PreparedStatement createPreparedStatement(final Connection connection) throws SQLException {
                    // Asks the driver to return the generated id column; CueDaoUtils turns the
                    // name into "ID" when the jdbcDriverName system property contains "hsqldb",
                    // and leaves it as "id" otherwise.
                    final PreparedStatement ps = connection.prepareStatement(INSERT_SQL, CueDaoUtils.getIDFieldArrWithCorrectCase(COLUMN_ID));
                    try {
                        configurePreparedStatement(ps, data);
                        return ps;
                    } catch (final SQLException ex) {
                        log.error("Failed to configure prepared statement", ex);
                        JdbcUtils.closeStatement(ps);
                        throw ex;
                    }
                }

                private void configurePreparedStatement(final PreparedStatement ps, final CueData data) throws SQLException {
                    ps.setInt(1, data.getNumber());
                    ps.setString(2, data.getName());
                    ps.setLong(3, data.getWaitTime());
                    ps.setLong(4, data.getFadeTime());
                    ps.setLong(5, data.getHoldTime());
                    ps.setInt(6, data.getTransitionTypeId());
                    ps.setString(7, CueMacroSerialization.toDatabaseFormat(data.getMacro()));
                }
            }, keyHolder);

            // The only requested key column is id, so the single generated key is the new row's
            // id; any exception raised while reading it is wrapped by the catch below.
            return keyHolder.getKey().intValue();
        } catch (final Exception ex) {
            throw new CueRepositoryFailureException("Failed to insert into cue table", ex);
        }
    }

    /**
     * Sets only the data columns, so updateById never changes cue_number; the id is bound last,
     * for the WHERE predicate.
     */
    private static final String UPDATE_BY_ID_SQL = SqlUtils.update(TABLE, BY_ID_PREDICATE, dataColumns);

    @Override
    public boolean updateById(final Integer cueId, final CueData data) {
            if (cueId == null) {
                throw new IllegalArgumentException(NULL_ID_MSG);
            } else {
                try {
                    // The arguments follow dataColumns in order, then the id, matching the
                    // placeholders in UPDATE_BY_ID_SQL.
                    final int result = getJdbcTemplate().update(
                        UPDATE_BY_ID_SQL,
                        data.getName(),
                        data.getWaitTime(),
                        data.getFadeTime(),
                        data.getHoldTime(),
                        data.getTransitionTypeId(),
                        CueMacroSerialization.toDatabaseFormat(data.getMacro()),
                        cueId
                    );

                    // At most one record may be updated for a single id
                    if (result > 1) {
                        throw new RunawayUpdateException(cueId, result);
                    } else {
                        // Returns false when no row has this id.
                        return (result > 0);
                    }
                } catch (final Exception ex) {
                    throw new CueRepositoryFailureException("Failed to update cue table", ex);
                }
            }
    }

    private static final String DELETE_BY_ID_SQL = SqlUtils.delete(TABLE, BY_ID_PREDICATE);

    @Override
    public boolean deleteById(final Integer cueId) throws CueIsInUseException {
        if (cueId == null) {
            throw new IllegalArgumentException(NULL_ID_MSG);
        } else {
            try {
                // Returns true only when a row was deleted and false when the id does not exist;
                // more than one deleted row raises RunawayDeleteException.
                final int result = getJdbcTemplate().update(DELETE_BY_ID_SQL, cueId);

                // Return true only when one record is deleted
                if (result > 1) {
                    throw new RunawayDeleteException(cueId, result);
                } else {
                    return (result > 0);
                }
            } catch (final DataIntegrityViolationException ex) {
                // Only a violation that isCueUsedInStack recognises becomes CueIsInUseException;
                // any other integrity error is wrapped like any other failure.
                if (isCueUsedInStack(ex)) {
                    throw new CueIsInUseException("Cue is referenced from a cue stack", ex);
                } else {
                    throw new CueRepositoryFailureException(FAILED_TO_DELETE_CUE_MSG, ex);
                }
            } catch (final Exception ex) {
                throw new CueRepositoryFailureException(FAILED_TO_DELETE_CUE_MSG, ex);
            }
        }
    }

    private static final String DELETE_ALL_SQL = SqlUtils.delete(TABLE, null);

    @Override
    public void deleteAll() throws CueIsInUseException {
        try {
            // The whole table is cleared by one statement, so if any cue is still referenced from
            // a cue stack the delete fails as a whole and raises CueIsInUseException.
            getJdbcTemplate().update(DELETE_ALL_SQL);
        } catch (final DataIntegrityViolationException ex) {
            if (isCueUsedInStack(ex)) {
                throw new CueIsInUseException("Cue is referenced from a cue stack", ex);
            } else {
                throw new CueRepositoryFailureException(FAILED_TO_DELETE_CUE_MSG, ex);
            }
        } catch (final Exception ex) {
            throw new CueRepositoryFailureException(FAILED_TO_DELETE_CUE_MSG, ex);
        }
    }

    /**
     * Recognises the violation by its text: the most specific cause must have a class name
     * containing "postgresql" and a message naming the cuestackentry_cue_id_fkey foreign key. With
     * any other driver this returns false, so the caller reports a plain
     * CueRepositoryFailureException.
     */
    private boolean isCueUsedInStack(final DataIntegrityViolationException ex) {
        final Throwable msc = ex.getMostSpecificCause();
        if ((msc != null) && msc.getClass().getName().contains("postgresql")) {
            final String message = msc.getMessage();
            if (message != null &&
                message.contains("violates foreign key") &&
                message.contains("cuestackentry_cue_id_fkey")
            ) {
                return true;
            }
        }
        return false;
    }
}
