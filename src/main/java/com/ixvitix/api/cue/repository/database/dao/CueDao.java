/*
 * Persistence operations for cues, each addressed by an Integer id. insert returns the id of the
 * new row, and updateById returns a boolean result.
 */
package com.ixvitix.api.cue.repository.database.dao;

import com.ixvitix.api.cue.Cue;
import com.ixvitix.api.cue.CueData;
import com.ixvitix.api.cue.repository.database.exceptions.CueIsInUseException;

import java.util.List;

public interface CueDao {
    Cue selectById( Integer id );

    List<Cue> selectAll();

    Integer reserveNextNumber();

    Integer insert( CueData data );

    boolean updateById( Integer id, CueData newData );

    /**
     * Deletion can fail with CueIsInUseException when a cue is still referenced, and deleteAll can
     * fail the same way.
     */
    boolean deleteById( Integer id ) throws CueIsInUseException;

    void deleteAll() throws CueIsInUseException;
}
