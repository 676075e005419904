/*
 * Persistence operations for cue parameters. A parameter is reached either by its Integer id or by
 * a CueParameterKey.
 */
package com.ixvitix.api.cue.repository.database.dao;

import com.ixvitix.api.cue.CueParameter;
import com.ixvitix.api.cue.CueParameterData;
import com.ixvitix.api.cue.CueParameterKey;
import com.ixvitix.api.cue.repository.database.exceptions.CueNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.DuplicateCueParameterException;

import java.util.List;

public interface CueParameterDao {
    CueParameter selectById( Integer id );

    CueParameter selectByKey( CueParameterKey key );

    List<CueParameter> selectByCueId( Integer cueId );

    /**
     * Returns the new row's id. Insertion fails with CueNotFoundException when the parent cue is
     * missing, and with DuplicateCueParameterException when the key already exists.
     */
    Integer insert( CueParameterKey key, CueParameterData data ) throws CueNotFoundException, DuplicateCueParameterException;

    boolean updateById( Integer id, CueParameterData data );

    /**
     * Same update as updateById, but the row is found by key; the boolean reports the outcome of
     * the update.
     */
    boolean updateByKey( CueParameterKey key, CueParameterData data );

    boolean deleteById( Integer cueParameterId );

    boolean deleteByKey( CueParameterKey cueParameterKey );

    /**
     * Removes every parameter of one cue and returns how many rows were deleted.
     */
    int deleteByCueId( Integer cueId);

    void deleteAll();
}
