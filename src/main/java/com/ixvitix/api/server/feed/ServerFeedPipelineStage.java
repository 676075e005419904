package com.ixvitix.api.server.feed;

/**
 * The different stages in the exchange pipeline.
 * 
 * <br>
 * Filters are processed in the order given here. Within each stage, filters are
 * processed in the order added.
 * 
 */
public enum ServerFeedPipelineStage {
	/**
	 * Filters which should processed before any further pipeline processing
	 * stages.
	 */
	PRE_INIT,
	/**
	 * Filters which remove or convert incoming feed to the internal format used
	 * by the rest of the pipeline. Any content not recognised will be dropped
	 * at this point.
	 */
	SIFT,
	/**
	 * Filters which also need to access (log) data that would not normally be
	 * processed below this point in the pipeline. For example, data which
	 * should be ignored by the pipeline should be logged somehow by filters in
	 * this stage if necessary.
	 */
	LOG,
	/** Filters which process the "in-scope" data for the pipeline. */
	PROCESS,
	/**
	 * Filters which choose to add functionality specific to the used pipeline
	 * configuration, taking care to avoid dependencies on what is processed to
	 * promote reuse of the dynamic pipeline configurations.
	 */
	POST_PROCESS;
}
