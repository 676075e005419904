package com.ixvitix.api.server.feed;

/**
 * This provides a processing point for streams of server output, to enable
 * line-based filtering of output.
 * 
 */
public interface ServerFeedFilter {

	/**
	 * @param input
	 *            the incoming line
	 * @return the transformed line, or null to drop the line.
	 */
	public String filter(String input);

}
