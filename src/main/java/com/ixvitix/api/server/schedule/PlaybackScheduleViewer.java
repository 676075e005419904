/*
 * Contract for reading playback schedules either synchronously for one day or asynchronously for a
 * date or date-time range, with results delivered to registered PlaybackScheduleListeners and
 * keyed by the returned request id; it inherits ManagerLifecycle.
 */
package com.ixvitix.api.server.schedule;

import com.ixvitix.api.cue.CuePlaybackSchedule;
import com.ixvitix.api.util.ManagerLifecycle;

import java.beans.PropertyChangeListener;
import java.time.LocalDate;
import java.time.LocalDateTime;

public interface PlaybackScheduleViewer extends ManagerLifecycle {
	
	public CuePlaybackSchedule getSchedule(final int playbackIndex, final LocalDate day);
	
	public long requestSchedule(final int playbackIndex, final LocalDate start, final LocalDate end);
	
	public long requestSchedule(final int playbackIndex, final LocalDateTime start, final LocalDateTime end);
	
	
	public void addPropertyChangeListener(final PropertyChangeListener listener);
	
	public void removePropertyChangeListener(final PropertyChangeListener listener);
	
	public void addScheduleListener(final PlaybackScheduleListener listener);
	
	public void removeScheduleListener(final PlaybackScheduleListener listener);
	
}
