/*
 * Editable schedule for a cue stack entry. It holds an id, the id of the entry it belongs to, a
 * suppress flag, and start and end times. It also holds optional year, month and day-of-month
 * filters, a day-of-week set and a script. copy yields another CueStackEntrySchedule.
 */
package com.ixvitix.api.cue;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.Set;
import java.util.TimeZone;

public interface CueStackEntrySchedule {

	/**
	 * Sentinel id value, -1, named for an unknown id.
	 */
	public static final int UNKNOWN_ID = -1;

	/**
	 * Shared UTC zone constant; start and end are LocalDateTime values with no zone of their own.
	 */
	public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	public static final String PROPERTY_ID = "id";
	public static final String PROPERTY_CUE_ID = "cueId";
	public static final String PROPERTY_SUPPRESS = "suppress";
	public static final String PROPERTY_START = "start";
	public static final String PROPERTY_END = "end";
	public static final String PROPERTY_END_DATE_ONLY = "endDate";
	public static final String PROPERTY_END_TIME_ONLY = "endTime";
	public static final String PROPERTY_YEAR_FILTER = "yearFilter";
	public static final String PROPERTY_MONTH_FILTER = "monthFilter";
	public static final String PROPERTY_DAY_OF_MONTH_FILTER = "dayOfMonthFilter";
	public static final String PROPERTY_DAY_OF_WEEK_FILTER = "dayOfWeekFilter";
	public static final String PROPERTY_SCRIPT = "script";
	public static final String PROPERTY_SCHEDULE_SUMMARY = "scheduleSummary";

	int getId();

	int getCseId();

	void setId(int id);

	void setCseId(int cseId);

	boolean isSuppress();

	void setSuppress(boolean suppress);

	LocalDateTime getEnd();

	void setEnd(LocalDateTime end);

	LocalDateTime getStart();

	void setStart(LocalDateTime start);

	/**
	 * The filters are boxed Integers, so each can be null, unlike the int ids.
	 */
	Integer getYearFilter();

	void setYearFilter(Integer yearFilter);

	Integer getMonthFilter();

	void setMonthFilter(Integer monthFilter);

	Integer getDayOfMonthFilter();

	void setDayOfMonthFilter(Integer dayOfMonthFilter);

	Set<DayOfWeek> getDayOfWeekFilter();

	void setDayOfWeekFilter(Set<DayOfWeek> dayOfWeekFilter);

	String getScript();

	void setScript(String script);

	CueStackEntrySchedule copy();

}
