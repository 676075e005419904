/*
 * Describes when a cue stack entry may run, through a start and end time, optional year, month and
 * day-of-month filters, a set of allowed weekdays, a suppress flag and a script string, plus an id
 * and a cseId. The two static helpers convert the weekday set to and from a seven-character string
 * of '0' and '1' with Monday first. The weekday set is the only collection field; this class
 * copies it on read and clears and refills it on write. Equality and hashing rest on id alone.
 */
package com.ixvitix.api.cue.impl;

import com.ixvitix.api.cue.CueStackEntrySchedule;
import com.ixvitix.api.cue.immutable.ImmutableCueUtils;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CueStackEntryScheduleImpl implements CueStackEntrySchedule {
    
    private static final long serialVersionUID = 1L;
    
    private static final Logger log
            = LoggerFactory.getLogger(CueStackEntryScheduleImpl.class);
    
    private int id;
    private int cseId;
    private boolean suppress;
    private LocalDateTime start;
    private LocalDateTime end;
    private Integer yearFilter;
    private Integer monthFilter;
    private Integer dayOfMonthFilter;
    private final Set<DayOfWeek> dayOfWeekFilter;
    private String script;
    
    /**
     * Reads the character at index n-1 as the flag for the day whose ISO value is n, so index 0 is
     * Monday and index 6 is Sunday; "1010000" yields Monday and Wednesday. Any character other
     * than '1' counts as off, and any length other than 7 is refused.
     */
    public static Set<DayOfWeek> bitArrayToDayOfWeekSet(final String filter) {
        if (filter == null) throw new IllegalArgumentException("Null argument");
        // EnumSet keeps the result in day order.
        Set<DayOfWeek> set = EnumSet.noneOf(DayOfWeek.class);
        if (filter.length() == 7) {
            for (DayOfWeek day : DayOfWeek.values()) {
                if (filter.charAt(day.getValue() - 1) == '1') {
                    set.add(day);
                }
            }
            return set;
        } else {
            throw new IllegalArgumentException("Unexpected day of week filter length");
        }
    }
    
    /**
     * Writes one character per DayOfWeek in enum order, Monday to Sunday, so the output always has
     * seven characters and bitArrayToDayOfWeekSet can read it back; a set of Saturday and Sunday
     * gives "0000011". A null set fails with a NullPointerException on contains.
     */
    public static String dayOfWeekSetToBitArray(final Set<DayOfWeek> set) {
        StringBuilder b = new StringBuilder();
        for (DayOfWeek day : DayOfWeek.values()) {
            if (set.contains(day)) {
                b.append('1');
            } else {
                b.append('0');
            }
        }
        String s = b.toString();
        // Checked only when assertions are enabled with -ea.
        assert s.length() == 7;
        return s;
    }

    public CueStackEntryScheduleImpl() {
        this(-1, -1);
    }
    
    public CueStackEntryScheduleImpl(final int id, final int cseId) {
        this.id = id;
        this.cseId = cseId;
        this.suppress = false;
        // Start and end each read the clock separately, so end can be slightly later than start;
        // the year, month and day-of-month filters stay null.
        this.start = LocalDateTime.now();
        this.end = LocalDateTime.now();
        // A HashSet, while bitArrayToDayOfWeekSet returns an EnumSet; outside code only ever gets
        // copies of this one.
        this.dayOfWeekFilter = new HashSet<>();
        this.script = "";
    }
    
    public CueStackEntryScheduleImpl(final CueStackEntrySchedule other) {
        // Copies each value through the interface getters without the setters' checks, so the
        // source's values are taken as they are.
        this.id = other.getId();
        this.cseId = other.getCseId();
        this.suppress = other.isSuppress();
        this.start = other.getStart();
        this.end = other.getEnd();
        this.yearFilter = other.getYearFilter();
        this.monthFilter = other.getMonthFilter();
        this.dayOfMonthFilter = other.getDayOfMonthFilter();
        // Keeps the set that the getter returns; when the source is this class, that is a fresh
        // HashSet, so the copy does not share it with the source.
        this.dayOfWeekFilter = other.getDayOfWeekFilter();
        this.script = other.getScript();
    }
    
    @Override
    public int getId() {
        return this.id;
    }
    
    @Override
    public int getCseId() {
        return this.cseId;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }
    
    @Override
    public void setCseId(int cseId) {
        this.cseId = cseId;
    }

    @Override
    public boolean isSuppress() {
        return suppress;
    }

    @Override
    public void setSuppress(boolean suppress) {
        this.suppress = suppress;
    }
    
    @Override
    public LocalDateTime getEnd() {
        return end;
    }

    @Override
    public void setEnd(final LocalDateTime date) {
        ImmutableCueUtils.throwIfNull(date);
        this.end = date;
    }

    @Override
    public LocalDateTime getStart() {
        return start;
    }

    @Override
    public void setStart(final LocalDateTime date) {
        ImmutableCueUtils.throwIfNull(date);
        this.start = date;
    }

    @Override
    public Integer getYearFilter() {
        return yearFilter;
    }

    @Override
    public void setYearFilter(final Integer filter) {
        // Any year is accepted, unlike the month and day checks below.
        this.yearFilter = filter;
    }

    @Override
    public Integer getMonthFilter() {
        return monthFilter;
    }

    @Override
    public void setMonthFilter(final Integer filter) {
        if (filter != null) {
            // Null clears the filter; otherwise only 1 to 12 is accepted, so 13 is refused and the
            // old value is kept.
            if (filter.intValue() < 1 || filter.intValue() > 12) {
                throw new IllegalArgumentException("Invalid month filter value " + filter);
            }
        }
        this.monthFilter = filter;
    }

    @Override
    public Integer getDayOfMonthFilter() {
        return dayOfMonthFilter;
    }

    @Override
    public void setDayOfMonthFilter(final Integer filter) {
        if (filter != null) {
            // The 1 to 31 range is checked without regard to month, so 31 is accepted even though
            // some months have fewer days.
            if (filter.intValue() < 1 || filter.intValue() > 31) {
                throw new IllegalArgumentException("Invalid day of month filter value " + filter);
            }
        }
        this.dayOfMonthFilter = filter;
    }

    @Override
    public Set<DayOfWeek> getDayOfWeekFilter() {
        // Returns a fresh copy, so a caller who changes the result leaves this schedule unchanged.
        Set<DayOfWeek> set = new HashSet<>();
        set.addAll(this.dayOfWeekFilter);
        return set;
    }

    @Override
    public void setDayOfWeekFilter(final Set<DayOfWeek> filter) {
        ImmutableCueUtils.throwIfNull(filter);
        // Clears and refills the one final set instead of replacing it; passing in the result of
        // getDayOfWeekFilter is fine because that is already a separate copy.
        this.dayOfWeekFilter.clear();
        this.dayOfWeekFilter.addAll(filter);
    }

    @Override
    public String getScript() {
        return script;
    }

    @Override
    public void setScript(final String luaScript) {
        ImmutableCueUtils.throwIfNull(luaScript);
        this.script = luaScript;
    }

    @Override
    public CueStackEntrySchedule copy() {
        return new CueStackEntryScheduleImpl(this);
    }
    
    @Override
    public int hashCode() {
        // Uses only id, matching equals.
        int hash = 7;
        hash = 31 * hash + this.id;
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a schedule of another CueStackEntrySchedule
        // implementation never equals this one, even with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CueStackEntryScheduleImpl other = (CueStackEntryScheduleImpl) obj;
        if (this.id != other.id) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "CueStackEntryScheduleImpl{" + "id=" + id + ", cseId=" + cseId + ", suppress=" 
                + suppress + ", start=" + start + ", end=" + end + ", yearFilter=" + yearFilter 
                + ", monthFilter=" + monthFilter + ", dayOfMonthFilter=" + dayOfMonthFilter 
                + ", dayOfWeekFilter=" + dayOfWeekFilter + ", script=" + script + '}';
    }
}
