/*
 * A filter built from other filters, each registered or removed under a pipeline stage.
 */
package com.ixvitix.api.server.feed;

public interface ServerFeedPipeline extends ServerFeedFilter {
	public void addFilter(final ServerFeedFilter filter,
			final ServerFeedPipelineStage stage);

	public void removeFilter(final ServerFeedFilter filter,
			final ServerFeedPipelineStage stage);
}
