/*
 * Runs each line through filters grouped by stage, in stage declaration order and then insertion
 * order, with each filter receiving the previous one's output; a null result drops the line
 * immediately.
 */
package com.ixvitix.api.server.feed.impl;

import com.ixvitix.api.server.feed.ServerFeedFilter;
import com.ixvitix.api.server.feed.ServerFeedPipeline;
import com.ixvitix.api.server.feed.ServerFeedPipelineStage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultServerFeedPipeline implements ServerFeedPipeline {

	private static final Logger log = LoggerFactory
			.getLogger(DefaultServerFeedPipeline.class);

	/**
	 * One list per stage, indexed by the stage's ordinal; the outer list is fixed at construction.
	 */
	private final List<List<ServerFeedFilter>> stages;

	public DefaultServerFeedPipeline() {
		final List<List<ServerFeedFilter>> newStages = new ArrayList<List<ServerFeedFilter>>(
				ServerFeedPipelineStage.values().length);
		for (int i = 0; i < ServerFeedPipelineStage.values().length; i++) {
			// Copy-on-write lists let filters be added or removed while filter() iterates, without
			// ConcurrentModificationException.
			newStages.add(new CopyOnWriteArrayList<ServerFeedFilter>());
		}
		this.stages = Collections.unmodifiableList(newStages);
	}

	@Override
	public void addFilter(final ServerFeedFilter filter,
			final ServerFeedPipelineStage stage) {
		// Appends, so a duplicate filter runs twice; removeFilter drops only its first occurrence.
		stages.get(stage.ordinal()).add(filter);
	}

	@Override
	public void removeFilter(final ServerFeedFilter filter,
			final ServerFeedPipelineStage stage) {
		stages.get(stage.ordinal()).remove(filter);
	}

	@Override
	public String filter(final String line) {
		log.trace("<-- {}", line);

		String filtered = line;
		for (final List<ServerFeedFilter> stageFilters : stages) {
			for (final ServerFeedFilter filter : stageFilters) {
				filtered = filter.filter(filtered);
				if (filtered == null) {
					// Reports the original input line.
					log.trace("Line [{}] dropped by filter [{}]", line, filter);
					return null;
				}
			}
		}
		return filtered;
	}
}
