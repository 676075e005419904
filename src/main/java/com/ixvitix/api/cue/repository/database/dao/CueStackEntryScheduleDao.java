package com.ixvitix.api.cue.repository.database.dao;

import com.ixvitix.api.cue.CueStackEntrySchedule;

import java.util.List;

public interface CueStackEntryScheduleDao {

    void deleteAll();

    /**
     * Delete schedule object(s) matching the given schedule id
     * @param scheduleId id of CueStackEntrySchedule to delete
     * @return number of deleted CueStackEntrySchedule object(s)
     */
    int deleteById( Integer scheduleId );

    /**
     * Clears all schedules of one entry and returns an int, unlike the boolean update.
     */
    int deleteByEntryId( Integer cueStackEntryId );

    List<CueStackEntrySchedule> selectByEntryId( Integer cueStackEntryId );

    /**
     * Returns the generated schedule id.
     */
    Integer insert( CueStackEntrySchedule entrySchedule );

    boolean update( CueStackEntrySchedule entrySchedule );
}
