/*
 * Builds a Spring context from the database beans XML under a bootstrap context holding the given
 * config, then fetches the CueRepository bean once at construction.
 */
package com.ixvitix.api.cue.repository.spring;

import com.ixvitix.api.cue.repository.CueRepository;

import java.util.Map;

/**
 * Holder context for a CueRepository implemented using SQL database access.
 */
public class DatabaseCueRepositoryContextHolder extends SpringDatabaseContextHolder {

	private final CueRepository cueRepository;

    public DatabaseCueRepositoryContextHolder(String name, Map<String, Object> dbConfigMap) {
        super(name, new String[] {"classpath:com/ixvitix/api/cue/repository/database/beans.xml"}, dbConfigMap);
        // Spring throws here if the context holds no single CueRepository bean.
        cueRepository = getContext().getBean(CueRepository.class);
    }

    public CueRepository getCueRepository() {
        return cueRepository;
    }

}
