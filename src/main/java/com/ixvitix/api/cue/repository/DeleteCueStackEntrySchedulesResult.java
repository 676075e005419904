/*
 * Holds the result of clearing a cue stack entry's schedules: the number of schedule rows removed
 * and the entry's data afterwards.
 */
package com.ixvitix.api.cue.repository;

import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;

public class DeleteCueStackEntrySchedulesResult {
    /**
     * Both fields are final and set only in the constructor, so a result never changes after
     * creation.
     */
    private final int deletedRows;
    private final ImmutableCueStackEntryData newData;

    public DeleteCueStackEntrySchedulesResult( int deletedRows, ImmutableCueStackEntryData newData ) {
        this.deletedRows = deletedRows;
        this.newData = newData;
    }

    public int getDeletedRows() {
        return deletedRows;
    }

    public ImmutableCueStackEntryData getNewData() {
        return newData;
    }
}
