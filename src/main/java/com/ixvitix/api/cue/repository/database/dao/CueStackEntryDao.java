/*
 * Persistence operations for cue stack entries, addressed by Integer id or by CueStackEntryKey.
 * Entries can be selected per stack or per cue and removed singly or in bulk.
 */
package com.ixvitix.api.cue.repository.database.dao;

import com.ixvitix.api.cue.CueStackEntry;
import com.ixvitix.api.cue.CueStackEntryData;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.repository.database.exceptions.CueStackNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.DuplicateCueStackEntryException;

import java.util.List;

public interface CueStackEntryDao {
    CueStackEntry selectById( Integer id );

    CueStackEntry selectByKey( CueStackEntryKey key );

    List<CueStackEntry> selectByCueStackId( Integer cueStackId );

    List<CueStackEntry> selectByCueId( Integer cueId );

    /**
     * Returns the new entry's id. It fails with CueStackNotFoundException when the target stack is
     * missing, and with DuplicateCueStackEntryException when the key is already taken.
     */
    Integer insert( CueStackEntryKey key, CueStackEntryData data ) throws CueStackNotFoundException, DuplicateCueStackEntryException;

    boolean updateById( Integer id, CueStackEntryData data );

    boolean updateByKey( CueStackEntryKey key, CueStackEntryData data );

    /**
     * Changes only an entry's key, leaving its data as it is. The boolean reports the outcome.
     */
    boolean updateKeyByKey( CueStackEntryKey oldKey, CueStackEntryKey newKey );

    boolean deleteById( Integer id );

    boolean deleteByKey( CueStackEntryKey key );

    /**
     * Bulk deletions return the number of entries removed.
     */
    int deleteByCueStackId( Integer cueStackId );

    int deleteByCueId( Integer cueId );

    void deleteAll();
}
