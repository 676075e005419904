/*
 * Holds a transition's state, its wait, fade and hold lengths and a current position, and reports
 * changes in two ways: per-property PropertyChangeEvents through pcs, and one combined
 * TransitionChangeEvent per change through eventListenerList. Every mutator runs the same checks
 * before writing: state not null, no negative time, and current time not past wait + fade + hold.
 * Single-field setters fire their property events and then the combined event, while setTimingData
 * and setAllData write several fields and still fire one combined event. The progress getters
 * derive fractions from these fields and consult the state only when a phase has zero length.
 */
package com.ixvitix.api.model.control.transition;

import com.ixvitix.api.util.TimeUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import javax.swing.event.EventListenerList;

/**
 * Defines transition states and its underlying control variables
 *
 */
public class TransitionImpl implements Transition, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Never null once constructed, because the constructor and every state setter reject null.
	 */
	private TransitionState state;
	/**
	 * wait, fade and hold are consecutive phase lengths; their sum is the total time, and none may
	 * be negative.
	 */
	private long waitTime;
	private long fadeTime;
	private long holdTime;
	/**
	 * Position within the total, kept between 0 and wait + fade + hold inclusive.
	 */
	private long currentTime;
	/**
	 * A System.nanoTime() reading taken at the last accepted change; it is only meaningful when
	 * compared with another nanoTime reading, not as a clock time.
	 */
	private long lastUpdateTimestamp;

	/**
	 * Visible to subclasses, which can fire further property events to the same listeners.
	 */
	protected final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	/**
	 * Holds the TransitionChangeListeners, kept apart from the plain property listeners in pcs.
	 */
	private final EventListenerList eventListenerList = new EventListenerList();

	public TransitionImpl() {
		// Starts as NOT_STARTED with all times zero, a state for which every progress getter
		// returns 0.
		this(TransitionState.NOT_STARTED, 0, 0, 0, 0);
	}

	public TransitionImpl(TransitionState state, long waitTime, long fadeTime, long holdTime, long currentTime) {
		// Goes through the same validation as setAllData but fires nothing, since no listener can
		// be registered yet.
		setAllDataInternal(state, waitTime, fadeTime, holdTime, currentTime, false);
	}

	/**
	 * Helper method in order to do all set methods validate/disallow non consistent
	 * conditions.
	 *
	 * @param doEvents Whether set events or set only data without any event.
	 */
	private void setAllDataInternal(TransitionState state, long waitTime, long fadeTime, long holdTime, long currentTime,
			boolean doEvents) {
		// All checks run before any field is written, so a rejected call leaves the transition
		// unchanged.
		if (state == null) {
			throw new IllegalArgumentException("Null state");
		}
		validateTime(waitTime, "wait");
		validateTime(fadeTime, "fade");
		validateTime(holdTime, "hold");
		validateTime(currentTime, "current");
		assertTimesCoherent(waitTime, fadeTime, holdTime, currentTime);

		// The timestamp is taken even when every value equals the held one and no event follows.
		lastUpdateTimestamp = System.nanoTime();
		if (doEvents) {
			// Do events
			boolean stateChanged = false;
			TransitionState oldState = this.state;
			if (oldState != state) {
				// The state is written and announced before the timing fields, so a state listener
				// still sees the old times.
				this.state = state;
				pcs.firePropertyChange(PROPERTY_STATE, oldState, state);
				stateChanged = true;
			}
			boolean timingChanged = setTimingPartWithEvents(waitTime, fadeTime, holdTime);
			boolean currentTimeChanged = false;
			if (this.currentTime != currentTime) {
				long old = this.currentTime;
				this.currentTime = currentTime;
				pcs.firePropertyChange(PROPERTY_CURRENT_TIME, old, currentTime);
				currentTimeChanged = true;
			}
			// The combined event fires once, after all property events, and only if at least one
			// field really changed.
			boolean somethingChanged = stateChanged || timingChanged || currentTimeChanged;
			if (somethingChanged) {
				fireTransitionStateChanged(oldState, state, timingChanged, currentTimeChanged);
			}
		} else {
			// Only set the data without firing any event
			this.state = state;
			this.waitTime = waitTime;
			this.fadeTime = fadeTime;
			this.holdTime = holdTime;
			this.currentTime = currentTime;
		}
	}

	/**
	 * Writes wait, fade and hold one by one, firing each field's event after its write, then one
	 * totalTime event if the sum moved. For example, wait 10→5 and fade 5→10 with hold 0 fires two
	 * field events and no total event, yet returns true, so callers flag the timing as changed.
	 */
	private boolean setTimingPartWithEvents(long waitTime, long fadeTime, long holdTime) {
		boolean somethingChanged = false;
		// The old sum is captured before any field changes, since the later writes would alter it.
		long oldTotalTime = this.waitTime + this.fadeTime + this.holdTime;
		if (this.waitTime != waitTime) {
			long old = this.waitTime;
			this.waitTime = waitTime;
			pcs.firePropertyChange(PROPERTY_WAIT_TIME, old, waitTime);
			somethingChanged = true;
		}
		if (this.fadeTime != fadeTime) {
			long old = this.fadeTime;
			this.fadeTime = fadeTime;
			pcs.firePropertyChange(PROPERTY_FADE_TIME, old, fadeTime);
			somethingChanged = true;
		}
		if (this.holdTime != holdTime) {
			long old = this.holdTime;
			this.holdTime = holdTime;
			pcs.firePropertyChange(PROPERTY_HOLD_TIME, old, holdTime);
			somethingChanged = true;
		}
		// Fire only one event for the total time change
		if (somethingChanged) {
			long newTotalTime = this.waitTime + this.fadeTime + this.holdTime;
			if (newTotalTime != oldTotalTime) {
				pcs.firePropertyChange(PROPERTY_TOTAL_TIME, oldTotalTime, newTotalTime);
			}
		}
		return somethingChanged;
	}

	/**
	 * Zero is allowed for every time; only negatives are rejected.
	 */
	private void validateTime(long time, String name) {
		if (time < 0) {
			throw new IllegalArgumentException("Negative " + name + " time not allowed. Invalid value: " + time);
		}
	}

	/**
	 * Checks seconds before conversion, so a negative input fails with the seconds value in its
	 * message.
	 */
	private void validateSeconds(double time, String name) {
		if (time < 0) {
			throw new IllegalArgumentException("Negative " + name + " time not allowed. Invalid value: " + time);
		}
	}

	/**
	 * The total may equal currentTime, so a position at the very end is allowed: W 10, F 5, H 5
	 * allows C up to 20, and C 21 throws.
	 */
	private void assertTimesCoherent(long waitTime, long fadeTime, long holdTime, long currentTime) {
		if (currentTime > (waitTime + fadeTime + holdTime)) {
			throw new IllegalArgumentException(
					"Current time cannot exceed assigned timing. Invalid values  C: " + currentTime + ", W: "
							+ waitTime + ", F: " + fadeTime + ", H: " + holdTime);
		}
	}

	@Override
	public TransitionState getState() {
		return state;
	}

	@Override
	public void setState(TransitionState state) {
		// A property event and a TransitionChangeListener event are fired for a state set through
		// this method.
		if (this.state != state) {
			// Null is tested only inside the change test, but since state is never null, a null
			// argument always differs and is rejected.
			if (state == null) {
				throw new IllegalArgumentException("Null state");
			}
			lastUpdateTimestamp = System.nanoTime();
			TransitionState oldState = this.state;
			this.state = state;
			pcs.firePropertyChange(PROPERTY_STATE, oldState, state);
			fireTransitionStateChanged(oldState, state, false, false);
		}
	}

	@Override
	public long getWaitTime() {
		return waitTime;
	}

	@Override
	public void setWaitTime(long waitTime) {
		// An equal value returns before validation, so it fires nothing and leaves the timestamp
		// as it was.
		if (this.waitTime != waitTime) {
			validateTime(waitTime, "wait");
			// Shrinking the wait below what currentTime needs is refused: with F 5, H 5 and C 18,
			// setWaitTime(5) throws because 15 < 18.
			assertTimesCoherent(waitTime, getFadeTime(), getHoldTime(), getCurrentTime());
			lastUpdateTimestamp = System.nanoTime();
			long old = this.waitTime;
			// oldTotal is read before the write; since only the wait changes, the total always
			// differs and its event fires as well.
			long oldTotal = getTotalTime();
			this.waitTime = waitTime;
			pcs.firePropertyChange(PROPERTY_WAIT_TIME, old, waitTime);
			pcs.firePropertyChange(PROPERTY_TOTAL_TIME, oldTotal, getTotalTime());
			// The state is passed as both old and new, so listeners see isStateChanged false and
			// isTotalTimeChanged true.
			fireTransitionStateChanged(this.state, this.state, true, false);
		}
	}

	@Override
	public double getWaitTimeSeconds() {
		return TimeUtils.nanosToSeconds(getWaitTime());
	}

	@Override
	public void setWaitTimeSeconds(double seconds) {
		// Negative seconds fail here, and the converted value is checked again by setWaitTime when
		// it differs from the held value.
		validateSeconds(seconds, "wait");
		setWaitTime(TimeUtils.secondsToNanos(seconds));
	}

	@Override
	public long getFadeTime() {
		return fadeTime;
	}

	@Override
	public void setFadeTime(long fadeTime) {
		// Same order as setWaitTime: compare, validate, check against currentTime, then the field
		// event, the total event and the combined event.
		if (this.fadeTime != fadeTime) {
			validateTime(fadeTime, "fade");
			assertTimesCoherent(getWaitTime(), fadeTime, getHoldTime(), getCurrentTime());
			lastUpdateTimestamp = System.nanoTime();
			long old = this.fadeTime;
			long oldTotal = getTotalTime();
			this.fadeTime = fadeTime;
			pcs.firePropertyChange(PROPERTY_FADE_TIME, old, fadeTime);
			pcs.firePropertyChange(PROPERTY_TOTAL_TIME, oldTotal, getTotalTime());
			fireTransitionStateChanged(this.state, this.state, true, false);
		}
	}

	@Override
	public double getFadeTimeSeconds() {
		return TimeUtils.nanosToSeconds(getFadeTime());
	}

	@Override
	public void setFadeTimeSeconds(double seconds) {
		validateSeconds(seconds, "fade");
		setFadeTime(TimeUtils.secondsToNanos(seconds));
	}

	@Override
	public long getHoldTime() {
		return holdTime;
	}

	@Override
	public void setHoldTime(long holdTime) {
		// Mirrors setFadeTime for the hold phase.
		if (this.holdTime != holdTime) {
			validateTime(holdTime, "hold");
			assertTimesCoherent(getWaitTime(), getFadeTime(), holdTime, getCurrentTime());
			lastUpdateTimestamp = System.nanoTime();
			long old = this.holdTime;
			long oldTotal = getTotalTime();
			this.holdTime = holdTime;
			pcs.firePropertyChange(PROPERTY_HOLD_TIME, old, holdTime);
			pcs.firePropertyChange(PROPERTY_TOTAL_TIME, oldTotal, getTotalTime());
			fireTransitionStateChanged(this.state, this.state, true, false);
		}
	}

	@Override
	public double getHoldTimeSeconds() {
		return TimeUtils.nanosToSeconds(getHoldTime());
	}

	@Override
	public void setHoldTimeSeconds(double seconds) {
		validateSeconds(seconds, "hold");
		setHoldTime(TimeUtils.secondsToNanos(seconds));
	}

	@Override
	public long getTotalTime() {
		// Derived, not stored; the setters compute their old totals from the same three fields.
		return waitTime + fadeTime + holdTime;
	}

	@Override
	public double getTotalTimeSeconds() {
		return TimeUtils.nanosToSeconds(getTotalTime());
	}

	@Override
	public long getCurrentTime() {
		return currentTime;
	}

	@Override
	public void setCurrentTime(long currentTime) {
		// Only the position changes here, so no totalTime event is fired and the combined event
		// flags currentTimeChanged alone.
		if (this.currentTime != currentTime) {
			validateTime(currentTime, "current");
			// Moving past the end is refused: with a total of 20, setCurrentTime(21) throws.
			assertTimesCoherent(getWaitTime(), getFadeTime(), getHoldTime(), currentTime);
			lastUpdateTimestamp = System.nanoTime();
			long old = this.currentTime;
			this.currentTime = currentTime;
			pcs.firePropertyChange(PROPERTY_CURRENT_TIME, old, currentTime);
			fireTransitionStateChanged(this.state, this.state, false, true);
		}
	}

	@Override
	public double getCurrentTimeSeconds() {
		return TimeUtils.nanosToSeconds(getCurrentTime());
	}

	@Override
	public void setCurrentTimeSeconds(double seconds) {
		validateSeconds(seconds, "current");
		setCurrentTime(TimeUtils.secondsToNanos(seconds));
	}

	@Override
	public double getWaitProgress() {
		// A zero-length wait counts as done in every state except NOT_STARTED, as there is no time
		// to measure.
		if (waitTime == 0) {
			switch (this.state) {
			case NOT_STARTED:
				return 0;
			default:
				return 1;
			}
		}
		// Past this point waitTime is nonzero, and the result is currentTime / waitTime capped at
		// 1: W 200 with C 50 gives 0.25, and C 300 gives 1.
		if (currentTime == 0) {
			return 0;
		}
		if (currentTime >= waitTime) {
			return 1;
		}
		return ((double) currentTime) / waitTime;
	}

	@Override
	public double getFadeProgress() {
		// Don't need to check == 0
		if (currentTime < waitTime) {
			return 0;
		}
		// A zero-length fade is pending in the NOT_STARTED and FADING states and done in any
		// other.
		if (fadeTime == 0) {
			switch (this.state) {
			case NOT_STARTED:
			case FADING:
				return 0;
			default:
				return 1;
			}
		}
		// Elapsed fade is currentTime - waitTime; with W 100, F 200 and C 150 it is 50, giving
		// 0.25.
		if ((currentTime - waitTime) >= fadeTime) {
			return 1;
		}
		return ((double) (currentTime - waitTime)) / fadeTime;
	}

	@Override
	public double getHoldProgress() {
		// Don't need to check == 0
		if (currentTime < (waitTime + fadeTime)) {
			return 0;
		}
		// A zero-length hold counts as done only outside the NOT_STARTED, FADING and WAITING
		// states.
		if (holdTime == 0) {
			switch (this.state) {
			case NOT_STARTED:
			case FADING:
			case WAITING:
				return 0;
			default:
				return 1;
			}
		}
		// Elapsed hold is currentTime - (waitTime + fadeTime); with W 100, F 100, H 50 and C 225
		// it is 25, giving 0.5.
		if ((currentTime - (waitTime + fadeTime)) >= holdTime) {
			return 1;
		}
		return ((double) (currentTime - (waitTime + fadeTime))) / holdTime;
	}

	@Override
	public double getTotalProgress() {
		long totalTime = getTotalTime();
		// A zero total is reported as complete in every state except NOT_STARTED.
		if (totalTime == 0) {
			switch (this.state) {
			case NOT_STARTED:
				return 0;
			default:
				return 1;
			}
		}
		if (currentTime == 0) {
			return 0;
		}
		// For example, a total of 400 with C 100 gives 0.25.
		if (currentTime >= totalTime) {
			return 1;
		}
		return ((double) currentTime) / totalTime;
	}

	@Override
	public long getLastUpdateTimestamp() {
		return lastUpdateTimestamp;
	}

	@Override
	public void setTimingData(long waitTime, long fadeTime, long holdTime, long currentTime) {
		// Runs the same checks as setAllData but leaves the state as it is; the combined event
		// uses the current state as both old and new.
		validateTime(waitTime, "wait");
		validateTime(fadeTime, "fade");
		validateTime(holdTime, "hold");
		validateTime(currentTime, "current");
		// The new total must be at least the new current time.
		assertTimesCoherent(waitTime, fadeTime, holdTime, currentTime);
		// Timing fields are written before currentTime, so a listener on a phase length still sees
		// the old position.
		boolean timingChanged = setTimingPartWithEvents(waitTime, fadeTime, holdTime);
		boolean currentTimeChanged = false;
		if (this.currentTime != currentTime) {
			long old = this.currentTime;
			this.currentTime = currentTime;
			pcs.firePropertyChange(PROPERTY_CURRENT_TIME, old, currentTime);
			currentTimeChanged = true;
		}
		if (timingChanged || currentTimeChanged) {
			fireTransitionStateChanged(this.state, this.state, timingChanged, currentTimeChanged);
		}
	}

	@Override
	public void setAllData(TransitionState state, long waitTime, long fadeTime, long holdTime, long currentTime) {
		// Fires events, unlike the constructor's call to the same helper.
		setAllDataInternal(state, waitTime, fadeTime, holdTime, currentTime, true);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Listeners added here receive one event per changed property, including totalTime.
		pcs.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	@Override
	public void addTransitionChangeListener(TransitionChangeListener listener) {
		// Registered under the TransitionChangeListener class key; removal needs the same key and
		// the same instance.
		eventListenerList.add(TransitionChangeListener.class, listener);
	}

	@Override
	public void removeTransitionChangeListener(TransitionChangeListener listener) {
		eventListenerList.remove(TransitionChangeListener.class, listener);
	}

	protected void fireTransitionStateChanged(TransitionState oldState, TransitionState newState,
			boolean totalTimeChanged, boolean currentTimeChanged) {
		// getListeners returns a fresh array, so listeners added or removed during dispatch do not
		// affect this round.
		TransitionChangeListener[] listeners = this.eventListenerList.getListeners(TransitionChangeListener.class);
		if (listeners.length > 0) {
			// The event is built only when a listener exists, and the same instance goes to each
			// listener in turn; an exception from one listener stops delivery to the rest.
			TransitionChangeEvent ev = new TransitionChangeEvent(this, oldState, newState, totalTimeChanged,
					currentTimeChanged);
			for (TransitionChangeListener listener : listeners) {
				listener.stateChanged(ev);
			}
		}
	}

	@Override
	public String toString() {
		// Prints the raw long times, not seconds.
		return "Transition{S:" + this.state + ", W:" + this.waitTime + ", F:" + this.fadeTime + ", H:" + this.holdTime
				+ ", C: " + this.currentTime + "}";
	}

}
