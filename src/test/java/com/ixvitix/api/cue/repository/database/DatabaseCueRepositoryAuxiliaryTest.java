/*
 * Exercises repository operations beyond plain create, read, update and delete: the read-only
 * check, maintenance, notify triggers and a timezone shift over all schedules. Each test changes
 * shared database state (privileges, trigger state or stored times) and undoes it in a finally
 * block, so later tests start from the same state. Raw connections from connect() observe effects
 * the repository does not report, through LISTEN and pg_stat_user_tables.
 */
package com.ixvitix.api.cue.repository.database;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.CueStackEntrySchedule;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.postgresql.PGConnection;
import org.postgresql.PGNotification;
import org.springframework.transaction.IllegalTransactionStateException;

class DatabaseCueRepositoryAuxiliaryTest extends CueRepositoryTestBase {

    @Test
    void tellsWhetherTheDatabaseIsReadOnly() throws Exception {
        assertFalse(repository.isReadOnly());
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            // The test expects isReadOnly to turn true once the role loses INSERT on the cuestack
            // table; the grant in finally restores the privilege even if the assertion fails.
            statement.execute("REVOKE INSERT ON cuestack FROM picmedia");
            try {
                assertTrue(repository.isReadOnly());
            } finally {
                statement.execute("GRANT INSERT ON cuestack TO picmedia");
            }
        }
    }

    @Test
    void runsMaintenanceOutsideTransactionsOnly() throws Exception {
        // before is null when the cue table was never vacuumed, so in that case any non-null later
        // time is accepted.
        final Timestamp before = lastVacuum();
        repository.runMaintenance();
        final Timestamp after = lastVacuum();
        assertTrue(after != null && (before == null || after.after(before)));
        // PostgreSQL refuses VACUUM inside a transaction block, and the repository is expected to
        // report that as IllegalTransactionStateException.
        assertThrows(IllegalTransactionStateException.class, () -> repository.doInReadWriteTransaction(() -> {
            repository.runMaintenance();
            return null;
        }));
    }

    @Test
    void switchesTheNotifyTriggers() throws Exception {
        try (Connection listener = connect(); Statement statement = listener.createStatement()) {
            // The listener keeps JDBC's default auto-commit, so LISTEN takes effect at once and
            // notifications arrive without a commit on this connection.
            statement.execute("LISTEN cue");
            final PGConnection pg = listener.unwrap(PGConnection.class);
            createCue("heard", null);
            // Each cue insert is expected to raise exactly one notification on the cue channel;
            // 5000 ms is only an upper bound on the wait, while the 500 ms wait below simply has
            // to pass with none.
            assertEquals(1, notifications(pg, 5000));
            repository.disableNotifyTriggers();
            try {
                createCue("not heard", null);
                assertEquals(0, notifications(pg, 500));
            } finally {
                // Re-enabled in finally so a failed assertion cannot leave the triggers off for
                // other tests.
                repository.enableNotifyTriggers();
            }
            createCue("heard again", null);
            assertEquals(1, notifications(pg, 5000));
        }
    }

    @Test
    void shiftsSchedulesByATimezoneOffset() throws Exception {
        final Integer stackId = createStack("shifted").getId();
        final CueStackAddress address = new CueStackAddress(1, 0);
        repository.createCueStackEntries(stackId,
            Map.of(address, ImmutableCueStackEntryData.copyOf(entryData("late", createCue("late", null)))),
            List.of(List.of(schedule(LocalDateTime.of(2030, 1, 1, 23, 30), false),
                schedule(LocalDateTime.of(2030, 2, 1, 8, 0), true))));
        final CueStackEntryKey key = new CueStackEntryKey(stackId, address);
        // The offset is in nanoseconds: one hour is 3,600,000,000,000.
        final long hour = TimeUnit.HOURS.toNanos(1);
        // Shifting 23:30 by an hour crosses midnight to 00:30 on the next day, and 08:00 becomes
        // 09:00; the loop tells the two schedules apart by the suppress flag.
        repository.applyTimezoneOffsetToAll(hour);
        try {
            for (CueStackEntrySchedule schedule : repository.getCueStackEntrySchedules(key)) {
                assertEquals(schedule.isSuppress() ? LocalDateTime.of(2030, 2, 1, 9, 0) : LocalDateTime.of(2030, 1, 2, 0, 30),
                    schedule.getStart());
                assertEquals(schedule.getStart().plusHours(1), schedule.getEnd());
            }
            // The entry's trigger time follows as 00:30 in nanoseconds of the day
            // (1,800,000,000,000), the time of day of the shifted schedule that is not suppressed.
            assertEquals(LocalTime.of(0, 30).toNanoOfDay(), repository.getCueStackEntryByKey(key).getData().getTriggerTime());
        } finally {
            // Shifting back by the same amount restores the stored times, because the shift was
            // applied to all rows and not only to this test's rows.
            repository.applyTimezoneOffsetToAll(-hour);
        }
    }

    /**
     * getNotifications waits up to the timeout, and a null result is counted as zero.
     */
    private static int notifications(PGConnection pg, int timeoutMillis) throws Exception {
        final PGNotification[] notifications = pg.getNotifications(timeoutMillis);
        return notifications == null ? 0 : notifications.length;
    }

    private static Timestamp lastVacuum() throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT last_vacuum FROM pg_stat_user_tables WHERE relname = 'cue'")) {
            // The query names one table, so the first row is the one wanted; getTimestamp gives
            // null when that table has no last vacuum yet.
            rs.next();
            return rs.getTimestamp(1);
        }
    }
}
