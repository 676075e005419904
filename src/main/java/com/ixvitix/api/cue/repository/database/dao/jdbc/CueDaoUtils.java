package com.ixvitix.api.cue.repository.database.dao.jdbc;

import com.ixvitix.api.cue.CueStackEntrySchedule;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers shared by the JDBC cue DAOs; it is never instantiated.
 */
public final class CueDaoUtils {

    /**
     * Hide constructor
     */
    private CueDaoUtils() {
    }

    /**
     * Get the ID field name with correct case for the current database type within an array
     */
    public static String[] getIDFieldArrWithCorrectCase() {
        return new String[] { getIDFieldWithCorrectCase() };
    }

    /**
     * Get the ID field name with correct case for the current database type within an array
     */
    public static String[] getIDFieldArrWithCorrectCase(final String idName) {
        return new String[] { getIDFieldWithCorrectCase(idName) };
    }

    /**
     * Get the ID field name with correct case for the current database type
     */
    public static String getIDFieldWithCorrectCase() {
        return getIDFieldWithCorrectCase("id");
    }

    /**
     * Get the ID field name with correct case for the current database type
     */
    public static String getIDFieldWithCorrectCase(final String idName) {
        // HSQLDB folds unquoted identifiers to upper case, so the generated-key column name must
        // be upper-cased there to match. The property is read on every call.
        final String jdbcDriverProperty = System.getProperty("jdbcDriverName");
        if ((null != jdbcDriverProperty) && jdbcDriverProperty.contains("hsqldb")) {
            return idName.toUpperCase();
        } else {
            return idName;
        }
    }

    /**
     * Update start time of first cue schedule to match a timecode. Uses
     * {@link ImmutableCueStackEntrySchedule#isSuppress()} for determining first non-suppressed
     * schedule
     * @param schedules List of immutable schedules. MUST NOT be null
     * @param timecodeNanos timecode in nanoseconds, MUST be valid
     * @return updated schedules, never null
     */
    public static List<ImmutableCueStackEntrySchedule> updateStartTime(final List<ImmutableCueStackEntrySchedule> schedules, final long timecodeNanos) {
        // An empty list is returned as it is, not copied.
        if (schedules.isEmpty()) {
            return schedules;
        } else {
            ImmutableCueStackEntrySchedule primary = null;
            int primaryPosition = 0;
            for (int i=0; i<schedules.size(); i++) {
                final ImmutableCueStackEntrySchedule schedule = schedules.get(i);
                primaryPosition = i;
                // The first schedule that is not suppressed is the primary, and only that entry is
                // changed.
                if (schedule.isSuppress() == false) {
                    // got primary schedule
                    primary = schedule;
                    break;
                }
            }

            // Reached only when every schedule is suppressed.
            if (primary == null) {
                throw new IllegalStateException("Implementation error! Cannot locate primary schedule");
            }

            // plusNanos wraps at midnight. For example, 3_600_000_000_000 ns gives 01:00, and so
            // does 25 hours. The date is kept from the primary's old start.
            final LocalTime newTime = LocalTime.MIN.plusNanos(timecodeNanos);
            final LocalDate newDate = primary.getStart().toLocalDate();
            final LocalDateTime newStart = LocalDateTime.of(newDate, newTime);
            final CueStackEntrySchedule copy = primary.copy();

            // set the new start on a copy of the primary schedule
            copy.setStart(newStart);

            // The result keeps the input order and size with only the primary slot replaced; the
            // input list itself is not modified.
            final List<ImmutableCueStackEntrySchedule> result = new ArrayList<ImmutableCueStackEntrySchedule>(schedules.size());
            result.addAll(schedules); // this makes the list mutable
            result.set(primaryPosition, ImmutableCueStackEntrySchedule.copyOf(copy));

            return result;
        }
    }

}
