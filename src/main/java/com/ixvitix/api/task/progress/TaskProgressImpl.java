package com.ixvitix.api.task.progress;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task progress implementation 
 */
public class TaskProgressImpl implements TaskProgress, TaskProgressNotifiable {

	/**
	 * Logger instance
	 */
	private static final Logger log = LoggerFactory.getLogger(TaskProgressImpl.class);
	
	/**
	 * Progress update lock
	 */
	private final Object progressLock = new Object();
	
	/**
	 * Property change support
	 */
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	
	/**
	 * Progress history, null if the rate is not tracked
	 */
	private final TaskProgressHistory history;
	
	/**
	 * Max step count
	 */
	private final long maxStep;
	
	/**
	 * Percent scale computed from max step count
	 */
	private final double percentScale;
	
	/**
	 * Current step
	 */
	private long currentStep;
	
	/**
	 * Status string
	 */
	private String statusString;
	
	/**
	 * Rate-untracked constructor
	 * @param maxStep Max step
	 */
	public TaskProgressImpl(long maxStep) {
		if(maxStep < 0) {
			throw new IllegalArgumentException("Positive max step expected");
		}
		
		this.maxStep = maxStep;
		// Precomputed once: maxStep 200 gives 0.5, so step 50 reads as 25.0 percent.
		percentScale = 100.0 / maxStep;
		history = null;
	}
	
	/**
	 * Rate-tracked constructor with all counts being meaningful at all times
	 * @param maxStep Max step
	 * @param historySize History size used both as count of history events and as minimum meaningful history size
	 */
	public TaskProgressImpl(long maxStep, int historySize) {
		this(maxStep, historySize, historySize);
	}
	
	/**
	 * Rate-tracked constructor
	 * @param maxStep Max step
	 * @param historySize History size determining count of history events
	 * @param minMeaningfulHistorySize Number of history events after which the history is considered meaningful
	 */
	public TaskProgressImpl(long maxStep, int historySize, int minMeaningfulHistorySize) {		
		if(maxStep < 0) {
			throw new IllegalArgumentException("Positive max step expected");
		}
		
		this.maxStep = maxStep;
		percentScale = 100.0 / maxStep;
		// The history is only touched under progressLock, so the unsynchronized implementation is
		// used directly.
		history = new TaskProgressHistoryImpl(historySize, minMeaningfulHistorySize);
		
	}
	
	@Override
	public long getMaxStep() {
		// No lock needed; maxStep is final.
		return maxStep;
	}

	@Override
	public long getCurrentStep() {
		synchronized (progressLock) {
			return currentStep;
		}
	}
	
	@Override
	public double getPercent() {
		synchronized (progressLock) {
			return getPercentInternal();
		}
	}
	
	@Override
	public int getRoundPercent() {
		synchronized (progressLock) {
			return (int)Math.round(getPercentInternal());
		}
	}
	
	/**
	 * Calculates percent from the current step without locking
	 * @return Percent value
	 */
	private double getPercentInternal() {
		return currentStep == 0 ? 0.0 : percentScale * currentStep;
	}
	
	@Override
	public String getStatusString() {
		synchronized (progressLock) {
			return statusString;
		}
	}
	
	@Override
	public void setCurrentStep(long currentStep) {
		synchronized (progressLock) {
			// This compares the raw argument, so an out-of-range value can differ here and still
			// clamp to the stored step. The history then records a zero increase, while
			// PropertyChangeSupport sends no event because old and new values are equal.
			if(this.currentStep != currentStep) {
				
				long newCurrentStep;					
				if(currentStep < 0) {
					log.warn("Current step < 0");
					newCurrentStep = 0;
				} else if(currentStep > maxStep) {
					log.warn("Current step {} > count {}", currentStep, maxStep);
					newCurrentStep = maxStep;
				} else {
					newCurrentStep = currentStep;
				}
				
				// Decreases are allowed and only logged; the history then records a negative
				// increase.
				if(newCurrentStep < this.currentStep) {
					log.warn("Current step decreased from {} to {}", this.currentStep, newCurrentStep);
				}
				
				final long oldValue = this.currentStep;
				this.currentStep = newCurrentStep;
				if(history != null) {
					history.updateHistory(newCurrentStep);
				}
				
				// Listeners run on the calling thread while progressLock is held.
				pcs.firePropertyChange(PROPERTY_CURRENT_STEP, oldValue, newCurrentStep);
			}
		}
	}
	
	@Override
	public boolean isRateTracked() {
		// No lock needed; history is final.
		return history != null;
	}
	
	@Override
	public boolean isRateAvailable() {
		synchronized (progressLock) {
			return history != null && history.isRateAvailable();
		}
	}
	
	@Override
	public double getRate() {
		synchronized (progressLock) {
			return history != null ? history.getRate() : 0.0;
		}
	}
	
	@Override
	public void tryStep() {
		tryAddToStep(1);
	}
	
	@Override
	public void tryAddToStep(long increase) {
		// Holding the lock across the read and the write keeps the increment atomic. The nested
		// getCurrentStep and setCurrentStep calls re-enter the same monitor. A negative increase
		// lowers the step, and setCurrentStep clamps it at 0.
		synchronized (progressLock) {
			long step = getCurrentStep();
			step = Math.min(maxStep, step + increase);
			setCurrentStep(step);
		}
	}
	
	@Override
	public void completeSteps() {
		setCurrentStep(maxStep);
	}
	
	@Override
	public void setStatusString(String statusString) {
		synchronized (progressLock) {
			// A null-safe comparison: null to null makes no change and fires no event, while null
			// to a string, or the reverse, does fire one.
			if(this.statusString == null ? statusString != null : 
					!this.statusString.equals(statusString)) {
				
				String oldValue = this.statusString;
				this.statusString = statusString;
				pcs.firePropertyChange(PROPERTY_STATUS_STRING, oldValue, statusString);
			}
		}
	}
	
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}
	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}
	
	@Override
	public TaskProgress snapshot() {
		// All fields are read under one lock, so the snapshot cannot mix a step from before an
		// update with a rate from after it.
		synchronized (progressLock) {
			if(history != null) {
				return new TaskProgressSnapshot(maxStep, currentStep, statusString, 
						getPercentInternal(), history.isRateAvailable(), history.getRate());
			} else {
				return new TaskProgressSnapshot(maxStep, currentStep, statusString, 
						getPercentInternal());
			}
		}
	}
}
