/*
 * Maps rows of the cue stack table to CueStack objects and back, using Spring's JdbcTemplate. The
 * entry and exit macros are converted to and from their stored string form through
 * CueMacroSerialization on every read and write. Stack numbers come from reserveNextNumber, which
 * locks the table and returns one past the current maximum. Insert writes whichever number its
 * CueStackData carries, so a reserved number has to be set there first. Stacks for a cue are found
 * through the cue stack entry table, and list results are ordered by stack number.
 */
package com.ixvitix.api.cue.repository.database.dao.jdbc;

import com.ixvitix.api.cue.CueMacroSerialization;
import com.ixvitix.api.cue.CueStack;
import com.ixvitix.api.cue.CueStackData;
import com.ixvitix.api.cue.impl.CueStackDataImpl;
import com.ixvitix.api.cue.impl.CueStackImpl;
import com.ixvitix.api.cue.repository.database.dao.CueStackDao;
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
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.KeyHolder;

public class JdbcCueStackDao extends JdbcDaoSupport implements CueStackDao {
	private static final Logger log = LoggerFactory.getLogger(JdbcCueStackDao.class);
	private static final String NULL_ID_MSG = "Null id";
	private static final String INSERT_FAILED_MSG = "Failed to insert into cue stack table";
	private static final String SELECT_FAILED_MSG = "Failed to select from cue stack table";
	private static final String DELETE_FAILED_MSG = "Failed to delete from cue stack table";
	
	/**
	 * Lower-cases to "cuestack", the name used in every statement and in the table lock.
	 */
	public static final String TABLE = "cueStack".toLowerCase();
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NUMBER = "stack_number";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ENTRY_MACRO = "entry_macro";
	public static final String COLUMN_EXIT_MACRO = "exit_macro";
	
	/**
	 * The number reserveNextNumber hands out when the table is empty.
	 */
	public static final int INITIAL_CUE_STACK_NUMBER = 1;
	
	/**
	 * Builds a CueStackImpl from one row, decoding both macro columns with
	 * CueMacroSerialization.fromDatabaseFormat.
	 */
	private static class CueStackRowMapper implements RowMapper<CueStack> {
		@Override
		public CueStack mapRow(ResultSet rs, int row) throws SQLException {
			Integer id = rs.getInt(COLUMN_ID);
			CueStackDataImpl data = new CueStackDataImpl();
			
			data.setNumber(rs.getInt(COLUMN_NUMBER));
			data.setName(rs.getString(COLUMN_NAME));
			data.setEntryMacro(CueMacroSerialization.fromDatabaseFormat(rs.getString(COLUMN_ENTRY_MACRO)));
			data.setExitMacro(CueMacroSerialization.fromDatabaseFormat(rs.getString(COLUMN_EXIT_MACRO)));
			
			return new CueStackImpl(id, data);
		}
	};
	private static final CueStackRowMapper rowMapper = new CueStackRowMapper();
	private static final String BY_ID_PREDICATE = COLUMN_ID+" = ?";
	/**
	 * Matches the ids of stacks that have at least one row for the cue in the cue stack entry
	 * table, so each such stack appears once.
	 */
	private static final String BY_CUE_ID_PREDICATE = 
		COLUMN_ID+" in (select distinct stack_id from "+JdbcCueStackEntryDao.TABLE+" where cue_id = ?)";
	private static final String BY_NUMBER_ORDER = COLUMN_NUMBER+" asc";
	
	/**
	 * Only insert writes stack_number. The update writes dataColumns alone, so a stack keeps the
	 * number it was inserted with.
	 */
	private static final String[] keyColumns = new String[] { COLUMN_NUMBER };
	private static final String[] dataColumns = new String[] { COLUMN_NAME, COLUMN_ENTRY_MACRO, COLUMN_EXIT_MACRO };
	private static final String[] keyAndDataColumns = ApiUtils.arrayMerge(keyColumns, dataColumns);
	
	private static final String SELECT_BY_ID_SQL = SqlUtils.selectStar(TABLE, BY_ID_PREDICATE, null);
	@Override
	public CueStack selectById(Integer cueStackId) {
		if(cueStackId == null) {
			throw new IllegalArgumentException(NULL_ID_MSG);
		}
		try {
			List<CueStack> result = getJdbcTemplate().query(SELECT_BY_ID_SQL, rowMapper, cueStackId);
			// Returns null when no row has the id. If more rows match, singleResult throws, and
			// that exception is wrapped.
			return DataAccessUtils.singleResult(result);
		} catch(Exception ex) {
			throw new CueRepositoryFailureException(SELECT_FAILED_MSG, ex);
		}
	}
	
	private static final String SELECT_ALL_SQL = SqlUtils.selectStar(TABLE, null, BY_NUMBER_ORDER);
	@Override
	public List<CueStack> selectAll() {
		try {
			// Returns an empty list when the table has no rows.
			return getJdbcTemplate().query(SELECT_ALL_SQL, rowMapper);
		} catch(Exception ex) {
			throw new CueRepositoryFailureException(SELECT_FAILED_MSG, ex);
		}
	}
	
	private static final String SELECT_BY_CUE_ID_SQL = SqlUtils.selectStar(TABLE, BY_CUE_ID_PREDICATE, BY_NUMBER_ORDER);
	@Override
	public List<CueStack> selectByCueId(Integer cueId) {
		// cueId is not checked for null. A null is bound as NULL, and cue_id = NULL matches no row
		// in SQL, so the result is an empty list.
		try {
			return getJdbcTemplate().query(SELECT_BY_CUE_ID_SQL, rowMapper, cueId);
		} catch(Exception ex) {
			throw new CueRepositoryFailureException(SELECT_FAILED_MSG, ex);
		}
	}
	
	@Override
	public Integer reserveNextNumber() {
		// This method has no try block, so Spring's DataAccessException reaches the caller here
		// without being wrapped.
		JdbcTemplate template = getJdbcTemplate();
		
		// Share row exclusive mode blocks concurrent inserts, updates, deletes and other reservations
		// on the table while the lock is held, so max() stays valid.
		template.execute("lock " + TABLE + " in share row exclusive mode");
		
		// The lock lasts until the enclosing transaction ends. The reservation therefore holds
		// only if the insert that uses this number runs in that same transaction.
		Integer currentMax = template.queryForObject("select max(" + COLUMN_NUMBER + ") from " + TABLE, Integer.class);

		// max() over an empty table yields NULL, read here as null. With no stacks the result is
		// 1; with a current maximum of 7 it is 8.
		if(currentMax == null) {
			return INITIAL_CUE_STACK_NUMBER;
		} else {
			return currentMax + 1;
		}
	}

	private static final String INSERT_SQL = SqlUtils.insert(TABLE, keyAndDataColumns);
	@Override
	public Integer insert(final CueStackData data) {
		try {
			KeyHolder keyHolder = new GeneratedKeyHolder();
			getJdbcTemplate().update(new PreparedStatementCreator() {
				@Override
				public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
					// The second argument names the id column, via CueDaoUtils, as the generated
					// column that keyHolder reads after the insert.
					PreparedStatement ps = connection.prepareStatement(INSERT_SQL, CueDaoUtils.getIDFieldArrWithCorrectCase(COLUMN_ID));
					try {
						configurePreparedStatement(ps, data);
						return ps;
					} catch(SQLException ex) {
						log.error("Failed to configure prepared statement", ex);
						JdbcUtils.closeStatement(ps);
						throw ex;
					}
				}
				
				// Positions follow keyAndDataColumns: the stack number, the name, then the entry
				// and exit macros in database format.
				private void configurePreparedStatement(PreparedStatement ps, CueStackData data) throws SQLException {
					ps.setInt(1, data.getNumber());
					ps.setString(2, data.getName());
					ps.setString(3, CueMacroSerialization.toDatabaseFormat(data.getEntryMacro()));
					ps.setString(4, CueMacroSerialization.toDatabaseFormat(data.getExitMacro()));
				}
			}, keyHolder);
			
			return keyHolder.getKey().intValue();
		} catch(Exception ex) {
			throw new CueRepositoryFailureException(INSERT_FAILED_MSG, ex);
		}
	}

	private static final String UPDATE_BY_ID_SQL = SqlUtils.update(TABLE, BY_ID_PREDICATE, dataColumns);
	@Override
	public boolean updateById(Integer cueStackId, CueStackData data) {
		if(cueStackId == null) {
			throw new IllegalArgumentException(NULL_ID_MSG);
		}
		int result;
		try {
			// Writes only the name and both macros, then the id for the predicate. The stack
			// number is left as inserted.
			result = getJdbcTemplate().update(UPDATE_BY_ID_SQL,
					data.getName(),
					CueMacroSerialization.toDatabaseFormat(data.getEntryMacro()),
					CueMacroSerialization.toDatabaseFormat(data.getExitMacro()),
					cueStackId);
			// The RunawayUpdateException is thrown inside the try block, so the caller receives it
			// as the cause of a CueRepositoryFailureException.
			if(result > 1) {
				throw new RunawayUpdateException(cueStackId, result);
			}
		} catch(Exception ex) {
			throw new CueRepositoryFailureException("Failed to update cue stack table", ex);
		}
		
		// True when exactly one row changed, false when no stack has the id.
		return result > 0;
	}

	private static final String DELETE_BY_ID_SQL = SqlUtils.delete(TABLE, BY_ID_PREDICATE);
	@Override
	public boolean deleteById(Integer cueStackId) {
		if(cueStackId == null) {
			throw new IllegalArgumentException(NULL_ID_MSG);
		}
		int result;
		try {
			result = getJdbcTemplate().update(DELETE_BY_ID_SQL, cueStackId);
			if(result > 1) {
				throw new RunawayDeleteException(cueStackId, result);
			}
		} catch(Exception ex) {
			throw new CueRepositoryFailureException(DELETE_FAILED_MSG, ex);
		}
		// False means no stack had that id, so a repeated delete returns false instead of failing.
		return result > 0;
	}

	private static final String DELETE_ALL_SQL = SqlUtils.delete(TABLE, null);
	@Override
	public void deleteAll() {
		try {
			// The statement was built with a null predicate, unlike deleteById.
			getJdbcTemplate().update(DELETE_ALL_SQL);
		} catch(Exception ex) {
			throw new CueRepositoryFailureException(DELETE_FAILED_MSG, ex);
		}
	}
}
