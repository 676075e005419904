/*
 * Persistence operations for cue stacks: lookup by id, by contained cue or all at once, reserving
 * the next stack number, inserting, updating and deleting.
 */
package com.ixvitix.api.cue.repository.database.dao;

import com.ixvitix.api.cue.CueStack;
import com.ixvitix.api.cue.CueStackData;

import java.util.List;

public interface CueStackDao {
    CueStack selectById( Integer id );

    List<CueStack> selectAll();

    List<CueStack> selectByCueId( Integer cueId );

    Integer reserveNextNumber();

    Integer insert( CueStackData data );

    boolean updateById( Integer id, CueStackData newData );

    boolean deleteById( Integer id );

    void deleteAll();
}
