package com.ixvitix.api.task.progress;

import java.beans.PropertyChangeListener;

/**
 * Task progress interface
 */
public interface TaskProgress {

	/**
	 * Property names carried by PropertyChangeEvents; listeners match on these exact strings.
	 */
	public static final String PROPERTY_STEP_COUNT = "stepCount";
	/**
	 * Fired by setCurrentStep with the old and new clamped step. Rates are in steps per
	 * nanosecond, so 0.0005 is 500,000 steps per second.
	 */
	public static final String PROPERTY_CURRENT_STEP = "currentStep";
	/**
	 * Fired by setStatusString; either value may be null.
	 */
	public static final String PROPERTY_STATUS_STRING = "statusString";
	
	/**
	 * @return Status string
	 */
	public String getStatusString();
	
	/**
	 * @return Max step count
	 */
	public long getMaxStep();
	
	/**
	 * @return Current step
	 */
	public long getCurrentStep();
	
	/**
	 * @return Current completeness percentage
	 */
	public double getPercent();
	
	/**
	 * @return Rounded current completeness percentage suitable for textual 
	 * representation, for example
	 */
	public int getRoundPercent();
	
	/**
	 * @return Rate is tracked property
	 */
	public boolean isRateTracked();
	
	/**
	 * @return Is rate available
	 */
	public boolean isRateAvailable();
	
	/**
	 * @return Steps per ns rate, if available
	 */
	public double getRate();
	
	/**
	 * Adds property change listener
	 * @param listener Property change listener to add
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);
	
	/**
	 * Removes property change listener
	 * @param listener Property change listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);
	
	/**
	 * @return Snapshot object which cannot be modified
	 */
	public TaskProgress snapshot();
}
