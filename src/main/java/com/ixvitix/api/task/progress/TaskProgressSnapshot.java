package com.ixvitix.api.task.progress;

import java.beans.PropertyChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A fixed copy of a TaskProgress taken at one moment. Its fields never change, so the getters need
 * no locking. Listener methods do nothing because no property can change; adding one logs a
 * warning.
 */
public class TaskProgressSnapshot implements TaskProgress {
	
	/**
	 * Logger instance
	 */
	private static final Logger log = LoggerFactory.getLogger(TaskProgressSnapshot.class);
	
	/**
	 * Max step
	 */
	private final long maxStep;
	
	/**
	 * Current step
	 */
	private final long currentStep;
	
	/**
	 * Status string
	 */
	private final String statusString;
	
	/**
	 * Percent
	 */
	private final double percent;
	
	/**
	 * Rounded percent
	 */
	private final int roundPercent;
	
	/**
	 * Is rate tracked
	 */
	private final boolean rateTracked; 
	
	/**
	 * Is rate available
	 */
	private final boolean rateAvailable;
	
	/**
	 * Rate value
	 */
	private final double rate;
	
	/**
	 * Rates-untracked constructor
	 * @param maxStep Max step
	 * @param currentStep Current step
	 * @param statusString Status string
	 * @param percent Current completeness percent
	 */
	public TaskProgressSnapshot(long maxStep, long currentStep, String statusString, double percent) {
		this.maxStep = maxStep;
		this.currentStep = currentStep;
		this.statusString = statusString;
		this.percent = percent;
		// Uses the same rounding as TaskProgressImpl.getRoundPercent, so both agree; for example,
		// 49.5 becomes 50.
		this.roundPercent = (int)Math.round(percent);
		this.rateTracked = false;
		this.rateAvailable = false;
		// Matches TaskProgressImpl when no history exists: rate 0.0 and not available.
		this.rate = 0;
	}
	
	/**
	 * Rate-tracked constructor
	 * @param maxStep Max step
	 * @param currentStep Current step
	 * @param statusString Status string
	 * @param percent Current completeness percent
	 * @param rateAvailable Is rate available
	 * @param rate Rate value
	 */
	public TaskProgressSnapshot(long maxStep, long currentStep, String statusString, double percent,
			boolean rateAvailable, double rate) {
		this.maxStep = maxStep;
		this.currentStep = currentStep;
		this.statusString = statusString;
		this.percent = percent;
		this.roundPercent = (int)Math.round(percent);
		this.rateTracked = true;
		this.rateAvailable = rateAvailable;
		this.rate = rate;
	}
	
	@Override
	public long getMaxStep() {
		return maxStep;
	}

	@Override
	public long getCurrentStep() {
		return currentStep;
	}

	@Override
	public double getPercent() {
		return percent;
	}
	
	@Override
	public int getRoundPercent() {
		return roundPercent;
	}

	@Override
	public String getStatusString() {
		return statusString;
	}
	
	@Override
	public boolean isRateTracked() {
		return rateTracked;
	}
	
	@Override
	public boolean isRateAvailable() {
		return rateAvailable;
	}
	
	@Override
	public double getRate() {
		return rate;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		log.warn("Adding a listener to a snapshot instance - the object is immutable");
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// no-op
	}
	
	@Override
	public TaskProgress snapshot() {
		// Already immutable, so there is no need to copy.
		return this;
	}
}
