/*
 * Contract for a timed transition made of a wait, a fade and a hold phase, with a state and a
 * current position inside their total. Each phase length and the position have a long accessor
 * pair and a seconds accessor pair, while the total has getters only. Progress getters return a
 * fraction for each phase and for the whole. Changes are published to PropertyChangeListeners
 * under the PROPERTY_ names and to TransitionChangeListeners as combined events.
 */
package com.ixvitix.api.model.control.transition;

import java.beans.PropertyChangeListener;

/**
 * Defines transition states and its underlying control variables
 *
 */
public interface Transition {

	/**
	 * Property names used in PropertyChangeEvents; totalTime has no setter and is announced when a
	 * phase length changes.
	 */
	public static final String PROPERTY_STATE = "state";
	public static final String PROPERTY_WAIT_TIME = "waitTime";
	public static final String PROPERTY_FADE_TIME = "fadeTime";
	public static final String PROPERTY_HOLD_TIME = "holdTime";
	public static final String PROPERTY_TOTAL_TIME = "totalTime";
	public static final String PROPERTY_CURRENT_TIME = "currentTime";

	public TransitionState getState();

	public void setState(TransitionState state);

	public long getWaitTime();

	public void setWaitTime(long waitTime);

	public double getWaitTimeSeconds();
	
	public void setWaitTimeSeconds(double seconds);

	public long getFadeTime();

	public void setFadeTime(long fadeTime);

	public double getFadeTimeSeconds();
	
	public void setFadeTimeSeconds(double seconds);

	public long getHoldTime();

	public void setHoldTime(long holdTime);

	public double getHoldTimeSeconds();
	
	public void setHoldTimeSeconds(double seconds);

	public long getTotalTime();
	
	public double getTotalTimeSeconds();

	public long getCurrentTime();

	public void setCurrentTime(long currentTime);

	public double getCurrentTimeSeconds();
	
	public void setCurrentTimeSeconds(double seconds);

	public double getWaitProgress();

	public double getFadeProgress();

	public double getHoldProgress();

	public double getTotalProgress();

	public long getLastUpdateTimestamp();

	/**
	 * Sets only the timing part of the transition atomically.
	 */
	public void setTimingData(long waitTime, long fadeTime, long holdTime, long currentTime);

	/**
	 * Sets all the transitions parts atomically.
	 */
	public void setAllData(TransitionState state, long waitTime, long fadeTime, long holdTime, long currentTime);

	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	public void addTransitionChangeListener(TransitionChangeListener listener);

	public void removeTransitionChangeListener(TransitionChangeListener listener);

}
