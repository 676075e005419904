package com.ixvitix.api.cue.repository;

import com.ixvitix.api.cue.Cue;
import com.ixvitix.api.cue.CueData;
import com.ixvitix.api.cue.CueParameter;
import com.ixvitix.api.cue.CueParameterData;
import com.ixvitix.api.cue.CueParameterKey;
import com.ixvitix.api.cue.CueStack;
import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.CueStackData;
import com.ixvitix.api.cue.CueStackEntry;
import com.ixvitix.api.cue.CueStackEntryData;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.CueStackEntrySchedule;
import com.ixvitix.api.cue.ExtendedCueStackEntry;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;
import com.ixvitix.api.cue.repository.database.exceptions.CueIsInUseException;
import com.ixvitix.api.cue.repository.database.exceptions.CueNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.CueParameterNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.CueStackEntryNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.CueStackNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.CueStackScheduleNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.DuplicateCueParameterException;
import com.ixvitix.api.cue.repository.database.exceptions.DuplicateCueStackEntryException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Cue Repository public API
 * 
 */
public interface CueRepository {
    /**
     * Perform code snippet under read-only transaction
     * @param callable code to be run under read-only transaction
     * @return result value of the provided callable
     */
    <X> X doInReadOnlyTransaction( Callable<X> callable ) throws Exception;

    /**
     * Perform code snippet under read-write transaction
     * @param callable code to be run under read-write transaction
     * @return result value of the provided callable
     */
    <X> X doInReadWriteTransaction( Callable<X> callable ) throws Exception;

    /**
     * Run all maintenance routines if any
     */
    void runMaintenance();

    /**
     * Disable triggers to prevent NOTIFY events being fired thus potentially cluttering external NOTIFY listener
     */
    void disableNotifyTriggers();

    /**
     * Enable triggers to allow NOTIFY events being fired to external NOTIFY listener
     */
    void enableNotifyTriggers();

    /**
     * Is repository read-only?
     *
     * @return true if repository is read-only
     */
    boolean isReadOnly();

    /**
     * Find a Cue by id.
     *
     * @param cueId - id of the cue
     * @return the Cue object
     * @throws CueNotFoundException if cue not found
     */
    Cue getCueById( Integer cueId ) throws CueNotFoundException;

    /**
     * Return a complete list of cues
     *
     * @return a list of cues
     */
    List<Cue> getAllCues();

    /**
     * Create new Cue with the data provided, generate and set next assignable cue number.
     *
     * @param cueData cue data to use
     * @return newly created Cue
     */
    Cue createCue( CueData cueData );

    /**
     * Create new Cue and its associated parameters with the data provided.
     *
     * @param cueData       cue data to use
     * @param nameValuesMap map of cue parameter values to use
     * @return newly created Cue
     */
    Cue createCue( CueData cueData, Map<String, ? extends CueParameterData> nameValuesMap );

    /**
     * Clone existing cue with all its parameters
     *
     * @param cueId id of cue to clone
     * @return cloned cue
     */
    Cue cloneCue( Integer cueId ) throws CueNotFoundException;

    /**
     * Updates an existing Cue.
     *
     * @param cueId   - the cue id to update
     * @param newData - new cue data to set
     * @throws CueNotFoundException if cue not found
     */
    void updateCue( Integer cueId, CueData newData ) throws CueNotFoundException;

    /**
     * Delete a Cue by id.
     *
     * @param cueId - the cue id to delete
     * @return <code>true</code> if cue has been deleted
     * @throws CueIsInUseException If any cuestacks currently using the cue
     */
    boolean deleteCue( Integer cueId ) throws CueIsInUseException;

    /**
     * Delete all cues and related objects.
     */
    void deleteAllCues() throws CueIsInUseException;

    /**
     * Find a CueParameter by cueParameterId.
     *
     * @param cueParameterId id
     * @return the CueParameter
     * @throws CueParameterNotFoundException if the desired CueParameter does not exist
     */
    CueParameter getCueParameterById( Integer cueParameterId ) throws CueParameterNotFoundException;

    /**
     * Return a complete list of cue parameters for cueId
     *
     * @return a list of cue parameters
     */
    List<CueParameter> getCueParameters( Integer cueId ) throws CueNotFoundException;

    /**
     * Create new cue parameter object
     *
     * @param key  cue parameter key of cue parameter to be created
     * @param data cue parameter data to be set, only new value field considered
     * @return CueParameter newly created cue parameter
     * @throws CueNotFoundException if parent cue of the cue parameter does not exist
     * @throws DuplicateCueParameterException if cue parameter already exists
     */
    CueParameter createCueParameter( CueParameterKey key, CueParameterData data ) throws CueNotFoundException, DuplicateCueParameterException;

    /**
     * Create new cue parameters
     *
     * @return List&lt;CueParameter&gt; list of newly created cue parameter objects
     */
    List<CueParameter> createCueParameters( Map<CueParameterKey, ? extends CueParameterData> nameValuesMap ) throws CueNotFoundException, DuplicateCueParameterException;

    /**
     * Update an existing cue parameter value by key
     *
     * @param key  cue parameter key of cue parameter to be updated
     * @param data cue parameter data to be set
     * @throws CueParameterNotFoundException if cue parameter not found
     */
    void updateCueParameter( CueParameterKey key, CueParameterData data ) throws CueParameterNotFoundException;

    /**
     * Create a new cue parameter or update an existing parameter with the provided data
     * @param key param parameter key of cue parameter to be created/updated
     * @param data cue parameter data to be set
     * @return cue parameter created/updated
     */
    CueParameter createOrUpdateCueParameter( CueParameterKey key, CueParameterData data ) throws CueNotFoundException, DuplicateCueParameterException;

    /**
     * Manage cue parameters
     *
     * @return List&lt;CueParameter&gt; list of newly created cue parameter objects
     */
    List<CueParameter> manageCueParameters( Map<CueParameterKey, ? extends CueParameterData> nameValuesMap ) throws CueNotFoundException, DuplicateCueParameterException;

    /**
     * Delete an existing cueParameter given its cueId and name
     *
     * @param cueParameterKey cue parameter key of cue parameter to delete
     */
    boolean deleteCueParameter( CueParameterKey cueParameterKey );

    /**
     * Bulk form of deleteCueParameter that takes a collection of keys. It returns an int rather
     * than the boolean of the single-key form, even though the parameter name is singular.
     */
    int deleteCueParameters( Collection<? extends CueParameterKey> cueParameterKey );

    /**
     * Clean up rogue cue parameters not attached to any existing cue and delete all parameters for a given cue
     *
     * @return number of rogue and or deleted cue parameters from database
     */
    int deleteAllCueParameters( Integer cueId );

    /**
     * Find a CueStack by cueStackId.
     *
     * @param cueStackId id of cue stack
     * @return a cue stack object
     * @throws CueStackNotFoundException if such does not exist
     */
    CueStack getCueStackById( Integer cueStackId ) throws CueStackNotFoundException;

    /**
     * Return a complete list of cue stacks
     *
     * @return a list of cue stacks
     */
    List<CueStack> getAllCueStacks();

    /**
     * Get all cue stacks which contain the given cue
     *
     * @return a list of cue stacks
     */
    List<CueStack> getCueStacksByCueId( Integer cueId );

    /**
     * Create a new cueStack. Generates and sets next assignable cue stack number.
     *
     * @param cueStackData cue stack data to use
     * @return newly created CueStack
     */
    CueStack createCueStack( CueStackData cueStackData );

    /**
     * Update an existing cueStack.
     *
     * @param cueStackId   the id of the cue stack to be updated.
     * @param newCueStackData value object with the new data
     */
    void updateCueStack( Integer cueStackId, CueStackData newCueStackData ) throws CueStackNotFoundException;

    /**
     * Delete an existing cueStack.
     *
     * @param cueStackId the id of the cue stack to be deleted.
     * @return <code>true</code> if cue stack has been deleted
     */
    boolean deleteCueStack( Integer cueStackId );

    /**
     * Delete all stacks and related objects e.g. schedules
     */
    void deleteAllStacks();

    /**
     * Find CueStackEntry by cue stack entry id.
     *
     * @param cueStackEntryId id of cue stack entry
     * @return cue stack entry
     * @throws CueStackEntryNotFoundException if such does not exist
     */
    CueStackEntry getCueStackEntryById( Integer cueStackEntryId ) throws CueStackEntryNotFoundException;

    /**
     * Find CueStackEntry by cue stack entry key
     *
     * @param cueStackEntryKey key of cue stack entry
     * @return cue stack entry
     * @throws CueStackEntryNotFoundException if such does not exist
     */
    CueStackEntry getCueStackEntryByKey( CueStackEntryKey cueStackEntryKey ) throws CueStackEntryNotFoundException;

    /**
     * Return a complete list of cuestackentries for given cuestack id
     *
     * @param cueStackId cue stack id
     * @return a list of cue stack entries
     * @throws CueStackNotFoundException in case such a cue stack does not exist
     */
    List<CueStackEntry> getCueStackEntries( Integer cueStackId ) throws CueStackNotFoundException;

    /**
     * Return a complete list of cuestackentries for given cue id
     *
     * @param cueId cue id
     * @return a list of cue stack entries
     * @throws CueNotFoundException in case such a cue does not exist
     */
    List<CueStackEntry> getCueStackEntriesForCue( Integer cueId ) throws CueNotFoundException;

    /**
     * Create a new cuestackentry
     *
     * @param key  cuestackentry key
     * @param data cuestackentry data
     * @return a cue stack entry
     * @throws CueStackNotFoundException       if cue stack does not exist when creating cue stack entry
     * @throws DuplicateCueStackEntryException if cue stack entry already exists in the database
     */
    CueStackEntry createCueStackEntry( CueStackEntryKey key, CueStackEntryData data ) throws CueStackNotFoundException, DuplicateCueStackEntryException;

    /**
     * Create a new cuestackentries. Does bulk insert
     *
     * @param cueStackEntriesMap map of cuestackentry key and cuestackentry data objects to insert
     * @return a list of cue stack entries created
     * @throws CueStackNotFoundException       if cue stack does not exist when creating cue stack entry
     * @throws DuplicateCueStackEntryException if cue stack entry already exists in the database
     */
    List<CueStackEntry> createCueStackEntries( Map<CueStackEntryKey, ? extends CueStackEntryData> cueStackEntriesMap ) throws CueStackNotFoundException, DuplicateCueStackEntryException;

    /**
     * Create a new cuestackentries. Does bulk insert
     *
     * @param cueStackId id of the cue stack to use
     * @param cueStackEntriesMap map of cuestackentry address and cuestackentry data objects to insert
     * @return a list of cue stack entries created
     * @throws CueStackNotFoundException       if cue stack does not exist when creating cue stack entry
     * @throws DuplicateCueStackEntryException if cue stack entry already exists in the database
     */
    List<CueStackEntry> createCueStackEntries( Integer cueStackId, Map<CueStackAddress, ? extends CueStackEntryData> cueStackEntriesMap ) throws CueStackNotFoundException, DuplicateCueStackEntryException;

    /**
     * Create a new cuestackentries. Does bulk insert
     *
     * @param cueStackId id of the cue stack to use
     * @param cueStackEntriesMap map of entry address and cuestackentry data objects to insert
     * @param cueStackEntrySchedules schedules of the cue stack entries to insert
     * @return a list of cue stack entries created
     * @throws CueStackNotFoundException       if cue stack does not exist when creating cue stack entry
     * @throws DuplicateCueStackEntryException if cue stack entry already exists in the database
     */
    List<ExtendedCueStackEntry> createCueStackEntries(
            Integer cueStackId,
            Map<CueStackAddress, ImmutableCueStackEntryData> cueStackEntriesMap,
            List<List<ImmutableCueStackEntrySchedule>> cueStackEntrySchedules
            ) throws CueStackNotFoundException, DuplicateCueStackEntryException;

    /**
     * Update an existing cuestackentry.
     * @param key  key of cue stack entry to be updated
     * @param data value object with the new data
     * @throws CueStackEntryNotFoundException if cue stack entry not found for update
     */
    void updateCueStackEntry( CueStackEntryKey key, CueStackEntryData data ) throws CueStackEntryNotFoundException;

    /**
     * Update an existing cuestackentry.
     * @param oldKey  old key of cue stack entry to be updated
     * @param newKey  new key of cue stack entry to be updated
     * @param data value object with the new data
     * @throws CueStackEntryNotFoundException if cue stack entry not found for update
     */
    void moveCueStackEntry( CueStackEntryKey oldKey, CueStackEntryKey newKey, CueStackEntryData data ) throws CueStackEntryNotFoundException;

    /**
     * Delete an existing cuestackentry.
     *
     * @param key cue stack entry key
     * @return <code>true</code> if cue stack entry has been deleted
     */
    boolean deleteCueStackEntry( CueStackEntryKey key );

    /**
     * Delete multiple cue stack entries.
     *
     * @param keysCollection collection of keys of objects to be deleted.
     * @return number of deleted cue stack entries, 0 if not found
     */
    int deleteCueStackEntries( Collection<CueStackEntryKey> keysCollection );

    /**
     * Get cue stack entry schedules for given cue stack entry
     * @param key cue stack entry key
     * @return list of schedules
     */
    List<CueStackEntrySchedule> getCueStackEntrySchedules( CueStackEntryKey key ) throws CueStackEntryNotFoundException;

    /**
     * Clear all schedules for the given cue stack entry, but do not delete the whole cue stack entry.
     * @param key cue stack entry key
     * @return number of deleted schedules and the new data of the given cue stack entry
     */
    DeleteCueStackEntrySchedulesResult deleteCueStackEntrySchedules( CueStackEntryKey key ) throws CueStackEntryNotFoundException;

    /**
     * Delete cue stack entry schedule
     * @param cueStackEntryId schedule id to delete
     */
    void deleteCueStackEntrySchedule( Integer cueStackEntryId ) throws CueStackScheduleNotFoundException;

    /**
     * Create cue stack entry schedules
     */
    List<CueStackEntrySchedule> createCueStackEntrySchedules( List<ImmutableCueStackEntrySchedule> schedules ) throws CueStackEntryNotFoundException;

    /**
     * Update cue stack entry schedule
     * @param entrySchedule schedule to update
     */
    void updateCueStackEntrySchedule( List<ImmutableCueStackEntrySchedule> entrySchedule ) throws CueStackScheduleNotFoundException;

    /**
     * Overload of the list-only schedule update. It also takes the entry key, a separate source
     * key and the entry data, and hands the schedules back as immutable values. Like the list-only
     * form, it reports a schedule that cannot be found by throwing
     * CueStackScheduleNotFoundException.
     */
    List<ImmutableCueStackEntrySchedule> updateCueStackEntrySchedule( CueStackEntryKey key, List<ImmutableCueStackEntrySchedule> schedules, CueStackEntryKey sourceKey, ImmutableCueStackEntryData data ) throws CueStackScheduleNotFoundException;

    /**
     * Apply a given offset to all existing date-time timestamps
     * @param offsetNanos offset to apply in nanoseconds
     */
    void applyTimezoneOffsetToAll( long offsetNanos );
}
