/*
 * Stores and loads cue stack entries in one relational table through Spring's JdbcTemplate. Each
 * row maps to an entry made of a numeric id, a key (stack id plus a major/minor address) and a
 * block of trigger data. All SQL is built once into static constants from the column constants and
 * predicates via SqlUtils, and every query shares one row mapper. Failures are wrapped in
 * CueRepositoryFailureException. Insert is the exception: it first sorts integrity violations into
 * a missing-stack or duplicate-address error. Single-row updates and deletes report whether a row
 * changed, and raise a runaway exception when more than one row changed.
 */
package com.ixvitix.api.cue.repository.database.dao.jdbc;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.CueStackEntry;
import com.ixvitix.api.cue.CueStackEntryData;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.CueTriggerEventParametersParser;
import com.ixvitix.api.cue.CueTriggerEventType;
import com.ixvitix.api.cue.CueTriggerType;
import com.ixvitix.api.cue.impl.CueStackEntryDataImpl;
import com.ixvitix.api.cue.impl.CueStackEntryImpl;
import com.ixvitix.api.cue.repository.database.dao.CueStackEntryDao;
import com.ixvitix.api.cue.repository.database.exceptions.CueRepositoryFailureException;
import com.ixvitix.api.cue.repository.database.exceptions.CueStackNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.DuplicateCueStackEntryException;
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
import org.springframework.dao.DuplicateKeyException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Implementation of the {@link CueStackEntryDao} that uses Jdbc.
 *
 */
public class JdbcCueStackEntryDao extends JdbcDaoSupport implements CueStackEntryDao {

   /**
    * Used only by insert, to log a failure while binding parameters before the statement is
    * closed.
    */
   private static final Logger log = LoggerFactory.getLogger(JdbcCueStackEntryDao.class);

   private static final String NULL_ID_MSG = "Null id";
   private static final String SELECT_FAILED_MSG = "Failed to select from cue stack entry table";
   private static final String DELETE_FAILED_MSG = "Failed to delete from cue stack entry table";
   private static final String UPDATE_FAILED_MSG = "Failed to update cue stack entry table";

   /**
    * Lowercased to "cuestackentry", which is also the prefix of the foreign-key constraint name
    * that isCueStackNotFound searches for.
    */
   public static final String TABLE = "cueStackEntry".toLowerCase();
   public static final String COLUMN_ID = "id";
   public static final String COLUMN_CUE_STACK_ID = "stack_id";
   public static final String COLUMN_ID_MAJOR = "id_major";
   public static final String COLUMN_ID_MINOR = "id_minor";
   public static final String COLUMN_NAME = "name";
   public static final String COLUMN_CUE_ID = "cue_id";
   public static final String COLUMN_TRIGGER_TYPE = "trigger_type";
   public static final String COLUMN_TRIGGER_TIME = "trigger_time";
   public static final String COLUMN_TRIGGER_INTERVAL = "trigger_interval";
   public static final String COLUMN_TRIGGER_EVENT_TYPE = "trigger_event_type";
   public static final String COLUMN_TRIGGER_EVENT_SOURCE = "trigger_event_source";
   public static final String COLUMN_TRIGGER_EVENT_PARAMETERS = "trigger_event_parameters";

   /**
    * Turns one result row back into an entry, reading columns by name, so column order in the
    * SELECT does not matter. Numeric columns use getInt or getLong, which yield 0 for SQL NULL.
    */
   private static class CueStackEntryRowMapper implements RowMapper<CueStackEntry> {

      @Override
      public CueStackEntry mapRow(ResultSet rs, int row) throws SQLException {
         Integer id = rs.getInt(COLUMN_ID);
         // put the key together
         Integer cueId = rs.getInt(COLUMN_CUE_STACK_ID);
         // Major and minor together form the address within the stack, and with the stack id they
         // make the entry's key.
         int major = rs.getInt(COLUMN_ID_MAJOR);
         int minor = rs.getInt(COLUMN_ID_MINOR);
         CueStackEntryKey key = new CueStackEntryKey(cueId, new CueStackAddress(major, minor));
         // put the data together
         final CueStackEntryData data = new CueStackEntryDataImpl();
         data.setName(rs.getString(COLUMN_NAME));
         data.setCueId(rs.getInt(COLUMN_CUE_ID));
         // The stored integer is the value written from getTriggerType().getId() on insert and
         // update, so this lookup and that id must stay in step.
         data.setTriggerType(CueTriggerType.valueOf(rs.getInt(COLUMN_TRIGGER_TYPE)));
         data.setTriggerTime(rs.getLong(COLUMN_TRIGGER_TIME));
         data.setTriggerInterval(rs.getLong(COLUMN_TRIGGER_INTERVAL));
         // The event type must be set before the parameters are parsed, because the parse below
         // reads it back from data to choose the format.
         data.setTriggerEventType(CueTriggerEventType.valueOf(rs.getInt(COLUMN_TRIGGER_EVENT_TYPE)));
         data.setTriggerEventSource(rs.getString(COLUMN_TRIGGER_EVENT_SOURCE));

         // parse the trigger params
         data.setTriggerEventParameters(CueTriggerEventParametersParser.parse(data.getTriggerEventType(),
               rs.getString(COLUMN_TRIGGER_EVENT_PARAMETERS)));

         // The database id and the key both identify the entry; callers can address it either way
         // through the byId and byKey methods.
         return new CueStackEntryImpl(id, key, data);
      }
   }

   /**
    * A single shared instance serves every query; the mapper has no fields, so concurrent use
    * shares no state.
    */
   private static final CueStackEntryRowMapper rowMapper = new CueStackEntryRowMapper();

   private static final String BY_ID_PREDICATE = COLUMN_ID + " = ?";
   /**
    * Three placeholders bound in the order stack id, major, minor; every caller passes the key
    * values in exactly that order.
    */
   private static final String BY_KEY_PREDICATE = COLUMN_CUE_STACK_ID + " = ? AND " +
         COLUMN_ID_MAJOR + " = ? AND " +
         COLUMN_ID_MINOR + " = ?";
   private static final String BY_CUE_STACK_ID_PREDICATE = COLUMN_CUE_STACK_ID + " = ?";
   private static final String BY_CUE_ID_PREDICATE = COLUMN_CUE_ID + " = ?";

   /**
    * Sorts by stack, then major, then minor as integers, so within a stack address major 1 minor 2
    * comes before major 1 minor 10.
    */
   private static final String BY_KEY_ORDER = COLUMN_CUE_STACK_ID + " asc, " +
         COLUMN_ID_MAJOR + " asc, " +
         COLUMN_ID_MINOR + " asc";

   /**
    * Order must match the binding order in configurePreparedStatement and the new-key values in
    * updateKeyByKey.
    */
   private static final String[] keyColumns = {
         COLUMN_CUE_STACK_ID,
         COLUMN_ID_MAJOR,
         COLUMN_ID_MINOR
   };

   /**
    * Order must match the eight data arguments passed by updateById and updateByKey and the
    * binding order in configurePreparedStatement; the update calls pass these values first and the
    * predicate values last.
    */
   private static final String[] dataColumns = {
         COLUMN_NAME,
         COLUMN_CUE_ID,
         COLUMN_TRIGGER_TYPE,
         COLUMN_TRIGGER_TIME,
         COLUMN_TRIGGER_INTERVAL,
         COLUMN_TRIGGER_EVENT_TYPE,
         COLUMN_TRIGGER_EVENT_SOURCE,
         COLUMN_TRIGGER_EVENT_PARAMETERS
   };

   /**
    * Insert binds key values first and then data values, eleven parameters in all, so this array
    * lists key columns before data columns.
    */
   private static final String[] keyAndDataColumns =
         (String[]) ApiUtils.arrayMerge(keyColumns, dataColumns);

   private static final String SELECT_BY_ID_SQL = SqlUtils.selectStar(TABLE, BY_ID_PREDICATE, null);

   @Override
   public CueStackEntry selectById(Integer cueStackEntryId) {
      // Checked outside the try so the caller gets an IllegalArgumentException itself rather than
      // one wrapped as a repository failure.
      if (cueStackEntryId == null) {
         throw new IllegalArgumentException(NULL_ID_MSG);
      }
      try {
         final List<CueStackEntry> result = getJdbcTemplate().query(SELECT_BY_ID_SQL, rowMapper, cueStackEntryId);
         // singleResult gives null for an empty list and throws for more than one row; that
         // exception is then wrapped by the catch below.
         return DataAccessUtils.singleResult(result);
      } catch (Exception ex) {
         throw new CueRepositoryFailureException(SELECT_FAILED_MSG, ex);
      }
   }

   private static final String SELECT_BY_KEY_SQL = SqlUtils.selectStar(TABLE, BY_KEY_PREDICATE, null);

   @Override
   public CueStackEntry selectByKey(CueStackEntryKey key) {
      // No null check here: a null key or address fails with a NullPointerException inside the try
      // and surfaces wrapped as a repository failure.
      try {
         List<CueStackEntry> result = getJdbcTemplate().query(SELECT_BY_KEY_SQL, rowMapper,
               key.getCueStackId(),
               key.getAddress().getMajor(),
               key.getAddress().getMinor());
         return DataAccessUtils.singleResult(result);
      } catch (Exception ex) {
         throw new CueRepositoryFailureException(SELECT_FAILED_MSG, ex);
      }
   }

   private static final String SELECT_BY_CUE_STACK_ID_SQL =
         SqlUtils.selectStar(TABLE, BY_CUE_STACK_ID_PREDICATE, BY_KEY_ORDER);

   @Override
   public List<CueStackEntry> selectByCueStackId(Integer cueStackId) {
      if (cueStackId == null) {
         throw new IllegalArgumentException(NULL_ID_MSG);
      }
      try {
         // Returns an empty list when the stack has no entries, sorted by BY_KEY_ORDER otherwise.
         return getJdbcTemplate().query(SELECT_BY_CUE_STACK_ID_SQL, rowMapper, cueStackId);
      } catch (Exception ex) {
         throw new CueRepositoryFailureException(SELECT_FAILED_MSG, ex);
      }
   }

   private static final String SELECT_BY_CUE_ID_SQL =
         SqlUtils.selectStar(TABLE, BY_CUE_ID_PREDICATE, BY_KEY_ORDER);

   @Override
   public List<CueStackEntry> selectByCueId(Integer cueId) {
      if (cueId == null) {
         throw new IllegalArgumentException(NULL_ID_MSG);
      }
      try {
         // Matches on the referenced cue across all stacks, so one cue can yield entries from
         // several stacks, sorted stack by stack.
         return getJdbcTemplate().query(SELECT_BY_CUE_ID_SQL, rowMapper, cueId);
      } catch (Exception ex) {
         throw new CueRepositoryFailureException(SELECT_FAILED_MSG, ex);
      }
   }

   private static final String INSERT_SQL = SqlUtils.insert(TABLE, keyAndDataColumns);

   @Override
   public Integer insert(final CueStackEntryKey key, final CueStackEntryData data)
         throws CueStackNotFoundException, DuplicateCueStackEntryException {

      try {
         // Receives the id the database generates for the new row; it is read after update
         // returns.
         KeyHolder keyHolder = new GeneratedKeyHolder();

         // request the generated id column by name, in the case the database expects
         getJdbcTemplate().update(new PreparedStatementCreator() {

            @Override
            public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {

               PreparedStatement ps = connection.prepareStatement(INSERT_SQL,
                     CueDaoUtils.getIDFieldArrWithCorrectCase(COLUMN_ID));

               // Until this method returns, JdbcTemplate holds no reference to ps. A binding
               // failure must therefore close it here, or the statement would leak.
               try {
                  configurePreparedStatement(ps, key, data);
                  return ps;

               } catch (SQLException ex) {
                  log.error("Failed to configure prepared statement", ex);
                  JdbcUtils.closeStatement(ps);
                  throw ex;
               }
            }

            private void configurePreparedStatement(PreparedStatement ps, CueStackEntryKey key, CueStackEntryData data)
                  throws SQLException {
               // Pre-increment makes the JDBC indices 1-based, running 1 to 11 in
               // keyAndDataColumns order.
               int arg = 0;
               ps.setInt(++arg, key.getCueStackId());
               ps.setInt(++arg, key.getAddress().getMajor());
               ps.setInt(++arg, key.getAddress().getMinor());
               ps.setString(++arg, data.getName());
               ps.setInt(++arg, data.getCueId());
               ps.setInt(++arg, data.getTriggerType().getId());
               ps.setLong(++arg, data.getTriggerTime());
               ps.setLong(++arg, data.getTriggerInterval());
               ps.setInt(++arg, data.getTriggerEventType().getId());
               ps.setString(++arg, data.getTriggerEventSource());
               // Missing parameters are stored as SQL NULL, and on read the row mapper passes that
               // null string to the parser.
               ps.setString(++arg, data.getCueTriggerEventParameters() == null ? null :
                     data.getCueTriggerEventParameters().toDatabaseFormat());
            }
         }, keyHolder);

         // getKey returns a Number; a null or multi-column key result throws, and the generic
         // catch below wraps that as a repository failure.
         return keyHolder.getKey().intValue();

      } catch (DataIntegrityViolationException ex) {
         // This catch must precede the generic one, because DuplicateKeyException is itself a
         // DataIntegrityViolationException. The foreign-key test runs first, so a missing stack is
         // reported even if the address would also clash.
         if (isCueStackNotFound(key, ex)) {
            throw new CueStackNotFoundException("Cue stack with id "
                  + key.getCueStackId() + " does not exist", ex);
         } else if (isDuplicateCueStackEntry(key, ex)) {
            throw new DuplicateCueStackEntryException("Entry with address [" + key.getAddress()
                  + "] already exists for cue stack with id " + key.getCueStackId(), ex);
         } else {
            // Any other integrity problem, such as a NOT NULL or check violation, gets only the
            // generic wrapper.
            throw new CueRepositoryFailureException("Failed to insert into cue stack entry table", ex);
         }
      } catch (Exception ex) {
         throw new CueRepositoryFailureException("Failed to insert into cue stack entry table", ex);
      }
   }

   private static final String UPDATE_BY_ID_SQL = SqlUtils.update(TABLE, BY_ID_PREDICATE, dataColumns);

   @Override
   public boolean updateById(Integer cueStackEntryId, CueStackEntryData data) {
      if (cueStackEntryId == null) {
         throw new IllegalArgumentException(NULL_ID_MSG);
      }
      // Stays 0 if the update throws, though the catch rethrows in that case, so the return below
      // only sees a completed update.
      int result = 0;
      try {
         result = getJdbcTemplate()
               .update(UPDATE_BY_ID_SQL,
                     data.getName(),
                     data.getCueId(),
                     data.getTriggerType().getId(),
                     data.getTriggerTime(),
                     data.getTriggerInterval(),
                     data.getTriggerEventType().getId(),
                     data.getTriggerEventSource(),
                     data.getCueTriggerEventParameters() == null ? null :
                           data.getCueTriggerEventParameters().toDatabaseFormat(),
                     cueStackEntryId);

         // Thrown inside the try, so the catch wraps it in CueRepositoryFailureException and
         // callers see it only as the cause.
         if (result > 1) {
            throw new RunawayUpdateException(cueStackEntryId, result);
         }
      } catch (Exception ex) {
         throw new CueRepositoryFailureException(UPDATE_FAILED_MSG, ex);
      }
      // True when exactly one row matched, false when none; a count above one never reaches here.
      return result > 0;
   }

   private static final String UPDATE_BY_KEY_SQL = SqlUtils.update(TABLE, BY_KEY_PREDICATE, dataColumns);

   @Override
   public boolean updateByKey(CueStackEntryKey key, CueStackEntryData data) {
      int result = 0;
      try {
         // Twelve arguments: the eight data values for the SET clause, then stack id, major and
         // minor for the WHERE clause.
         result = getJdbcTemplate()
               .update(UPDATE_BY_KEY_SQL,
                     data.getName(),
                     data.getCueId(),
                     data.getTriggerType().getId(),
                     data.getTriggerTime(),
                     data.getTriggerInterval(),
                     data.getTriggerEventType().getId(),
                     data.getTriggerEventSource(),
                     data.getCueTriggerEventParameters() == null ? null :
                           data.getCueTriggerEventParameters().toDatabaseFormat(),
                     key.getCueStackId(),
                     key.getAddress().getMajor(),
                     key.getAddress().getMinor());

         if (result > 1) {
            throw new RunawayUpdateException(key, result);
         }

      } catch (Exception ex) {
         throw new CueRepositoryFailureException(UPDATE_FAILED_MSG, ex);
      }
      return result > 0;
   }

   /**
    * Rewrites only the key columns, which moves an entry to another stack or address while its id
    * and data stay unchanged.
    */
   private static final String UPDATE_KEY_BY_KEY_SQL = SqlUtils.update(TABLE, BY_KEY_PREDICATE, keyColumns);

   @Override
   public boolean updateKeyByKey(CueStackEntryKey key, CueStackEntryKey newKey) {
      int result = 0;
      try {
         // New key values fill the SET clause first, then the old key locates the row. A clash
         // with an existing address is not classified as in insert and surfaces as a generic
         // update failure.
         result = getJdbcTemplate()
               .update(UPDATE_KEY_BY_KEY_SQL,
                     newKey.getCueStackId(),
                     newKey.getAddress().getMajor(),
                     newKey.getAddress().getMinor(),
                     key.getCueStackId(),
                     key.getAddress().getMajor(),
                     key.getAddress().getMinor());

         if (result > 1) {
            throw new RunawayUpdateException(key, result);
         }

      } catch (Exception ex) {
         throw new CueRepositoryFailureException(UPDATE_FAILED_MSG, ex);
      }
      return result > 0;
   }

   private static final String DELETE_BY_ID_SQL = SqlUtils.delete(TABLE, BY_ID_PREDICATE);

   @Override
   public boolean deleteById(Integer cueStackEntryId) {
      if (cueStackEntryId == null) {
         throw new IllegalArgumentException(NULL_ID_MSG);
      }
      int result = 0;
      try {
         // At most one row should match an id; a higher count is wrapped as a failure, like the
         // runaway update checks.
         result = getJdbcTemplate().update(DELETE_BY_ID_SQL, cueStackEntryId);
         if (result > 1) {
            throw new RunawayDeleteException(cueStackEntryId, result);
         }
      } catch (Exception ex) {
         throw new CueRepositoryFailureException(DELETE_FAILED_MSG, ex);
      }
      return result > 0;
   }

   private static final String DELETE_BY_KEY_SQL = SqlUtils.delete(TABLE, BY_KEY_PREDICATE);

   @Override
   public boolean deleteByKey(CueStackEntryKey key) {
      int result = 0;
      try {
         // Arguments follow BY_KEY_PREDICATE order: stack id, major, minor.
         result = getJdbcTemplate().update(DELETE_BY_KEY_SQL,
               key.getCueStackId(), key.getAddress().getMajor(), key.getAddress().getMinor());
         if (result > 1) {
            throw new RunawayDeleteException(key, result);
         }
      } catch (Exception ex) {
         throw new CueRepositoryFailureException(DELETE_FAILED_MSG, ex);
      }
      return result > 0;
   }

   private static final String DELETE_BY_CUE_STACK_ID_SQL = SqlUtils.delete(TABLE, BY_CUE_STACK_ID_PREDICATE);

   /**
    * Many rows are expected here, so the affected count is returned as is, with no runaway check;
    * it is 0 when the stack has no entries.
    */
   @Override
   public int deleteByCueStackId(Integer cueStackId) {
      if (cueStackId == null) {
         throw new IllegalArgumentException(NULL_ID_MSG);
      }
      try {
         return getJdbcTemplate().update(DELETE_BY_CUE_STACK_ID_SQL, cueStackId);
      } catch (Exception ex) {
         throw new CueRepositoryFailureException(DELETE_FAILED_MSG, ex);
      }
   }

   private static final String DELETE_BY_CUE_ID_SQL = SqlUtils.delete(TABLE, BY_CUE_ID_PREDICATE);

   /**
    * Removes every entry that references the cue, in whichever stack, and returns how many rows
    * went.
    */
   @Override
   public int deleteByCueId(Integer cueId) {
      if (cueId == null) {
         throw new IllegalArgumentException(NULL_ID_MSG);
      }
      try {
         return getJdbcTemplate().update(DELETE_BY_CUE_ID_SQL, cueId);
      } catch (Exception ex) {
         throw new CueRepositoryFailureException(DELETE_FAILED_MSG, ex);
      }
   }

   /**
    * With a null predicate the statement has no restriction, so deleteAll removes every row in the
    * table.
    */
   private static final String DELETE_ALL_SQL = SqlUtils.delete(TABLE, null);

   @Override
   public void deleteAll() {
      try {
         getJdbcTemplate().update(DELETE_ALL_SQL);
      } catch (Exception ex) {
         throw new CueRepositoryFailureException(DELETE_FAILED_MSG, ex);
      }
   }

   /**
    * Recognises a violated stack foreign key by its constraint name in the driver's most specific
    * message. String.valueOf turns a null message into "null", so contains simply returns false.
    */
   private boolean isCueStackNotFound(CueStackEntryKey key, DataIntegrityViolationException ex) {
      // The foreign key from cuestackentry to cuestack is violated
      return String.valueOf(ex.getMostSpecificCause().getMessage()).contains("cuestackentry_stack_id_fkey");
   }

   /**
    * Depends on Spring translating a unique-constraint violation into DuplicateKeyException;
    * insert asks this only after the foreign-key check fails.
    */
   private boolean isDuplicateCueStackEntry(CueStackEntryKey key, DataIntegrityViolationException ex) {
      // The unique (stack_id, id_major, id_minor) constraint is violated
      return ex instanceof DuplicateKeyException;
   }
}
