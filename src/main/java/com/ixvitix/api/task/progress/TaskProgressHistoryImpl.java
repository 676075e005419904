package com.ixvitix.api.task.progress;

import com.ixvitix.api.util.RollingLinkedList;

/**
 * Progress history implementation
 */
public class TaskProgressHistoryImpl implements TaskProgressHistory {

	/**
	 * Progress chunk
	 */
	private static class ProgressChunk {
		
		/**
		 * Nano second timestamp when the chunk is added
		 */
		private final long nanoTimestamp;
		
		/**
		 * Steps increased as compared to the chunk before in the linked list
		 */
		private final long stepsIncrease;
		
		/**
		 * Private constructor
		 * @param nanoTimestamp Nanosecond timestamp
		 * @param bytes Steps increase as compared to the previous value 
		 */
		private ProgressChunk(long nanoTimestamp, long bytes) {
			this.nanoTimestamp = nanoTimestamp;
			this.stepsIncrease = bytes;
		}
	}
    
    /**
     * Minimum history size required for a meaningful rate
     */
    private final int minMeaningfulHistorySize;
    
    
    /**
     * Progress history
     */
    private final RollingLinkedList<ProgressChunk> progressHistory;
    
    /**
     * Last set progress value
     */
    private long lastSetValue = 0;
    
    /**
     * Current rate cache
     */
    private double rateCache = -1;
    
    /**
     * Constructor
     * 
     * @param maxHistorySize Max history size in number of progress update events
     * 	before most recent progress update events start overriding earliest ones
     * @param minMeaningfulHistorySize Minimum history size required for rate 
     * estimate to be deemed valid
     */
    public TaskProgressHistoryImpl(int maxHistorySize, int minMeaningfulHistorySize) {
		progressHistory = new RollingLinkedList<>(maxHistorySize);
		// Capped at the max size so the rate can still become available once the rolling history
		// is full.
		this.minMeaningfulHistorySize = Math.min(maxHistorySize, minMeaningfulHistorySize);
    }

	@Override
	public void updateHistory(long currentValue) {
		// Stores the increase, not the absolute value: lastSetValue 40 and currentValue 55 give a
		// chunk of 15. Any new chunk invalidates the cached rate.
		progressHistory.add(new ProgressChunk(System.nanoTime(), 
				currentValue - lastSetValue));
		lastSetValue = currentValue;
		rateCache = -1;
	}

	@Override
	public void reset() {
		// History is kept, so the next update records its whole value as the increase.
		lastSetValue = 0;
	}

	@Override
	public void clear() {
		progressHistory.clear();
		reset();
		rateCache = -1;
	}

	@Override
	public boolean isRateAvailable() {
	    // With a minimum of 0 this is true even for an empty history, which calculateRate handles.
	    return progressHistory.size() >= minMeaningfulHistorySize;
	}

	@Override
	public double getRate() {
	    // -1 marks an invalid cache; a computed value of 0 is cached like any other.
	    if (rateCache < 0) {
	        rateCache = calculateRate();
	    }
	    
	    return rateCache;
	}
		
	/**
	 * Calculates actual current rate value
	 * @return Actual calculated rate
	 */
	private double calculateRate() {
	    if (isRateAvailable()) {
			if(progressHistory.isEmpty()) {
				return 0.0;
			}
			
			final long periodNano = progressHistory.getLast().nanoTimestamp -
					progressHistory.getFirst().nanoTimestamp;
			
			// A single chunk, or chunks sharing one timestamp, give no period; this avoids
			// dividing by zero.
			if(periodNano <= 0) {
				return 0.0;
			}
			
			// The first chunk's increase predates its timestamp, so it is left out of the period.
			long stepsInPeriod = -progressHistory.getFirst().stepsIncrease;
			for(ProgressChunk chunk : progressHistory) {
				stepsInPeriod += chunk.stepsIncrease;
			}
			
			// Example: later chunks summing 1,000 steps across 2,000,000 ns give 0.0005 steps per ns.
			final double stepsPerNano = (double)stepsInPeriod / (double)periodNano;
			return stepsPerNano;
	    }
	    
	    return 0;
	}
}
