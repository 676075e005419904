/*
 * Stores and loads cue stack entry schedules in one table through the JdbcTemplate that
 * JdbcDaoSupport supplies. The SQL strings and column lists are built once as static constants,
 * and every select goes through one shared row mapper that returns immutable copies. Insert and
 * update bind the data columns in the order of dataColumns, so that array and the parameter
 * indexes must change together. Exceptions raised inside each database call are rethrown as
 * CueRepositoryFailureException with an operation-specific message, while argument checks made
 * before the call are not wrapped.
 */
package com.ixvitix.api.cue.repository.database.dao.jdbc;

import com.ixvitix.api.cue.CueStackEntrySchedule;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;
import com.ixvitix.api.cue.impl.CueStackEntryScheduleImpl;
import com.ixvitix.api.cue.repository.database.dao.CueStackEntryScheduleDao;
import com.ixvitix.api.cue.repository.database.exceptions.CueRepositoryFailureException;
import com.ixvitix.api.cue.repository.database.exceptions.RunawayUpdateException;
import com.ixvitix.api.util.ApiUtils;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.KeyHolder;

public class JdbcCueStackEntryScheduleDao extends JdbcDaoSupport implements CueStackEntryScheduleDao {
	
	private static final Logger log = LoggerFactory.getLogger(JdbcCueStackEntryScheduleDao.class);
	
	private static final String NULL_ID_MSG = "Null id";
	private static final String DELETE_FAILED_MSG = "Failed to delete from cue stack entry schedule table";
	private static final String SELECT_FAILED_MSG = "Failed to select from cue stack entry schedule table";
	private static final String UPDATE_FAILED_MSG = "Failed to update cue stack entry schedule table";
	private static final String INSERT_FAILED_MSG = "Failed to insert cue stack entry schedule table";
	
	/// DATABASE FIELDS ///
	
	public static final String TABLE = "CueDateTrigger".toLowerCase();
	
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CSE_ID = "cse_id";
	public static final String COLUMN_SUPPRESS = "suppress";
	public static final String COLUMN_START = "start_ts";
	public static final String COLUMN_END = "end_ts";
	public static final String COLUMN_YEAR = "year";
	public static final String COLUMN_MONTH = "month";
	public static final String COLUMN_DAY_OF_MONTH = "day_of_month";
	public static final String COLUMN_DAY_OF_WEEK = "day_of_week";
	public static final String COLUMN_SCRIPT = "script";
	
	/// ROW MAPPERS ///
	
	private static class CueStackEntryScheduleRowMapper implements RowMapper<CueStackEntrySchedule> {
		
		@Override
		public ImmutableCueStackEntrySchedule mapRow(final ResultSet rs, final int rowNum) throws SQLException {
			// getInt yields 0 for a SQL NULL, so these ids are never null here, unlike the filter
			// columns read below through SqlUtils.getIntegerOrNull.
			Integer id = rs.getInt(COLUMN_ID);
			Integer cseId = rs.getInt(COLUMN_CSE_ID);
			
			CueStackEntrySchedule schedule = new CueStackEntryScheduleImpl(id, cseId);
			
			// JDBC getBoolean returns false for a SQL NULL, so a missing suppress value reads as
			// not suppressed.
			schedule.setSuppress(rs.getBoolean(COLUMN_SUPPRESS));
			
			// getObject with LocalDateTime converts the timestamp directly; a SQL NULL stays null
			// rather than defaulting.
			schedule.setStart(rs.getObject(COLUMN_START, LocalDateTime.class));
			schedule.setEnd(rs.getObject(COLUMN_END, LocalDateTime.class));
			
			schedule.setDayOfMonthFilter(SqlUtils.getIntegerOrNull(rs, COLUMN_DAY_OF_MONTH));
			schedule.setMonthFilter(SqlUtils.getIntegerOrNull(rs, COLUMN_MONTH));
			schedule.setYearFilter(SqlUtils.getIntegerOrNull(rs, COLUMN_YEAR));
			
			// The day-of-week column holds a string decoded here; insert and update write it with
			// dayOfWeekSetToBitArray, so the two conversions must stay matched.
			schedule.setDayOfWeekFilter(CueStackEntryScheduleImpl.bitArrayToDayOfWeekSet(
					rs.getString(COLUMN_DAY_OF_WEEK)));
			
			schedule.setScript(rs.getString(COLUMN_SCRIPT));
			
			// The mutable implementation is only used to collect the fields; callers receive the
			// immutable copy.
			return ImmutableCueStackEntrySchedule.copyOf(schedule);
		}
	}
	
	/**
	 * The mapper holds no fields, so one instance serves every query.
	 */
	private static final CueStackEntryScheduleRowMapper rowMapper = new CueStackEntryScheduleRowMapper();
	
	/// PREDICATES ///
	
	private static final String BY_ID_PREDICATE = COLUMN_ID + " = ?";
	private static final String BY_ENTRY_ID_PREDICATE = COLUMN_CSE_ID + " = ?";
	private static final String BY_ENTRY_ID_ORDER = COLUMN_CSE_ID + " asc";
	
	/// KEYS & ASSIGNMENTS ///
	
	private static final String[] keyColumns = new String[] {COLUMN_CSE_ID};
	
	/**
	 * This order fixes the parameter positions: insert binds these as 2 to 9 after cse_id, update
	 * binds them as 1 to 8 before the id.
	 */
	private static final String[] dataColumns = new String[] {
		COLUMN_SUPPRESS, COLUMN_START, COLUMN_END,
		COLUMN_YEAR, COLUMN_MONTH, COLUMN_DAY_OF_MONTH, COLUMN_DAY_OF_WEEK,
		COLUMN_SCRIPT
		};
	
	/**
	 * Key columns come first, so in INSERT_SQL parameter 1 is cse_id and parameters 2 to 9 follow
	 * dataColumns.
	 */
	private static final String[] keyAndDataColumns = (String [])ApiUtils.arrayMerge(keyColumns, dataColumns);
	
	/// DELETE ACTIONS ///
	
	private static final String DELETE_ALL_SQL = SqlUtils.delete(TABLE, null);
	/**
	 * Runs the delete statement built with no predicate; any exception is wrapped in
	 * CueRepositoryFailureException.
	 */
	@Override
	public void deleteAll() {
		try {
			getJdbcTemplate().update(DELETE_ALL_SQL);
		} catch(Exception ex) {
			throw new CueRepositoryFailureException(DELETE_FAILED_MSG, ex);
		}
	}
	
	private static final String DELETE_BY_ID_SQL = SqlUtils.delete(TABLE, BY_ID_PREDICATE);
	@Override
	public int deleteById(Integer cueDateTriggerId) {
		if( cueDateTriggerId == null ) {
			throw new IllegalArgumentException(NULL_ID_MSG);
		}
		
		try {
			return getJdbcTemplate().update(DELETE_BY_ID_SQL, cueDateTriggerId);
		} catch(Exception ex) {
			throw new CueRepositoryFailureException(DELETE_FAILED_MSG, ex);
		}
	}
	
	private static final String DELETE_BY_ENTRY_ID = SqlUtils.delete(TABLE, BY_ENTRY_ID_PREDICATE);
	@Override
	public int deleteByEntryId(Integer cseId) {
		try {
			return getJdbcTemplate().update(DELETE_BY_ENTRY_ID, cseId);
		} catch(Exception ex) {
			throw new CueRepositoryFailureException(DELETE_FAILED_MSG, ex);
		}
	}
	
	/// SELECT ACTIONS ///
	
	private static final String SELECT_BY_ENTRY_ID_SQL = SqlUtils.selectStar(
			TABLE, BY_ENTRY_ID_PREDICATE, BY_ENTRY_ID_ORDER);
	@Override
	public List<CueStackEntrySchedule> selectByEntryId(Integer cseId) {
		if( cseId == null ) {
			throw new IllegalArgumentException(NULL_ID_MSG);
		}
		try {
			return getJdbcTemplate().query(SELECT_BY_ENTRY_ID_SQL, rowMapper, cseId);
		} catch(Exception ex) {
			throw new CueRepositoryFailureException(SELECT_FAILED_MSG, ex);
		}
	}
	
	/// INSERT & UPDATE ACTIONS ///
	
	private static final String INSERT_SQL = SqlUtils.insert(TABLE, keyAndDataColumns);
	/**
	 * The statement is created by hand so the driver can be asked for the generated id column,
	 * named in the case CueDaoUtils chooses, which the key holder then returns as the new id.
	 */
	@Override
	public Integer insert(CueStackEntrySchedule schedule) {
		try {
			KeyHolder keyHolder = new GeneratedKeyHolder();
			getJdbcTemplate().update(new PreparedStatementCreator() {
				@Override
				public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
					PreparedStatement ps = connection.prepareStatement(INSERT_SQL, 
							CueDaoUtils.getIDFieldArrWithCorrectCase(COLUMN_ID));
					// If binding fails the statement is closed here, since it is never handed to
					// JdbcTemplate and nothing else would close it.
					try {
						configurePreparedStatement(ps, schedule);
						return ps;
					}
					catch(SQLException ex) {
						log.error("Failed to configure prepared statement", ex);
						
						JdbcUtils.closeStatement(ps);
						
						throw ex;
					}
				}
				
				private void configurePreparedStatement(PreparedStatement ps, CueStackEntrySchedule schedule) throws SQLException {
					// Positions 1 to 9 follow keyAndDataColumns: cse_id, then suppress, start,
					// end, year, month, day of month, day of week, script.
					ps.setInt(1, schedule.getCseId());
					ps.setBoolean(2, schedule.isSuppress());
					
					ps.setObject(3, schedule.getStart());
					ps.setObject(4, schedule.getEnd());
					
					Integer yearFilter = schedule.getYearFilter();
					// setInt cannot take null, so an absent filter is written as a SQL NULL of
					// INTEGER type; the same pattern follows for month and day of month.
					if(yearFilter == null) {
						ps.setNull(5, JDBCType.INTEGER.getVendorTypeNumber());
					} else {
						ps.setInt(5, yearFilter);
					}
					
					Integer monthFilter = schedule.getMonthFilter();
					if(monthFilter == null) {
						ps.setNull(6, JDBCType.INTEGER.getVendorTypeNumber());
					} else {
						ps.setInt(6, monthFilter);
					}
					
					Integer dayOfMonthFilter = schedule.getDayOfMonthFilter();
					if(dayOfMonthFilter == null) {
						ps.setNull(7, JDBCType.INTEGER.getVendorTypeNumber());
					} else {
						ps.setInt(7, dayOfMonthFilter);
					}
					
					// The day-of-week set is stored as a string, read back by the row mapper with
					// bitArrayToDayOfWeekSet.
					ps.setString(8, CueStackEntryScheduleImpl.dayOfWeekSetToBitArray(schedule.getDayOfWeekFilter()));
					
					ps.setString(9, schedule.getScript());
				}
			}, keyHolder);
			
			return keyHolder.getKey().intValue();
		} catch(DataIntegrityViolationException ex) {
			throw new CueRepositoryFailureException(INSERT_FAILED_MSG, ex);
		} catch(Exception ex) {
			throw new CueRepositoryFailureException(INSERT_FAILED_MSG, ex);
		}
	}
	
	private static final String UPDATE_BY_ID_SQL = SqlUtils.update(TABLE, BY_ID_PREDICATE, dataColumns);
	@Override
	public boolean update(CueStackEntrySchedule schedule) {
		// An id of -1 marks a schedule that was never stored, so there is no row to match.
		if (schedule.getId() == -1) {
			throw new IllegalArgumentException("Implementation error! Cannot update schedule with unknown id!");
		}
		
		int result;
		
		try {
			// index is pre-incremented, so the first parameter is 1; the eight SET values follow
			// dataColumns and the id lands at 9 for the WHERE predicate.
			result = getJdbcTemplate().update(UPDATE_BY_ID_SQL, ps -> {
				int index = 0;
				
				ps.setBoolean(++index, schedule.isSuppress());
				
				ps.setObject(++index, schedule.getStart());
				ps.setObject(++index, schedule.getEnd());
				
				Integer yearFilter = schedule.getYearFilter();
				if(yearFilter == null) {
					ps.setNull(++index, JDBCType.INTEGER.getVendorTypeNumber());
				} else {
					ps.setInt(++index, yearFilter);
				}
				
				Integer monthFilter = schedule.getMonthFilter();
				if(monthFilter == null) {
					ps.setNull(++index, JDBCType.INTEGER.getVendorTypeNumber());
				} else {
					ps.setInt(++index, monthFilter);
				}
				
				Integer dayOfMonthFilter = schedule.getDayOfMonthFilter();
				if(dayOfMonthFilter == null) {
					ps.setNull(++index, JDBCType.INTEGER.getVendorTypeNumber());
				} else {
					ps.setInt(++index, dayOfMonthFilter);
				}
				
				ps.setString(++index, CueStackEntryScheduleImpl.dayOfWeekSetToBitArray(schedule.getDayOfWeekFilter()));
				
				ps.setString(++index, schedule.getScript());
				
				ps.setInt(++index, schedule.getId());
			});
			
			// More than one affected row means the id predicate matched several rows; the
			// RunawayUpdateException raised here is caught below and wrapped like any other
			// failure.
			if(result > 1)
				throw new RunawayUpdateException(schedule.getId(), result);
			
		} catch(Exception ex) {
			throw new CueRepositoryFailureException(UPDATE_FAILED_MSG, ex);
		}
		
		// True when one row was changed, false when no row had that id.
		return result > 0;
	}
	
}
