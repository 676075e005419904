package com.ixvitix.api.cue.immutable;

import com.ixvitix.api.cue.CueStackEntrySchedule;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Immutable implementation of a Cue Stack Entry Schedule.<br>
 * Creating mutable copies is possible via the {@link #copy()} method.
 */
public final class ImmutableCueStackEntrySchedule implements CueStackEntrySchedule {

    /**
     * Serialized form covers only the delegate; the wrapper itself adds no state.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The wrapped schedule; it is only ever read, and copy() hands out a fresh copy of it, never
     * the object itself.
     */
    private final CueStackEntrySchedule delegate;

    private ImmutableCueStackEntrySchedule(CueStackEntrySchedule template) {
        // A null template is rejected with IllegalArgumentException before any copy is attempted.
        ImmutableCueUtils.throwIfNull(template);
        // Unwrapping an immutable template shares its delegate instead of copying it. Neither
        // wrapper writes to it, and wrappers never nest, so the delegate is never itself an
        // immutable schedule.
        if (template instanceof ImmutableCueStackEntrySchedule) {
            this.delegate = ((ImmutableCueStackEntrySchedule) template).delegate;
        } else {
            // Other templates are copied so later changes to the caller's mutable object do not
            // show through this wrapper.
            this.delegate = template.copy();
        }
    }

    /**
     * Wrap an existing {@link CueStackEntrySchedule} as an
     * {@link ImmutableCueStackEntrySchedule}. This action will also create a
     * copy of that object to ensure internal state is not damaged after
     * making it immutable.
     * <p>
     * Note: when an ImmutableCueStackEntrySchedule is passed, its wrapped
     * data is shared by the new ImmutableCueStackEntrySchedule instance
     * instead of being copied.
     * </p>
     *
     * @param data the original data to be wrapped as an immutable copy
     * @return a new {@link ImmutableCueStackEntrySchedule} object that is
     * wrapping a copy of the original data
     */
    public static ImmutableCueStackEntrySchedule copyOf(CueStackEntrySchedule data) {
        return new ImmutableCueStackEntrySchedule(data);
    }

    /**
     * Wrap schedules as Immutables. Glorified factory pattern using {@link #copyOf(CueStackEntrySchedule)
     * }.
     *
     * @param schedules original un-wrapped entries
     * @return wrapped schedules
     */
    public static List<ImmutableCueStackEntrySchedule> copyOf(List<CueStackEntrySchedule> schedules) {
        // The result keeps input order and size. A null element makes copyOf throw
        // IllegalArgumentException; a null list fails at size() with NullPointerException.
        List<ImmutableCueStackEntrySchedule> list = new ArrayList<>(schedules.size());
        for (CueStackEntrySchedule schedule : schedules) {
            list.add(copyOf(schedule));
        }
        return list;
    }

    @Override
    public CueStackEntrySchedule copy() {
        // Returns a new mutable copy of the delegate, so callers can edit it without touching this
        // wrapper.
        return delegate.copy();
    }

    @Override
    public boolean equals(Object obj) {
        // The delegate can never be another immutable schedule, so an immutable argument is
        // compared through its own delegate.
        if (obj instanceof ImmutableCueStackEntrySchedule) {
            obj = ((ImmutableCueStackEntrySchedule) obj).delegate;
        }
        return delegate.equals(obj);
    }

    @Override
    public int hashCode() {
        // Same hash as the delegate, matching equals, which also defers to the delegate.
        return delegate.hashCode();
    }

    @Override
    public String toString() {
        return "IMMUTABLE{" + delegate.toString() + "}";
    }

    @Override
    public int getId() {
        return delegate.getId();
    }

    @Override
    public int getCseId() {
        return delegate.getCseId();
    }

    @Override
    public boolean isSuppress() {
        return delegate.isSuppress();
    }

    @Override
    public void setSuppress(boolean suppress) {
        // Every setter throws UnsupportedOperationException through immutableError and leaves the
        // delegate unchanged.
        ImmutableCueUtils.immutableError();
    }

    @Override
    public LocalDateTime getEnd() {
        return delegate.getEnd();
    }

    @Override
    public void setEnd(LocalDateTime date) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public LocalDateTime getStart() {
        return delegate.getStart();
    }

    @Override
    public void setStart(LocalDateTime date) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public Integer getYearFilter() {
        return delegate.getYearFilter();
    }

    @Override
    public void setYearFilter(Integer filter) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public Integer getMonthFilter() {
        return delegate.getMonthFilter();
    }

    @Override
    public void setMonthFilter(Integer filter) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public Integer getDayOfMonthFilter() {
        return delegate.getDayOfMonthFilter();
    }

    @Override
    public void setDayOfMonthFilter(Integer filter) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public Set<DayOfWeek> getDayOfWeekFilter() {
        return delegate.getDayOfWeekFilter();
    }

    @Override
    public void setDayOfWeekFilter(Set<DayOfWeek> filter) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public String getScript() {
        return delegate.getScript();
    }

    @Override
    public void setScript(String luaScript) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setId(int id) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setCseId(int cseId) {
        ImmutableCueUtils.immutableError();
    }
}
