/*
 * Maps rows of the cue parameter table to CueParameter objects and back, using Spring's
 * JdbcTemplate. Each SQL string is built once, in a static field beside the method that runs it,
 * from the shared predicate, order and column-array constants. Every read goes through the one
 * shared row mapper. Single-row updates and deletes treat a count above one as an error. Insert
 * sorts integrity violations into missing-cue and duplicate-key cases by inspecting the exception
 * Spring translated.
 */
package com.ixvitix.api.cue.repository.database.dao.jdbc;

import com.ixvitix.api.cue.CueParameter;
import com.ixvitix.api.cue.CueParameterData;
import com.ixvitix.api.cue.CueParameterKey;
import com.ixvitix.api.cue.impl.CueParameterDataImpl;
import com.ixvitix.api.cue.impl.CueParameterImpl;
import com.ixvitix.api.cue.repository.database.dao.CueParameterDao;
import com.ixvitix.api.cue.repository.database.exceptions.CueNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.CueRepositoryFailureException;
import com.ixvitix.api.cue.repository.database.exceptions.DuplicateCueParameterException;
import com.ixvitix.api.cue.repository.database.exceptions.RunawayDeleteException;
import com.ixvitix.api.cue.repository.database.exceptions.RunawayUpdateException;
import com.ixvitix.api.util.ApiUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.KeyHolder;

/**
 * DAO for the cue parameter table. Rows are addressed either by generated id or by the key (cue
 * id, fqpn), and every database failure but an insert's missing cue or duplicate key reaches
 * callers as CueRepositoryFailureException.
 */
public class JdbcCueParameterDao extends JdbcDaoSupport implements CueParameterDao {
	private static final Logger log = LoggerFactory.getLogger(JdbcCueParameterDao.class);
	private static final String NULL_ID_MSG = "Null id";
	private static final String FAILED_TO_SELECT_MSG = "Failed to select from cue parameter table";
	
	/**
	 * Lower-cases to "cueparameter", the same spelling as the start of the foreign-key name that
	 * isCueNotFound looks for.
	 */
	public static final String TABLE = "cueParameter".toLowerCase();
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CUE_ID = "cue_id";
	public static final String COLUMN_FQPN = "fqpn";
	public static final String COLUMN_WAIT_TIME = "wait_time";
	public static final String COLUMN_FADE_TIME = "fade_time";
	public static final String COLUMN_VALUE = "value";
	public static final String COLUMN_TRANSITION_TYPE = "transition_type";
	
	/**
	 * Builds a CueParameterImpl from the current row. Nullable numeric columns are read with
	 * getLong or getInt followed by wasNull, because those getters return 0 for SQL NULL.
	 */
	private static class CueParameterRowMapper implements RowMapper<CueParameter> {
		@Override
		public CueParameter mapRow(ResultSet rs, int row) throws SQLException {
			Integer id = rs.getInt(COLUMN_ID);
			Integer cueId = rs.getInt(COLUMN_CUE_ID);
			String fqpn = rs.getString(COLUMN_FQPN);
			CueParameterKey key = new CueParameterKey(cueId, fqpn);
			
			CueParameterDataImpl impl = new CueParameterDataImpl();
			
			// wasNull refers to the most recent read, so it must be checked right after this
			// getter and before the next column is read. A stored 0 stays 0, while NULL becomes a
			// null Long.
			long waitTime = rs.getLong(COLUMN_WAIT_TIME);
			((CueParameterData)impl).setWaitTime(rs.wasNull() ? null : waitTime);
			
			long fadeTime = rs.getLong(COLUMN_FADE_TIME);
			((CueParameterData)impl).setFadeTime(rs.wasNull() ? null : fadeTime);
			
			((CueParameterData)impl).setValue(rs.getString(COLUMN_VALUE));
			
			int transitionTypeId = rs.getInt(COLUMN_TRANSITION_TYPE);
			((CueParameterData)impl).setTransitionTypeId(rs.wasNull() ? null : transitionTypeId);
			
			return new CueParameterImpl(id, key, impl);
		}
	}
	/**
	 * The mapper holds no state, so one instance serves every query.
	 */
	private static final CueParameterRowMapper rowMapper = new CueParameterRowMapper();
	private static final String BY_ID_PREDICATE = COLUMN_ID + " = ?";
	private static final String BY_KEY_PREDICATE = COLUMN_CUE_ID+" = ? AND "+COLUMN_FQPN+" = ?";
	private static final String BY_CUE_ID_PREDICATE = COLUMN_CUE_ID + " = ?";
	/**
	 * Sorts by cue id, then fqpn. In selectByCueId every row shares one cue id, so that list comes
	 * back in fqpn order.
	 */
	private static final String BY_KEY_ORDER = COLUMN_CUE_ID+" asc, "+COLUMN_FQPN+" asc";
	
	private static final String[] keyColumns = new String[] {
		COLUMN_CUE_ID, COLUMN_FQPN
	};
	
	/**
	 * The updates write only these columns, so a row's cue id and fqpn are fixed once it is
	 * inserted.
	 */
	private static final String[] dataColumns = new String[] {
		COLUMN_WAIT_TIME, COLUMN_FADE_TIME, COLUMN_VALUE, COLUMN_TRANSITION_TYPE
	};
	
	/**
	 * Key columns come first, then data columns. Insert binds positions 1 to 6 in this order
	 * (cue_id, fqpn, wait_time, fade_time, value, transition_type), so this array and
	 * configurePreparedStatement must change together.
	 */
	private static final String[] keyAndDataColumns = ApiUtils.arrayMerge(keyColumns, dataColumns);
	
	private static final String SELECT_BY_ID_SQL = SqlUtils.selectStar(TABLE, BY_ID_PREDICATE, null);
	@Override
	public CueParameter selectById(Integer cueId) {
		// A null id is rejected before the try block, so this IllegalArgumentException reaches the
		// caller unwrapped.
		if(cueId == null) {
			throw new IllegalArgumentException(NULL_ID_MSG);
		}
		try {
			List<CueParameter> result = getJdbcTemplate().query(SELECT_BY_ID_SQL, rowMapper, cueId);
			// Returns null when no row has the id. If more rows match, singleResult throws, and
			// that exception is wrapped like any other.
			return DataAccessUtils.singleResult(result);
		} catch(Exception ex) {
			throw new CueRepositoryFailureException(FAILED_TO_SELECT_MSG, ex);
		}
	}
	
	private static final String SELECT_BY_KEY_SQL = SqlUtils.selectStar(TABLE, BY_KEY_PREDICATE, null);
	@Override
	public CueParameter selectByKey(CueParameterKey key) {
		try {
			// A null key fails here with a NullPointerException inside the try block, so the
			// caller receives it as a CueRepositoryFailureException.
			List<CueParameter> result = getJdbcTemplate().query(SELECT_BY_KEY_SQL, rowMapper, key.getCueId(), key.getFqpn());
			return DataAccessUtils.singleResult(result);
		} catch(Exception ex) {
			throw new CueRepositoryFailureException(FAILED_TO_SELECT_MSG, ex);
		}
	}
	
	private static final String SELECT_BY_CUE_ID_SQL = SqlUtils.selectStar(TABLE, BY_CUE_ID_PREDICATE, BY_KEY_ORDER);
	@Override
	public List<CueParameter> selectByCueId(Integer cueId) {
		if(cueId == null) {
			throw new IllegalArgumentException(NULL_ID_MSG);
		}
		try {
			// Returns an empty list, not null, when the cue has no parameters.
			return getJdbcTemplate().query(SELECT_BY_CUE_ID_SQL, rowMapper, cueId);
		} catch(Exception ex) {
			throw new CueRepositoryFailureException(FAILED_TO_SELECT_MSG, ex);
		}
	}

	private static final String INSERT_SQL = SqlUtils.insert(TABLE, keyAndDataColumns);
	@Override
	public Integer insert(final CueParameterKey key, final CueParameterData data) throws CueNotFoundException, DuplicateCueParameterException {
		try {
			// Receives the value the database generates for the new row's id column.
			KeyHolder keyHolder = new GeneratedKeyHolder();
			
			getJdbcTemplate().update(new PreparedStatementCreator() {
				@Override
				public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
					// The second argument names the id column, via CueDaoUtils, as the generated
					// column to return, which is what keyHolder later reads.
					PreparedStatement ps = connection.prepareStatement(INSERT_SQL, CueDaoUtils.getIDFieldArrWithCorrectCase(COLUMN_ID));
					try {
						configurePreparedStatement(ps, key, data);
						return ps;
					} catch(SQLException ex) {
						log.error("Failed to configure prepared statement", ex);
						JdbcUtils.closeStatement(ps);
						throw ex;
					}
				}
				
				private void configurePreparedStatement(PreparedStatement ps, CueParameterKey key, CueParameterData data) throws SQLException {
					ps.setInt(1, key.getCueId());
					ps.setString(2, key.getFqpn());
					
					// setLong and setInt take primitives, so an absent optional value is bound
					// with setNull and an explicit SQL type instead.
					if(data.getWaitTime() != null) {
						ps.setLong(3, data.getWaitTime());
					} else {
						ps.setNull(3, Types.BIGINT);
					}
					
					if(data.getFadeTime() != null) {
						ps.setLong(4, data.getFadeTime());
					} else {
						ps.setNull(4, Types.BIGINT);
					}
					
					ps.setString(5, data.getValue());
					
					if(data.getTransitionTypeId() != null) {
						ps.setInt(6, data.getTransitionTypeId());
					} else {
						ps.setNull(6, Types.INTEGER);
					}
				}
			}, keyHolder);
			
			// getKey yields the single generated key as a Number, and intValue narrows it to the
			// Integer id returned to the caller.
			return keyHolder.getKey().intValue();
		} catch(DataIntegrityViolationException ex) {
			// The foreign-key test runs first. Any other integrity violation that matches neither
			// test falls through to the generic failure.
			if(isCueNotFound(key, ex)) {
				throw new CueNotFoundException("Cue with id "+key.getCueId()+" does not exist", ex);
			}
			if(isDuplicateParameter(key, ex)) {
				throw new DuplicateCueParameterException("Parameter with fqpn ["+key.getFqpn()+"] already exists for cue with id "+key.getCueId(), ex);
			}
			throw new CueRepositoryFailureException("Failed to insert into cue parameter table", ex);
		} catch(Exception ex) {
			throw new CueRepositoryFailureException("Failed to insert into cue parameter table", ex);
		}
	}

	private static final String UPDATE_BY_ID_SQL = SqlUtils.update(TABLE, BY_ID_PREDICATE, dataColumns);
	@Override
	public boolean updateById(Integer cueParameterId, CueParameterData data) {
		if(cueParameterId == null) {
			throw new IllegalArgumentException(NULL_ID_MSG);
		}
		int result;
		try {
			// Arguments follow dataColumns, then the id for the predicate. A null field is bound
			// as SQL NULL, so an update clears that column rather than leaving it unchanged.
			result = getJdbcTemplate().update(UPDATE_BY_ID_SQL,
					data.getWaitTime(),
					data.getFadeTime(),
					data.getValue(),
					data.getTransitionTypeId(),
					cueParameterId
					);
			// The RunawayUpdateException is thrown inside the try block, so the caller receives it
			// as the cause of a CueRepositoryFailureException.
			if(result > 1) {
				throw new RunawayUpdateException(cueParameterId, result);
			}
		} catch(Exception ex) {
			throw new CueRepositoryFailureException("Failed to update cue parameter table", ex);
		}
		
		// True when exactly one row changed, false when no row has the id.
		return result > 0;
	}

	private static final String UPDATE_BY_KEY_SQL = SqlUtils.update(TABLE, BY_KEY_PREDICATE, dataColumns);
	@Override
	public boolean updateByKey(CueParameterKey key, CueParameterData data) {
		int result;
		try {
			result = getJdbcTemplate().update(UPDATE_BY_KEY_SQL,
					data.getWaitTime(),
					data.getFadeTime(),
					data.getValue(),
					data.getTransitionTypeId(),
					key.getCueId(),
					key.getFqpn()
					);
			if(result > 1) {
				throw new RunawayUpdateException(key, result);
			}
		} catch(Exception ex) {
			throw new CueRepositoryFailureException("Failed to update cue parameter table", ex);
		}
		return result > 0;
	}

	private static final String DELETE_BY_ID_SQL = SqlUtils.delete(TABLE, BY_ID_PREDICATE);
	@Override
	public boolean deleteById(Integer cueParameterId) {
		if(cueParameterId == null) {
			throw new IllegalArgumentException(NULL_ID_MSG);
		}
		int result;
		try {
			result = getJdbcTemplate().update(DELETE_BY_ID_SQL, cueParameterId);
			if(result > 1) {
				throw new RunawayDeleteException(cueParameterId, result);
			}
		} catch(Exception ex) {
			throw new CueRepositoryFailureException("Failed to delete from cue paramter table", ex);
		}
		// False means no row had that id, so deleting the same id twice returns false instead of
		// failing.
		return result > 0;
	}

	private static final String DELETE_BY_KEY_SQL = SqlUtils.delete(TABLE, BY_KEY_PREDICATE);
	@Override
	public boolean deleteByKey(CueParameterKey key) {
		int result;
		try {
			result = getJdbcTemplate().update(DELETE_BY_KEY_SQL, key.getCueId(), key.getFqpn());
			if(result > 1) {
				throw new RunawayDeleteException(key, result);
			}
		} catch(Exception ex) {
			throw new CueRepositoryFailureException("Failed to delete from cue paramter table", ex);
		}
		return result > 0;
	}

	private static final String DELETE_BY_CUE_ID_SQL = SqlUtils.delete(TABLE, BY_CUE_ID_PREDICATE);
	@Override
	public int deleteByCueId(Integer cueId) {
		if(cueId == null) {
			throw new IllegalArgumentException(NULL_ID_MSG);
		}
		try {
			// Returns how many rows were removed, 0 when the cue had none. There is no runaway
			// check here, since one cue may own many parameters.
			return getJdbcTemplate().update(DELETE_BY_CUE_ID_SQL, cueId);
		} catch(Exception ex) {
			throw new CueRepositoryFailureException("Failed to delete from cue paramter table", ex);
		}
	}

	private static final String DELETE_ALL_SQL = SqlUtils.delete(TABLE, null);
	@Override
	public void deleteAll() {
		try {
			// The statement was built with a null predicate, unlike the other deletes.
			getJdbcTemplate().update(DELETE_ALL_SQL);
		} catch(Exception ex) {
			throw new CueRepositoryFailureException("Failed to delete from cue paramter table", ex);
		}
	}
	
	/**
	 * Identifies the violation by the constraint name in the message of the deepest cause, which
	 * carries the driver's own error text. String.valueOf turns a null message into "null", which
	 * simply fails to match.
	 */
	private boolean isCueNotFound(CueParameterKey key, DataIntegrityViolationException ex) {
		// The foreign key from cueparameter to cue is violated
		return String.valueOf(ex.getMostSpecificCause().getMessage()).contains("cueparameter_cue_id_fkey");
	}

	/**
	 * Relies on Spring translating a unique-constraint violation into DuplicateKeyException.
	 */
	private boolean isDuplicateParameter(CueParameterKey key, DataIntegrityViolationException ex) {
		// The unique (cue_id, fqpn) constraint is violated
		return ex instanceof DuplicateKeyException;
	}
}
