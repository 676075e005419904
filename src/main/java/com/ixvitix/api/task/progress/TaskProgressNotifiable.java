package com.ixvitix.api.task.progress;

/**
 * TaskProgress interface which allows notification of progress being made, but
 * an end-user cannot modify that as he only sees an immutable object
 */
public interface TaskProgressNotifiable {
	
	/**
	 * Sets current step, which is to be between 0 and the total count 
	 * inclusively
	 * @param currentStep Current step
	 */
	public void setCurrentStep(long currentStep);
	
	/**
	 * Tries to make a single step
	 */
	public void tryStep();
	
	/**
	 * Tries to increment the step by some amount
	 * @param increase Amount by which to increase the step
	 */
	public void tryAddToStep(long increase);
	
	/**
	 * Completes step count
	 */
	public void completeSteps();
	
	/**
	 * Sets status string, which can be null or empty
	 * @param statusString Status string
	 */
	public void setStatusString(String statusString);
}
