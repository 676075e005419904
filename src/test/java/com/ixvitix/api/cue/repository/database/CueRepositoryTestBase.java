/*
 * Shared setup for the repository tests against a live PostgreSQL database: one repository per
 * test class, opened from a JDBC settings map before all tests and destroyed after them. The
 * createCue and createStack helpers record each new id, and an after-each hook deletes those rows
 * so tests do not see one another's data. connect() opens a raw JDBC connection to the same
 * database for checks the repository does not expose.
 */
package com.ixvitix.api.cue.repository.database;

import com.ixvitix.api.cue.Cue;
import com.ixvitix.api.cue.CueParameterData;
import com.ixvitix.api.cue.CueStack;
import com.ixvitix.api.cue.CueStackEntrySchedule;
import com.ixvitix.api.cue.impl.CueDataImpl;
import com.ixvitix.api.cue.impl.CueStackDataImpl;
import com.ixvitix.api.cue.impl.CueStackEntryDataImpl;
import com.ixvitix.api.cue.impl.CueStackEntryScheduleImpl;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;
import com.ixvitix.api.cue.repository.CueRepository;
import com.ixvitix.api.cue.repository.spring.DatabaseCueRepositoryContextHolder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/**
 * The cue repository on the PostgreSQL database that stubs/start-postgres.sh starts, built as
 * DefaultServerConnection.getCueRepository() builds it. What a test creates is deleted after it.
 */
abstract class CueRepositoryTestBase {

    /**
     * Used both in the repository settings and by connect(), so raw connections see the same
     * database as the repository.
     */
    static final String URL = "jdbc:postgresql://127.0.0.1:5432/ixvitix_db";
    static DatabaseCueRepositoryContextHolder holder;
    static CueRepository repository;

    /**
     * These are instance fields, so under JUnit's default per-method lifecycle each test starts
     * with empty lists; a test that creates rows another way, such as through cloneCue, must add
     * the id itself.
     */
    final List<Integer> cueIds = new ArrayList<>();
    final List<Integer> stackIds = new ArrayList<>();

    @BeforeAll
    static void openRepository() {
        final Map<String, Object> dbConfigMap = new HashMap<>();
        dbConfigMap.put("jdbcDriver", "org.postgresql.Driver");
        dbConfigMap.put("jdbcUrl", URL);
        dbConfigMap.put("user", "picmedia");
        dbConfigMap.put("password", "PASSWORD_PLACEHOLDER");
        holder = new DatabaseCueRepositoryContextHolder("CueRepository[127.0.0.1]", dbConfigMap);
        repository = holder.getCueRepository();
    }

    @AfterAll
    static void closeRepository() {
        holder.destroy();
    }

    /**
     * Runs after every test, failed ones included, so rows a test created are removed even when an
     * assertion stopped it early.
     */
    @AfterEach
    void deleteCreated() throws Exception {
        // stacks first: their entries use the cues
        for (Integer id : stackIds) repository.deleteCueStack(id);
        for (Integer id : cueIds) repository.deleteCue(id);
    }

    static Connection connect() throws SQLException {
        return DriverManager.getConnection(URL, "picmedia", "PASSWORD_PLACEHOLDER");
    }

    /**
     * Parameters may be null for a cue without any; the id is recorded as soon as the cue exists,
     * before any assertion can fail.
     */
    Cue createCue(String name, Map<String, ? extends CueParameterData> parameters) {
        final CueDataImpl data = new CueDataImpl();
        data.setName(name);
        final Cue cue = repository.createCue(data, parameters);
        cueIds.add(cue.getId());
        return cue;
    }

    CueStack createStack(String name) {
        final CueStackDataImpl data = new CueStackDataImpl();
        data.setName(name);
        final CueStack stack = repository.createCueStack(data);
        stackIds.add(stack.getId());
        return stack;
    }

    /**
     * Links the entry to its cue by id only; the trigger settings stay at their defaults unless a
     * test sets them.
     */
    static CueStackEntryDataImpl entryData(String name, Cue cue) {
        final CueStackEntryDataImpl data = new CueStackEntryDataImpl();
        data.setName(name);
        data.setCueId(cue.getId());
        return data;
    }

    /**
     * Each schedule ends exactly one hour after its start; tests that need filters call copy() on
     * the result to get a schedule they can change.
     */
    static ImmutableCueStackEntrySchedule schedule(LocalDateTime start, boolean suppress) {
        final CueStackEntrySchedule schedule = new CueStackEntryScheduleImpl();
        schedule.setStart(start);
        schedule.setEnd(start.plusHours(1));
        schedule.setSuppress(suppress);
        return ImmutableCueStackEntrySchedule.copyOf(schedule);
    }
}
