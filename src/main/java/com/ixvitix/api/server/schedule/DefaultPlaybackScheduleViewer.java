/*
 * Fetches playback schedules over a server connection in one of two ways: getSchedule blocks on a
 * single day, while requestSchedule hands a range to a background task that reports through
 * schedule listeners. Each fetch registers a ScheduleWaitableTrap on the connection, sends a
 * get_playback_schedule command and waits up to five seconds for the trap. It then parses the
 * trapped XML and keeps only the first schedule. Asynchronous requests get an increasing id that
 * is passed to each listener callback, so callers can match results to requests. destroy stops the
 * worker pool and drops the connection and listeners; after that, requestSchedule still hands out
 * ids but sends nothing.
 */
package com.ixvitix.api.server.schedule;

import com.ixvitix.api.cue.CuePlaybackSchedule;
import com.ixvitix.api.cue.CuePlaybackScheduleXmlParser;
import com.ixvitix.api.cue.CuePlaybackScheduleXmlParserError;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.message.ServerMessageTrapTimeoutException;
import com.ixvitix.api.util.DateTimeUtils;
import com.ixvitix.api.version.VersionNumber;
import com.ixvitix.api.version.VersionNumberImpl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultPlaybackScheduleViewer implements PlaybackScheduleViewer {

	private static final Logger log = LoggerFactory.getLogger(DefaultPlaybackScheduleViewer.class);
	
	
	/**
	 * Property change support for this viewer; destroy sets it to null.
	 */
	private PropertyChangeSupport pcs;
	
	/**
	 * The fire methods read an array snapshot from this list, and destroy swaps in an empty list
	 * instead of clearing this one.
	 */
	private EventListenerList listenerList = new EventListenerList();
	
	/**
	 * Not final because destroy nulls it, and requestSchedule checks for null before submitting
	 * work.
	 */
	private ServerConnection connection;
	
	/**
	 * Set once in the constructor from the server release version, and true when that version is
	 * unknown.
	 */
	final boolean support;
	
	public static final VersionNumber MINIMUM_VERSION_FOR_PLAYBACK_DAY_SCHEDULE = new VersionNumberImpl("3.3.0-beta1");
	
	/**
	 * Timeout for waiting on a trap, shared by the blocking path and the background path.
	 */
	public static final long WAIT_FOR_COMMAND_RESPONSE_MS = 5000;
	
	private static final String GET_SCHEDULE_COMMAND = "get_playback_schedule";
	
	/**
	 * Runs LoadScheduleRunnable tasks; a cached pool reuses an idle thread or starts a new one, so
	 * concurrent requests run in parallel.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	
	/**
	 * Starts at 0, so getAndIncrement gives the first request id 0, the next one 1, and so on,
	 * with no repeats across threads.
	 */
	private final AtomicLong requestId = new AtomicLong();
	
	public static final int MAXIMUM_ENTRIES_IN_SCHEDULE = 1000;
	
	/**
	 * Background task for one range request: it sends the command and waits on the pool thread,
	 * then reports the outcome through the viewer's fireScheduleLoaded, fireBlankScheduleLoaded or
	 * fireScheduleError with its request id.
	 */
	private class LoadScheduleRunnable implements Runnable {

		private final ServerConnection connection;
		
		private final int playbackIndex;
		
		private final String objectName;
		
		private final LocalDateTime start;
		
		private final LocalDateTime end;
		
		private final DefaultPlaybackScheduleViewer callback;
		
		private final long reqId;
		
		public LoadScheduleRunnable(final long theReqId, final DefaultPlaybackScheduleViewer theCallback, 
				final ServerConnection conn, final int index, final LocalDate theStart, final LocalDate theEnd) {
			
			this.reqId = theReqId;
			this.connection = conn;
			this.playbackIndex = index;
			// Playback indexes are zero-based but object names are one-based, so index 0 gives
			// stack1.
			this.objectName = "stack" + (index + 1);
			this.start = theStart.atStartOfDay();
			// Uses the last nanosecond of the end day, so the range covers all of it; a one-day
			// range runs from 00:00 to 23:59:59.999999999 of that day.
			this.end = theEnd.atTime(23, 59, 59, 999999999);
			this.callback = theCallback;
			
		}
		
		private LoadScheduleRunnable(final long theReqId, final DefaultPlaybackScheduleViewer theCallback, 
				final ServerConnection conn, final int index, final LocalDateTime theStart, final LocalDateTime theEnd) {
			
			this.reqId = theReqId;
			this.connection = conn;
			this.playbackIndex = index;
			this.objectName = "stack" + (index + 1);
			// Date-time bounds are used as given, with no widening to whole days.
			this.start = theStart;
			this.end = theEnd;
			this.callback = theCallback;
			
		}		
		
		
		
		/**
		 * Joins the command name, object name, start and end with single spaces, and formats both
		 * bounds through DateTimeUtils without a zone offset.
		 */
		private String buildCommand() {
			
			final StringBuilder builder = new StringBuilder();
			builder.append(GET_SCHEDULE_COMMAND);
			builder.append(' ');
			builder.append(this.objectName);
			builder.append(' ');
			builder.append(DateTimeUtils.toRfc3339WithoutOffset(this.start));
			builder.append(' ');
			builder.append(DateTimeUtils.toRfc3339WithoutOffset(this.end));
			
			return builder.toString();
		}
		
		@Override
		public void run() {
			
			final ScheduleWaitableTrap trap = new ScheduleWaitableTrap();
			// The trap is registered before the command is sent, so a reply that arrives quickly
			// is not missed.
			this.connection.addMessageTrap(trap);
			this.connection.sendCommand(buildCommand());
			
			log.debug("Waiting schedule trap to finish on thread [{}]", Thread.currentThread());
			try {
				// Blocks this pool thread, not the thread that called requestSchedule, for up to
				// WAIT_FOR_COMMAND_RESPONSE_MS.
				trap.waitUntilSatisfied(WAIT_FOR_COMMAND_RESPONSE_MS);
			} catch (ServerMessageTrapTimeoutException ex) {
				log.error("Trap timed out, unable to return schedule", ex);
				this.callback.fireScheduleError(this.reqId, this.playbackIndex, ScheduleRequestStatus.ERROR_EARLY_FAILURE_NO_STATUS_AVAILABLE);
				return;
			}
			
			
			if (trap.isSatisfied() ) {
				
				ScheduleRequestStatus status = trap.getStatus();
				
				// Treats a trap that matched without setting a status as an unparsable status.
				if (status == null) {
					status = ScheduleRequestStatus.ERROR_FAILED_TO_PARSE_STATUS;
				}
				
				// Only statuses flagged as errors stop here; ENTRIES_CLIPPED and UNKNOWN are not
				// errors, so their XML is still parsed and delivered.
				if (status.isError()) {
					
					// Error happened, fire error and return
					log.error("Schedule status is error");
					this.callback.fireScheduleError(reqId, playbackIndex, status);
					
				} else {
				
					try {
						
						// A parse failure surfaces as CuePlaybackScheduleXmlParserError and is
						// reported as ERROR_FAILED_TO_PARSE_STATUS.
						List<CuePlaybackSchedule> parsed = CuePlaybackScheduleXmlParser.getInstance().parse(trap.getXmlString());
						
						// An empty list means the server sent no schedule, and listeners receive
						// it as a blank result rather than an error.
						if (parsed.isEmpty()) {
							
							callback.fireBlankScheduleLoaded(reqId, playbackIndex);
							
						} else {
							
							if (parsed.size() > 1) {
								log.warn("More than one schedule received, returning first");
							}
							// Any schedules after the first are dropped once the warning is
							// logged.
							final CuePlaybackSchedule schedule = parsed.get(0);
						
							// The status is passed on so that listeners can tell a clipped result
							// from a full one.
							callback.fireScheduleLoaded(reqId, playbackIndex, schedule, status);
						}
						
					} catch (CuePlaybackScheduleXmlParserError error) {
						log.error("Failed to parse day schedule.", error);
						this.callback.fireScheduleError(this.reqId, this.playbackIndex, ScheduleRequestStatus.ERROR_FAILED_TO_PARSE_STATUS);
					}
				}
			} else {
				// The wait returned without timing out, yet the trap is unsatisfied; this is
				// reported the same way as a timeout.
				this.callback.fireScheduleError(this.reqId, this.playbackIndex, ScheduleRequestStatus.ERROR_EARLY_FAILURE_NO_STATUS_AVAILABLE);
			}
			
		}
		
	}
	
	/**
	 * Throws IllegalArgumentException for a null connection, and reads the server release version
	 * at once to set support.
	 */
	public DefaultPlaybackScheduleViewer(ServerConnection conn) {
		super();
		
		if (conn == null) {
			throw new IllegalArgumentException("Implementation error! Null connection");
		}
		
		this.connection = conn;
		
		pcs = new PropertyChangeSupport(this);
		
		final VersionNumber version = connection.getServerInfo().getServerReleaseVersion();
		
		if (version == null) {
			// Unknown version, always true
			this.support = true;
		} else {
			// Otherwise support requires a release at or above
			// MINIMUM_VERSION_FOR_PLAYBACK_DAY_SCHEDULE.
			this.support = version.isAtLeast(MINIMUM_VERSION_FOR_PLAYBACK_DAY_SCHEDULE);
		}
		if (support) {
			log.debug("Playback schedule viewer support enabled");
		}
		
		
	}
	
	
	/**
	 * Blocking single-day fetch on the caller's thread: it sends the day as an ISO date rather
	 * than a range, waits up to five seconds and returns the first parsed schedule. A timeout, an
	 * unsatisfied trap, an empty list or a parse failure all return null, and the trap's status is
	 * never read.
	 */
	@Override
	public CuePlaybackSchedule getSchedule(int playbackIndex, LocalDate date) {
		
		final ScheduleWaitableTrap trap = new ScheduleWaitableTrap();
		this.connection.addMessageTrap(trap);
		// Uses the same zero-based to one-based mapping as the background task.
		final String objectName = "stack" + (playbackIndex+1);
		String command = GET_SCHEDULE_COMMAND + " " + objectName + " " + date.format(DateTimeFormatter.ISO_DATE);
		this.connection.sendCommand(command);

		log.debug("Waiting day schedule trap to finish on thread [{}]", Thread.currentThread());
		try {
			trap.waitUntilSatisfied(WAIT_FOR_COMMAND_RESPONSE_MS);
		} catch (ServerMessageTrapTimeoutException ex) {
			log.error("Trap timed out, unable to return schedule", ex);
			return null;
		}
		
		if (trap.isSatisfied()) {
			
			try {
				
				List<CuePlaybackSchedule> list = CuePlaybackScheduleXmlParser.getInstance().parse(trap.getXmlString());
				if (list.isEmpty()) {
					log.info("No schedules received");
					return null;
				} else {
					
					if (list.size() > 1) {
						log.warn("More than one schedule received, returning first");
					}
					return list.get(0);
				}
				
			} catch (CuePlaybackScheduleXmlParserError ex) {
				log.error("Failed to parse day schedule.", ex);
				return null;
			}
			
		} else {
			// trap was not satisfied
			return null;
		}
		
		
	}

	/**
	 * shutdownNow interrupts tasks still waiting on a trap and discards queued ones, and nulling
	 * the connection makes later requestSchedule calls return ids without sending anything.
	 */
	@Override
	public void destroy(boolean connectionStable) {

		this.executor.shutdownNow();
		
		this.connection = null;
		
		this.pcs = null;
		
		// A fresh empty list drops every schedule listener at once.
		this.listenerList = new EventListenerList();
	}

	@Override
	public void initialize() {
		// NOOP
	}


	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);

	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {

		pcs.removePropertyChangeListener(listener);
	}



	

	/**
	 * Takes the next id whether or not any work is submitted; when the connection is null or not
	 * functional, no callback arrives for that id.
	 */
	@Override
	public long requestSchedule(int playbackIndex, LocalDate start, LocalDate end) {
		final long reqId = this.requestId.getAndIncrement();
		
		if (this.connection != null && this.connection.isFunctional()) {
			// The LocalDate constructor of LoadScheduleRunnable widens the dates to whole days.
			this.executor.submit(new LoadScheduleRunnable(reqId, this, this.connection, playbackIndex, start, end));
		}
		return reqId;
	}


	@Override
	public void addScheduleListener(PlaybackScheduleListener listener) {

		listenerList.add(PlaybackScheduleListener.class, listener);
	}


	@Override
	public void removeScheduleListener(PlaybackScheduleListener listener) {

		listenerList.remove(PlaybackScheduleListener.class, listener);
	}


	/**
	 * Called from the pool thread, so listener code runs on that thread and not on the thread that
	 * made the request.
	 */
	protected void fireScheduleLoaded(final long reqId, final int playbackIndex, final CuePlaybackSchedule schedule, final ScheduleRequestStatus status) {
		
		// getListeners returns a copy, so adding or removing listeners during delivery does not
		// change this loop.
		PlaybackScheduleListener[] listeners = listenerList.getListeners(PlaybackScheduleListener.class);
        if (listeners.length > 0) {
            for (PlaybackScheduleListener l :listeners) {
                l.scheduleReceived(reqId, playbackIndex, schedule, status);
            }
        }
		
	}
	
	protected void fireBlankScheduleLoaded(long reqId, int playbackIndex) {
		
		PlaybackScheduleListener[] listeners = listenerList.getListeners(PlaybackScheduleListener.class);
        if (listeners.length > 0) {
            for (PlaybackScheduleListener l :listeners) {
                l.blankScheduleReceived(reqId, playbackIndex);
            }
        }
		
	}
	
	protected void fireScheduleError(long reqId, int playbackIndex, ScheduleRequestStatus status) {
		
		PlaybackScheduleListener[] listeners = listenerList.getListeners(PlaybackScheduleListener.class);
        if (listeners.length > 0) {
            for (PlaybackScheduleListener l :listeners) {
                l.errorReceived(reqId, playbackIndex, status);
            }
        }
		
	}


	/**
	 * Works like the date overload but passes the bounds through unchanged.
	 */
	@Override
	public long requestSchedule(int playbackIndex, LocalDateTime start,
			LocalDateTime end) {
		
		final long reqId = this.requestId.getAndIncrement();
		
		if (this.connection != null && this.connection.isFunctional()) {
			this.executor.submit(new LoadScheduleRunnable(reqId, this, this.connection, playbackIndex, start, end));
		}
		return reqId;
	}

	
}
