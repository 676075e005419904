/*
 * Database housekeeping: vacuum and analyze, switching notify triggers off and on, and reading
 * which PrivilegeType values are granted for each name.
 */
package com.ixvitix.api.cue.repository.database.dao;

import java.util.Map;
import java.util.Set;

public interface AuxiliaryDao {
    void vacuumAnalyze();

    void disableNotifyTriggers();

    void enableNotifyTriggers();

    Map<String, Set<PrivilegeType>> getPrivileges();
}
