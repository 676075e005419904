/*
 * Implements the cue repository over six DAOs: cues with their parameters, cue stacks, stack
 * entries addressed by stack id plus address, and date schedules tied to an entry through its id
 * (cseId). Most methods make one DAO call and turn a null, false or empty result into the matching
 * not-found exception. The compound operations chain several DAO calls under one read-write
 * annotation: cloning a cue, creating entries together with schedules, saving an entry's schedules
 * with optional new data and key, and shifting every schedule by a time offset. Because schedules
 * refer to entries only by id, deletes look up the entry's id before removing it and then remove
 * its schedules. Created objects are built from the input data plus the generated id, while
 * update-or-insert paths re-read the stored row when an update matched.
 */
package com.ixvitix.api.cue.repository.database;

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
import com.ixvitix.api.cue.impl.CueImpl;
import com.ixvitix.api.cue.impl.CueParameterImpl;
import com.ixvitix.api.cue.impl.CueStackEntryImpl;
import com.ixvitix.api.cue.impl.CueStackImpl;
import com.ixvitix.api.cue.impl.ExtendedCueStackEntryImpl;
import com.ixvitix.api.cue.repository.CueRepository;
import com.ixvitix.api.cue.repository.DeleteCueStackEntrySchedulesResult;
import com.ixvitix.api.cue.repository.database.dao.AuxiliaryDao;
import com.ixvitix.api.cue.repository.database.dao.CueDao;
import com.ixvitix.api.cue.repository.database.dao.CueParameterDao;
import com.ixvitix.api.cue.repository.database.dao.CueStackDao;
import com.ixvitix.api.cue.repository.database.dao.CueStackEntryDao;
import com.ixvitix.api.cue.repository.database.dao.CueStackEntryScheduleDao;
import com.ixvitix.api.cue.repository.database.dao.PrivilegeType;
import com.ixvitix.api.cue.repository.database.exceptions.CueIsInUseException;
import com.ixvitix.api.cue.repository.database.exceptions.CueNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.CueParameterNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.CueRepositoryFailureException;
import com.ixvitix.api.cue.repository.database.exceptions.CueStackEntryNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.CueStackNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.CueStackScheduleNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.DuplicateCueParameterException;
import com.ixvitix.api.cue.repository.database.exceptions.DuplicateCueStackEntryException;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level TxReadOnly is the default; every overridden method below also states its own
 * transaction annotation, with TxReadWrite on each one that writes.
 */
@TxReadOnly
public class DatabaseCueRepository implements CueRepository {

    private static final Logger log = LoggerFactory.getLogger(DatabaseCueRepository.class);

    /**
     * These DAOs are set only through the setters below and are used without null checks, so each
     * must be wired before any method that uses it runs.
     */
    private CueDao cueDao;
    private CueParameterDao cueParameterDao;
    private CueStackDao cueStackDao;
    private CueStackEntryDao cueStackEntryDao;
    private CueStackEntryScheduleDao cueStackEntryScheduleDao;
    private AuxiliaryDao auxiliaryDao;

    public void setCueDao(CueDao cueDao) {
        this.cueDao = cueDao;
    }

    public void setCueParameterDao(CueParameterDao cueParameterDao) {
        this.cueParameterDao = cueParameterDao;
    }

    public void setCueStackDao(CueStackDao cueStackDao) {
        this.cueStackDao = cueStackDao;
    }

    public void setCueStackEntryDao(CueStackEntryDao cueStackEntryDao) {
        this.cueStackEntryDao = cueStackEntryDao;
    }

    public void setAuxiliaryDao(AuxiliaryDao auxiliaryDao) {
        this.auxiliaryDao = auxiliaryDao;
    }

    public void setCueStackEntryScheduleDao(CueStackEntryScheduleDao dao) {
        this.cueStackEntryScheduleDao = dao;
    }

    /**
     * Only invokes the task, returning its result or letting its exception propagate; the
     * read-only boundary comes entirely from the annotation on this method.
     */
    @Override
    @TxReadOnly
    public <X> X doInReadOnlyTransaction(Callable<X> task) throws Exception {
        return task.call();
    }

    /**
     * The same pass-through as doInReadOnlyTransaction; only the annotation differs.
     */
    @Override
    @TxReadWrite
    public <X> X doInReadWriteTransaction(Callable<X> task) throws Exception {
        return task.call();
    }

    /**
     * Propagation.NEVER makes Spring run this outside any transaction and throw if the caller
     * already holds one.
     */
    @Override
    @Transactional(propagation = Propagation.NEVER)
    public void runMaintenance() {
        auxiliaryDao.vacuumAnalyze();
    }

    /**
     * A null from the DAO means no row has that id; it becomes CueNotFoundException, so a caller
     * never receives null.
     */
    @Override
    @TxReadOnly
    public Cue getCueById(Integer id) throws CueNotFoundException {
        Cue cue = cueDao.selectById(id);
        if (cue == null) {
            throw new CueNotFoundException(id);
        }
        return cue;
    }

    @Override
    @TxReadOnly
    public List<Cue> getAllCues() {
        return cueDao.selectAll();
    }

    /**
     * A null number is replaced by one reserved from the DAO and written back into data before the
     * insert, so both the caller's data and the returned CueImpl carry it. A number the caller
     * supplied is inserted as given, and the result is built from the generated id and the input
     * data, not re-read.
     */
    @Override
    @TxReadWrite
    public Cue createCue(CueData data) {
        Integer number = data.getNumber();
        if (number == null) {
            number = cueDao.reserveNextNumber();
            data.setNumber(number);
        }
        Integer id = cueDao.insert(data);
        return new CueImpl(id, data);
    }

    @Override
    @TxReadWrite
    public Cue createCue(CueData data, Map<String, ? extends CueParameterData> parameterMap) {
        Cue cue = this.createCue(data);
        final Integer id = cue.getId();
        // A null map creates only the cue; otherwise each map key becomes the fqpn of a parameter
        // bound to the new cue's id.
        if (parameterMap != null) {
            for (Map.Entry<String, ? extends CueParameterData> entry : parameterMap.entrySet()) {
                // Neither checked exception is expected here: the cue was inserted just above, and
                // a map cannot hold the same key twice. Both are rethrown as
                // CueRepositoryFailureException.
                try {
                    this.cueParameterDao.insert(new CueParameterKey(id, entry.getKey()), entry.getValue());
                } catch (CueNotFoundException ex) {
                    throw new CueRepositoryFailureException("Sanity error: new cue not found", ex);
                } catch (DuplicateCueParameterException ex) {
                    throw new CueRepositoryFailureException(
                        "Sanity error: duplicate key for new cue with fqpn-keyed map as input", ex);
                }
            }
        }
        return cue;
    }

    @Override
    @TxReadWrite
    public Cue cloneCue(Integer id) throws CueNotFoundException {
        Cue original = cueDao.selectById(id);
        if (original == null) {
            throw new CueNotFoundException(id);
        }
        // The clone always gets a newly reserved number, even if the original had one, and a copy
        // of each of the original's parameters.
        CueData cloneData = original.getData();
        Integer number = cueDao.reserveNextNumber();
        cloneData.setNumber(number);
        // Parameters are collected by fqpn, the form createCue takes, so the clone gets copies of
        // them under its own new id; no row of the original cue is written.
        Map<String, CueParameterData> parameterMap = new HashMap<>();
        for (CueParameter parameter : cueParameterDao.selectByCueId(id)) {
            parameterMap.put(parameter.getKey().getFqpn(), parameter.getData());
        }
        return this.createCue(cloneData, parameterMap);
    }

    /**
     * updateById reports false when no row matched, and that is turned into CueNotFoundException.
     */
    @Override
    @TxReadWrite
    public void updateCue(Integer id, CueData data) throws CueNotFoundException {
        boolean updated = cueDao.updateById(id, data);
        if (!updated) {
            throw new CueNotFoundException(id);
        }
    }

    /**
     * Returns the DAO's result as is, with no not-found exception, unlike updateCue.
     */
    @Override
    @TxReadWrite
    public boolean deleteCue(Integer id) throws CueIsInUseException {
        return cueDao.deleteById(id);
    }

    /**
     * Parameters are removed before cues, since each parameter is keyed by its cue's id.
     */
    @Override
    @TxReadWrite
    public void deleteAllCues() throws CueIsInUseException {
        cueParameterDao.deleteAll();
        cueDao.deleteAll();
    }

    @Override
    @TxReadOnly
    public CueParameter getCueParameterById(Integer id) throws CueParameterNotFoundException {
        CueParameter parameter = cueParameterDao.selectById(id);
        if (parameter == null) {
            throw new CueParameterNotFoundException(id);
        }
        return parameter;
    }

    /**
     * The cue lookup runs only when no parameters came back, so a non-empty result costs one
     * query. An existing cue without parameters yields an empty list, while a missing cue throws.
     */
    @Override
    @TxReadOnly
    public List<CueParameter> getCueParameters(Integer cueId) throws CueNotFoundException {
        List<CueParameter> list = cueParameterDao.selectByCueId(cueId);
        if (list.isEmpty()) {
            // if cueParam list is empty - then check if cue is non-existent:
            Cue cue = cueDao.selectById(cueId);
            if (cue == null) {
                throw new CueNotFoundException(cueId);
            }
        }
        return list;
    }

    /**
     * The DAO's insert reports a missing cue or an already used key as the declared exceptions;
     * the result pairs the new id with the given key and data.
     */
    @Override
    @TxReadWrite
    public CueParameter createCueParameter(CueParameterKey key, CueParameterData data) throws CueNotFoundException, DuplicateCueParameterException {
        Integer id = cueParameterDao.insert(key, data);
        return new CueParameterImpl(id, key, data);
    }

    @Override
    @TxReadWrite
    public List<CueParameter> createCueParameters(Map<CueParameterKey, ? extends CueParameterData> map) throws CueNotFoundException, DuplicateCueParameterException {
        // Inserts follow the map's iteration order, and so does the result list. The first failing
        // insert throws after the earlier inserts of this call have already been issued.
        List<CueParameter> result = new ArrayList<CueParameter>(map.size());
        for (Map.Entry<CueParameterKey, ? extends CueParameterData> entry : map.entrySet()) {
            Integer id = cueParameterDao.insert(entry.getKey(), entry.getValue());
            result.add(new CueParameterImpl(id, entry.getKey(), entry.getValue()));
        }
        return result;
    }

    @Override
    @TxReadWrite
    public void updateCueParameter(CueParameterKey key, CueParameterData data) throws CueParameterNotFoundException {
        boolean updated = cueParameterDao.updateByKey(key, data);
        if (!updated) {
            throw new CueParameterNotFoundException(key);
        }
    }

    /**
     * Tries an update first and inserts only when no row matched the key. The update path re-reads
     * the row to obtain its id, while the insert path builds the result from the generated id.
     */
    @Override
    @TxReadWrite
    public CueParameter createOrUpdateCueParameter(CueParameterKey key, CueParameterData data) throws CueNotFoundException, DuplicateCueParameterException {
        boolean updated = cueParameterDao.updateByKey(key, data);
        if (!updated) {
            Integer id = cueParameterDao.insert(key, data);
            return new CueParameterImpl(id, key, data);
        } else {
            return cueParameterDao.selectByKey(key);
        }
    }

    /**
     * A null map value deletes that key and adds nothing to the result, so the result can be
     * shorter than the map: {a -> data, b -> null} deletes b and returns one element, a's stored
     * state. Each non-null value is upserted the way createOrUpdateCueParameter does it.
     */
    @Override
    @TxReadWrite
    public List<CueParameter> manageCueParameters(Map<CueParameterKey, ? extends CueParameterData> map) throws CueNotFoundException, DuplicateCueParameterException {
        List<CueParameter> result = new ArrayList<CueParameter>(map.size());
        for (Map.Entry<CueParameterKey, ? extends CueParameterData> entry : map.entrySet()) {
            CueParameterKey key = entry.getKey();
            CueParameterData data = entry.getValue();
            if (data == null) {
                // delete it
                cueParameterDao.deleteByKey(key);
                // add nothing to the result
                continue;
            }
            final CueParameter stateAfterChange;
            boolean updated = cueParameterDao.updateByKey(key, data);
            if (updated) {
                stateAfterChange = cueParameterDao.selectByKey(key);
            } else {
                Integer id = cueParameterDao.insert(key, data);
                stateAfterChange = new CueParameterImpl(id, key, data);
            }
            result.add(stateAfterChange);
        }
        return result;
    }

    @Override
    @TxReadWrite
    public boolean deleteCueParameter(CueParameterKey key) {
        return cueParameterDao.deleteByKey(key);
    }

    @Override
    @TxReadWrite
    public int deleteCueParameters(Collection<? extends CueParameterKey> keys) {
        int count = 0;
        // Only keys whose delete reports true are counted, so a key that matches no row, or is
        // given twice, adds nothing for the extra occurrence.
        for (CueParameterKey key : keys) {
            boolean deleted = cueParameterDao.deleteByKey(key);
            if (deleted) {
                count++;
            }
        }
        return count;
    }

    @Override
    @TxReadWrite
    public int deleteAllCueParameters(Integer cueId) {
        return cueParameterDao.deleteByCueId(cueId);
    }

    @Override
    @TxReadOnly
    public CueStack getCueStackById(Integer id) throws CueStackNotFoundException {
        CueStack stack = cueStackDao.selectById(id);
        if (stack == null) {
            throw new CueStackNotFoundException(id);
        }
        return stack;
    }

    @Override
    @TxReadOnly
    public List<CueStack> getAllCueStacks() {
        return cueStackDao.selectAll();
    }

    /**
     * Unlike getCueStackEntriesForCue, an empty result is returned as is, with no check that the
     * cue exists.
     */
    @Override
    @TxReadOnly
    public List<CueStack> getCueStacksByCueId(Integer cueId) {
        return cueStackDao.selectByCueId(cueId);
    }

    /**
     * Same number reservation as createCue: a null number is reserved, written into data and then
     * inserted.
     */
    @Override
    @TxReadWrite
    public CueStack createCueStack(CueStackData data) {
        Integer number = data.getNumber();
        if (number == null) {
            number = cueStackDao.reserveNextNumber();
            data.setNumber(number);
        }
        Integer id = cueStackDao.insert(data);
        return new CueStackImpl(id, data);
    }

    @Override
    @TxReadWrite
    public void updateCueStack(Integer id, CueStackData data) throws CueStackNotFoundException {
        boolean updated = cueStackDao.updateById(id, data);
        if (!updated) {
            throw new CueStackNotFoundException(id);
        }
    }

    /**
     * Only the stack row is passed to the DAO here; this method deletes no entries or schedules,
     * unlike deleteAllStacks.
     */
    @Override
    @TxReadWrite
    public boolean deleteCueStack(Integer id) {
        return cueStackDao.deleteById(id);
    }

    /**
     * Deletion goes from the most dependent rows up: schedules refer to entries by id, and entries
     * belong to stacks.
     */
    @Override
    @TxReadWrite
    public void deleteAllStacks() {
        cueStackEntryScheduleDao.deleteAll();
        cueStackEntryDao.deleteAll();
        cueStackDao.deleteAll();
    }

    @Override
    @TxReadOnly
    public CueStackEntry getCueStackEntryById(Integer id) throws CueStackEntryNotFoundException {
        CueStackEntry entry = cueStackEntryDao.selectById(id);
        if (entry == null) {
            throw new CueStackEntryNotFoundException(id);
        }
        return entry;
    }

    /**
     * Also used by getCueStackEntrySchedules to turn a key into the entry id that schedules refer
     * to.
     */
    @Override
    @TxReadOnly
    public CueStackEntry getCueStackEntryByKey(CueStackEntryKey key) throws CueStackEntryNotFoundException {
        CueStackEntry entry = cueStackEntryDao.selectByKey(key);
        if (entry == null) {
            throw new CueStackEntryNotFoundException(key);
        }
        return entry;
    }

    /**
     * As in getCueParameters, the stack lookup runs only on an empty result, to tell an empty
     * stack from a missing one.
     */
    @Override
    @TxReadOnly
    public List<CueStackEntry> getCueStackEntries(Integer cueStackId) throws CueStackNotFoundException {
        List<CueStackEntry> list = cueStackEntryDao.selectByCueStackId(cueStackId);
        if (list.isEmpty()) {
            // if entry list is empty - then check if stack is non-existent:
            CueStack stack = cueStackDao.selectById(cueStackId);
            if (stack == null) {
                throw new CueStackNotFoundException(cueStackId);
            }
        }
        return list;
    }

    @Override
    @TxReadOnly
    public List<CueStackEntry> getCueStackEntriesForCue(Integer cueId) throws CueNotFoundException {
        List<CueStackEntry> list = cueStackEntryDao.selectByCueId(cueId);
        if (list.isEmpty()) {
            // if entry list is empty - then check if cue is non-existent:
            Cue cue = cueDao.selectById(cueId);
            if (cue == null) {
                throw new CueNotFoundException(cueId);
            }
        }
        return list;
    }

    /**
     * A missing stack or an occupied key is reported by the DAO's insert as the declared
     * exceptions.
     */
    @Override
    @TxReadWrite
    public CueStackEntry createCueStackEntry(CueStackEntryKey key, CueStackEntryData data) throws CueStackNotFoundException, DuplicateCueStackEntryException {
        Integer id = cueStackEntryDao.insert(key, data);
        return new CueStackEntryImpl(id, key, data);
    }

    @Override
    @TxReadWrite
    public List<CueStackEntry> createCueStackEntries(Map<CueStackEntryKey, ? extends CueStackEntryData> map) throws CueStackNotFoundException, DuplicateCueStackEntryException {
        List<CueStackEntry> result = new ArrayList<CueStackEntry>(map.size());
        for (Map.Entry<CueStackEntryKey, ? extends CueStackEntryData> entry : map.entrySet()) {
            CueStackEntryKey key = entry.getKey();
            CueStackEntryData data = entry.getValue();
            Integer id = cueStackEntryDao.insert(key, data);
            result.add(new CueStackEntryImpl(id, key, data));
        }
        return result;
    }

    /**
     * Each key is built from the shared stack id and the map's address. The result follows the
     * map's iteration order, which the schedule-taking overload below relies on.
     */
    @Override
    @TxReadWrite
    public List<CueStackEntry> createCueStackEntries(Integer cueStackId, Map<CueStackAddress, ? extends CueStackEntryData> map) throws CueStackNotFoundException, DuplicateCueStackEntryException {
        List<CueStackEntry> result = new ArrayList<CueStackEntry>(map.size());
        for (Map.Entry<CueStackAddress, ? extends CueStackEntryData> entry : map.entrySet()) {
            CueStackEntryKey key = new CueStackEntryKey(cueStackId, entry.getKey());
            CueStackEntryData data = entry.getValue();
            Integer id = cueStackEntryDao.insert(key, data);
            result.add(new CueStackEntryImpl(id, key, data));
        }
        return result;
    }

    /**
     * allSchedules is matched to entries by position: its i-th list belongs to the i-th entry
     * created, which is the i-th entry of map in iteration order, so both must be built in the
     * same order.
     */
    @Override
    @TxReadWrite
    public List<ExtendedCueStackEntry> createCueStackEntries(Integer cueStackId, Map<CueStackAddress, ImmutableCueStackEntryData> map, List<List<ImmutableCueStackEntrySchedule>> allSchedules) throws CueStackNotFoundException, DuplicateCueStackEntryException {
        // Create basic CueStackEntry objects:
        List<CueStackEntry> result = createCueStackEntries(cueStackId, map);
        // Wrap into ExtendedCueStackEntry objects:
        List<ExtendedCueStackEntry> finalResult = new ArrayList<ExtendedCueStackEntry>(result.size());
        // Use an empty schedule list if there are no schedules
        if (allSchedules == null) {
            // Without schedules, each entry is wrapped with an empty schedule list.
            for (CueStackEntry entry : result) {
                finalResult.add(new ExtendedCueStackEntryImpl(entry, Collections.<CueStackEntrySchedule>emptyList()));
            }
        } else {
            List<ImmutableCueStackEntrySchedule> schedulesWithNewCseIds = new ArrayList<ImmutableCueStackEntrySchedule>(allSchedules.size());
            // The size check runs only after the entries have been inserted by the call above.
            if (allSchedules.size() != result.size()) {
                throw new IllegalArgumentException("Implementation error! Mismatching schedules (" + allSchedules.size() + ") and results (" + result.size() + ") size");
            }
            for (int i = 0; i < result.size(); i++) {
                CueStackEntry entry = result.get(i);
                List<ImmutableCueStackEntrySchedule> schedules = allSchedules.get(i);
                for (ImmutableCueStackEntrySchedule schedule : schedules) {
                    // Each schedule is copied and given the id of its newly created entry as
                    // cseId, which attaches schedules prepared before the entry existed.
                    CueStackEntrySchedule copy = schedule.copy();
                    copy.setCseId(entry.getId());
                    schedulesWithNewCseIds.add(ImmutableCueStackEntrySchedule.copyOf(copy));
                }
            }
            // Create collection of schedules with updated IDs
            List<CueStackEntrySchedule> createdSchedules = Collections.emptyList();
            // With no schedules at all, the DAO is not called and createdSchedules stays the empty
            // list.
            if (!schedulesWithNewCseIds.isEmpty()) {
                createdSchedules = this.createCueStackEntrySchedules(schedulesWithNewCseIds);
            }
            // Created schedules are matched back to entries by cseId with a full scan per entry.
            // For entries 10 and 11 and schedules with cseId 10, 10 and 11, entry 10 gets two
            // schedules and entry 11 gets one.
            for (CueStackEntry entry : result) {
                List<CueStackEntrySchedule> schedules = new ArrayList<CueStackEntrySchedule>();
                for (CueStackEntrySchedule schedule : createdSchedules) {
                    if (schedule.getCseId() == entry.getId().intValue()) {
                        schedules.add(ImmutableCueStackEntrySchedule.copyOf(schedule));
                    }
                }
                finalResult.add(new ExtendedCueStackEntryImpl(entry, schedules));
            }

        }
        return finalResult;
    }

    @Override
    @TxReadWrite
    public void updateCueStackEntry(CueStackEntryKey key, CueStackEntryData data) throws CueStackEntryNotFoundException {
        boolean updated = cueStackEntryDao.updateByKey(key, data);
        if (!updated) {
            throw new CueStackEntryNotFoundException(key);
        }
    }

    /**
     * The key is changed first, and the data, if given, is then written under newKey because the
     * entry no longer has the old key. A null data keeps the entry's current data.
     */
    @Override
    @TxReadWrite
    public void moveCueStackEntry(CueStackEntryKey key, CueStackEntryKey newKey, CueStackEntryData data) throws CueStackEntryNotFoundException {
        boolean updated = cueStackEntryDao.updateKeyByKey(key, newKey);
        if (!updated) {
            throw new CueStackEntryNotFoundException(key);
        }
        if (data != null) {
            boolean updated2 = cueStackEntryDao.updateByKey(newKey, data);
            if (!updated2) {
                throw new CueStackEntryNotFoundException(newKey);
            }
        }
    }

    /**
     * The entry is read before it is deleted, since its id is needed afterwards to delete its
     * schedules. Only the entry's delete result is returned; the schedule count is discarded.
     */
    @Override
    @TxReadWrite
    public boolean deleteCueStackEntry(CueStackEntryKey key) {
        CueStackEntry entry = cueStackEntryDao.selectByKey(key);
        boolean entryDeleteResult = cueStackEntryDao.deleteByKey(key);
        if (entry != null) {
            cueStackEntryScheduleDao.deleteByEntryId(entry.getId());
        }
        return entryDeleteResult;
    }

    /**
     * Same steps as deleteCueStackEntry for each key. The count covers only entries actually
     * deleted; schedules are removed for every key whose entry was found.
     */
    @Override
    @TxReadWrite
    public int deleteCueStackEntries(Collection<CueStackEntryKey> keys) {
        int count = 0;
        for (CueStackEntryKey key : keys) {
            CueStackEntry entry = cueStackEntryDao.selectByKey(key);
            boolean deleted = cueStackEntryDao.deleteByKey(key);
            if (deleted) {
                count++;
            }
            if (entry != null) {
                cueStackEntryScheduleDao.deleteByEntryId(entry.getId());
            }
        }
        return count;
    }

    @Override
    @TxReadWrite
    public void disableNotifyTriggers() {
        auxiliaryDao.disableNotifyTriggers();
    }

    @Override
    @TxReadWrite
    public void enableNotifyTriggers() {
        auxiliaryDao.enableNotifyTriggers();
    }

    /**
     * getCueStackEntryByKey throws for a missing entry, so an empty list here always means an
     * existing entry without schedules.
     */
    @Override
    @TxReadOnly
    public List<CueStackEntrySchedule> getCueStackEntrySchedules(CueStackEntryKey key)
        throws CueStackEntryNotFoundException {
        List<CueStackEntrySchedule> list = cueStackEntryScheduleDao
            .selectByEntryId(getCueStackEntryByKey(key).getId());
        return list;
    }

    /**
     * Removes every schedule of the entry and resets its trigger interval to 0, returning the
     * deleted row count together with any rewritten entry data.
     */
    @Override
    @TxReadWrite
    public DeleteCueStackEntrySchedulesResult deleteCueStackEntrySchedules(CueStackEntryKey key) throws CueStackEntryNotFoundException {
        CueStackEntry entry = this.cueStackEntryDao.selectByKey(key);
        if (entry == null) {
            throw new CueStackEntryNotFoundException(key);
        }
        CueStackEntryData data = entry.getData();
        ImmutableCueStackEntryData newData = null;
        // Only a non-zero interval is rewritten; when it is already 0 no update runs and newData
        // stays null, telling the caller the entry's data did not change. An interval of 60000,
        // for example, is stored as 0 and the new data is returned.
        if (data.getTriggerInterval() != 0L) {
            CueStackEntryData copy = data.copy();
            copy.setTriggerInterval(0L);
            newData = ImmutableCueStackEntryData.copyOf(copy);
            boolean updated = this.cueStackEntryDao.updateByKey(key, newData);
            if (!updated) {
                throw new CueStackEntryNotFoundException(key);
            }
        }
        int deletedRows = this.cueStackEntryScheduleDao.deleteByEntryId(entry.getId());
        return new DeleteCueStackEntrySchedulesResult(deletedRows, newData);
    }

    @Override
    @TxReadWrite
    public void deleteCueStackEntrySchedule(Integer cueDateTriggerId) throws CueStackScheduleNotFoundException {
        this.cueStackEntryScheduleDao.deleteById(cueDateTriggerId);
    }

    /**
     * Each schedule is inserted as given, including its cseId, and returned as a copy carrying the
     * generated id, in input order; an empty list inserts nothing and returns an empty list.
     */
    @Override
    @TxReadWrite
    public List<CueStackEntrySchedule> createCueStackEntrySchedules(List<ImmutableCueStackEntrySchedule> schedules) throws CueStackEntryNotFoundException {
        List<CueStackEntrySchedule> result = new ArrayList<CueStackEntrySchedule>(schedules.size());
        for (CueStackEntrySchedule schedule : schedules) {
            Integer id = this.cueStackEntryScheduleDao.insert(schedule);
            CueStackEntrySchedule copy = schedule.copy();
            copy.setId(id);
            result.add(ImmutableCueStackEntrySchedule.copyOf(copy));
        }
        return result;
    }

    /**
     * Updates run in list order and stop at the first schedule the DAO did not update, throwing
     * with its id; updates earlier in the list were already issued.
     */
    @Override
    @TxReadWrite
    public void updateCueStackEntrySchedule(List<ImmutableCueStackEntrySchedule> schedules) throws CueStackScheduleNotFoundException {
        for (CueStackEntrySchedule schedule : schedules) {
            boolean updated = this.cueStackEntryScheduleDao.update(schedule);
            if (!updated) {
                throw new CueStackScheduleNotFoundException(schedule.getId());
            }
        }
    }

    /**
     * Saves the given schedules for the entry at key, then optionally replaces its data and
     * finally its key. An id of -1 marks a schedule to insert, and on such a schedule a cseId of
     * -1 means attach it to the entry found by key; a schedule with any other id is updated in
     * place.
     */
    @Override
    @TxReadWrite
    public List<ImmutableCueStackEntrySchedule> updateCueStackEntrySchedule(CueStackEntryKey key, List<ImmutableCueStackEntrySchedule> schedules, CueStackEntryKey newKey, ImmutableCueStackEntryData newData)
        throws CueStackScheduleNotFoundException {
        if (schedules == null) {
            throw new IllegalArgumentException("Implementation error! Invalid null argument");
        }
        // Create list for final schedules
        List<ImmutableCueStackEntrySchedule> finalSchedules = new ArrayList<ImmutableCueStackEntrySchedule>(
            schedules.size());
        // With an empty list the entry is not looked up and no schedule is touched, but newData
        // and newKey are still applied below.
        if (!schedules.isEmpty()) {
            List<ImmutableCueStackEntrySchedule> inserts = new ArrayList<ImmutableCueStackEntrySchedule>();
            List<ImmutableCueStackEntrySchedule> updates = new ArrayList<ImmutableCueStackEntrySchedule>();
            CueStackEntry entry = this.cueStackEntryDao.selectByKey(key);
            if (entry == null) {
                throw new CueStackEntryNotFoundException(key);
            }
            int cseId = entry.getId();
            for (ImmutableCueStackEntrySchedule schedule : schedules) {
                if (schedule.getId() == -1) {
                    if (schedule.getCseId() == -1) {
                        CueStackEntrySchedule copy = schedule.copy();
                        copy.setCseId(cseId);
                        inserts.add(ImmutableCueStackEntrySchedule.copyOf(copy));
                    } else {
                        inserts.add(schedule);
                    }
                } else {
                    updates.add(schedule);
                }
            }
            // Updates run before inserts, so the returned list holds all updated schedules first
            // and then the inserted ones with their new ids: input [new, id 7] comes back as [id
            // 7, new with its generated id].
            for (CueStackEntrySchedule schedule : updates) {
                boolean updated = this.cueStackEntryScheduleDao.update(schedule);
                if (updated) {
                    finalSchedules.add(ImmutableCueStackEntrySchedule.copyOf(schedule));
                } else {
                    throw new CueStackScheduleNotFoundException(schedule.getId());
                }
            }
            for (CueStackEntrySchedule schedule : inserts) {
                Integer id = this.cueStackEntryScheduleDao.insert(schedule);
                CueStackEntrySchedule copy = schedule.copy();
                copy.setId(id);
                finalSchedules.add(ImmutableCueStackEntrySchedule.copyOf(copy));
            }
        }
        // The data is written while the entry still has its old key; changing the key first would
        // make this updateByKey miss and throw.
        if (newData != null) {
            boolean updated = this.cueStackEntryDao.updateByKey(key, newData);
            if (!updated) {
                throw new CueStackEntryNotFoundException(key);
            }
        }
        if (newKey != null) {
            boolean updated = this.cueStackEntryDao.updateKeyByKey(key, newKey);
            if (!updated) {
                throw new CueStackEntryNotFoundException(key);
            }
        }
        return finalSchedules;
    }

    /**
     * Moves every schedule of every entry in every stack by offsetNanos and re-derives each
     * entry's trigger time from its primary schedule. Entries without schedules are skipped and
     * keep their data.
     */
    @Override
    @TxReadWrite
    public void applyTimezoneOffsetToAll(long offsetNanos) {
        for (CueStack stack : this.getAllCueStacks()) {
            for (CueStackEntry entry : this.cueStackEntryDao.selectByCueStackId(stack.getId())) {
                List<CueStackEntrySchedule> schedules = this.cueStackEntryScheduleDao.selectByEntryId(entry.getId());
                if (schedules.isEmpty()) {
                    continue;
                }
                List<ImmutableCueStackEntrySchedule> shiftedSchedules = new ArrayList<ImmutableCueStackEntrySchedule>(
                    schedules.size());
                for (CueStackEntrySchedule schedule : schedules) {
                    shiftedSchedules.add(shiftSchedule(schedule, offsetNanos));
                }
                // The primary schedule is the first non-suppressed one in the order the DAO
                // returned them; the loop keeps the first match and ignores later ones.
                CueStackEntrySchedule primarySchedule = null;
                for (ImmutableCueStackEntrySchedule schedule : shiftedSchedules) {
                    if (primarySchedule == null && !schedule.isSuppress()) {
                        primarySchedule = schedule;
                    }
                }
                // An entry whose schedules are all suppressed has no primary schedule, and this
                // stops the whole run with IllegalStateException.
                if (primarySchedule == null) {
                    throw new IllegalStateException(
                        "Implementation error! Cannot locate primary schedule for entry " + entry.getId());
                }
                // Now, update entry by its shifted primary schedule:
                ImmutableCueStackEntryData shiftData = shiftData(primarySchedule, entry.getData(), offsetNanos);
                // The entry is updated by id with data whose trigger time follows the shifted
                // primary start; then each shifted schedule is written back, and any failed write
                // throws IllegalStateException.
                boolean cseUpdateOk = this.cueStackEntryDao.updateById(entry.getId(), shiftData);
                if (!cseUpdateOk) {
                    throw new IllegalStateException("Implementation error! Failed to update cse " + entry.getId());
                }
                for (CueStackEntrySchedule schedule : shiftedSchedules) {
                    boolean scheduleUpdateOk = this.cueStackEntryScheduleDao.update(schedule);
                    if (!scheduleUpdateOk) {
                        throw new IllegalStateException(
                            "Implementation error! Failed to update schedules for cse " + entry.getId());
                    }
                }

            }
        }
    }

    /**
     * Start and end move by the same offset, which may be negative, and LocalDateTime carries
     * across midnight into the date: 00:30 shifted by -3,600,000,000,000 ns becomes 23:30 on the
     * previous day.
     */
    private static ImmutableCueStackEntrySchedule shiftSchedule(CueStackEntrySchedule schedule, long offsetNanos) {
        CueStackEntrySchedule copy = schedule.copy();
        LocalDateTime startPlusNanos = copy.getStart().plusNanos(offsetNanos);
        copy.setStart(startPlusNanos);
        LocalDateTime endPlusNanos = copy.getEnd().plusNanos(offsetNanos);
        copy.setEnd(endPlusNanos);
        return ImmutableCueStackEntrySchedule.copyOf(copy);
    }

    /**
     * Only the trigger time changes: it is set to the nano-of-day of the already shifted start, so
     * the offset is not added again here. A shifted start of 09:30 gives 9.5 × 3,600,000,000,000 =
     * 34,200,000,000,000.
     */
    private static ImmutableCueStackEntryData shiftData(CueStackEntrySchedule shiftedPrimarySchedule,
        CueStackEntryData data, long offsetNanos) {
        CueStackEntryData copy = data.copy();
        // Trigger time is the time of day of the shifted primary schedule start
        copy.setTriggerTime(shiftedPrimarySchedule.getStart().toLocalTime().toNanoOfDay());
        return ImmutableCueStackEntryData.copyOf(copy);
    }

    /**
     * Reports read-only when any of the tables cue, cuestack, cuestackentry or cueparameter has a
     * privilege set lacking INSERT or UPDATE. A table absent from the map does not count, so an
     * empty map gives false, and no other privilege is checked. A cue set holding SELECT and
     * INSERT returns true at the UPDATE check.
     */
    @Override
    @TxReadOnly
    public boolean isReadOnly() {
        Map<String, Set<PrivilegeType>> privileges = this.auxiliaryDao.getPrivileges();
        Set<PrivilegeType> cueTablePrivileges = privileges.get("cue");
        if (cueTablePrivileges != null) {
            if (!cueTablePrivileges.contains(PrivilegeType.INSERT)) {
                return true;
            }
            if (!cueTablePrivileges.contains(PrivilegeType.UPDATE)) {
                return true;
            }
        }
        Set<PrivilegeType> cueStackTablePrivileges = privileges.get("cuestack");
        if (cueStackTablePrivileges != null) {
            if (!cueStackTablePrivileges.contains(PrivilegeType.INSERT)) {
                return true;
            }
            if (!cueStackTablePrivileges.contains(PrivilegeType.UPDATE)) {
                return true;
            }
        }
        Set<PrivilegeType> cueStackEntryTablePrivileges = privileges.get("cuestackentry");
        if (cueStackEntryTablePrivileges != null) {
            if (!cueStackEntryTablePrivileges.contains(PrivilegeType.INSERT)) {
                return true;
            }
            if (!cueStackEntryTablePrivileges.contains(PrivilegeType.UPDATE)) {
                return true;
            }
        }
        Set<PrivilegeType> cueParameterTablePrivileges = privileges.get("cueparameter");
        if (cueParameterTablePrivileges != null) {
            if (!cueParameterTablePrivileges.contains(PrivilegeType.INSERT)) {
                return true;
            }
            if (!cueParameterTablePrivileges.contains(PrivilegeType.UPDATE)) {
                return true;
            }
        }
        return false;
    }
}
