/*
 * Callbacks for background schedule requests; each one carries the id returned by requestSchedule
 * and the zero-based playback index.
 */
package com.ixvitix.api.server.schedule;

import com.ixvitix.api.cue.CuePlaybackSchedule;

import java.util.EventListener;

public interface PlaybackScheduleListener extends EventListener {
	

	public void scheduleReceived(final long reqId, final int playbackIndex, final CuePlaybackSchedule schedule, final ScheduleRequestStatus status);
	
	public void errorReceived(final long reqId, final int playbackIndex, final ScheduleRequestStatus status);
	
	public void blankScheduleReceived(final long reqId, final int playbackIndex);
	
}
