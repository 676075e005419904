/*
 * Holds the most recent samples of one counter in a fixed ring of 2048 slots. Once the ring is
 * full, each new sample overwrites the oldest one. Indexes passed in are logical, with 0 being the
 * oldest sample kept.
 */
package com.ixvitix.api.server.performance;

public class PerformanceCounter {
	
	private final PerformanceCounterInfo info;
	private final int capacity = 2048;
	private PerformanceCounterSample[] samples = new PerformanceCounterSample[capacity];
	/**
	 * Physical slot of the oldest sample; a logical index i maps to the slot (firstSampleIndex +
	 * i) % capacity.
	 */
	private int firstSampleIndex;
	private int sampleCount;
	
	public PerformanceCounter(final PerformanceCounterInfo info) {
		this.info = info;
	}
	
	public PerformanceCounterInfo getInfo() {
		return info;
	}
	
	public long getId() {
		return info.getId();
	}
	
	public String getName() {
		return info.getName();
	}
	
	public int getSampleCount() {
		return sampleCount;
	}
	
	public PerformanceCounterSample getSample(final int index) {
		return samples[(firstSampleIndex + index) % capacity];
	}
	
	public void getSamples(final PerformanceCounterSample[] target, final int firstIndex, final int count) {
		// With the first slot at 2040, firstIndex 5 and count 10, the copy starts at slot 2045 and
		// wraps: 3 samples come from 2045..2047 and 7 from 0..6.
		final int realFirstIndex = (firstSampleIndex + firstIndex) % capacity;
		final int realLastIndex = realFirstIndex + count;
		if(realLastIndex <= capacity) {
			System.arraycopy(samples, realFirstIndex, target, 0, count);
		}
		else {
			final int endCount = capacity - realFirstIndex;
			System.arraycopy(samples, realFirstIndex, target, 0, endCount);
			final int mod = realLastIndex % capacity;
			System.arraycopy(samples, 0, target, endCount, mod);
		}
	}
	
	public PerformanceCounterSample getFirstSample() {
		if(sampleCount > 0) {
			return this.samples[firstSampleIndex];
		}
		else {
			return null;
		}
	}
	
	public PerformanceCounterSample getLastSample() {
		if(sampleCount > 0) {
			return this.samples[(firstSampleIndex + (sampleCount - 1)) % capacity];
		}
		else {
			return null;
		}
	}
	
	public void addSample(final PerformanceCounterSample sample) {
		final int nextSampleIndex = (firstSampleIndex + sampleCount) % capacity;
		samples[nextSampleIndex] = sample;
		// When full, the write has overwritten the oldest slot, so the start moves forward by one
		// and the count stays at 2048.
		if(sampleCount < capacity) {
			sampleCount++;
		}
		else {
			firstSampleIndex = (firstSampleIndex + 1) % capacity;
		}
	}
	
	public void addSamples(final PerformanceCounterSample[] samples) {
		if(samples.length == 0) {
			return;
		}
		final int fittingCount = Math.min(capacity, samples.length);
		// Only the last 2048 inputs are kept; for 3000 samples, copying starts at index 952.
		final int firstSourceIndex = Math.max(0, samples.length - capacity);
		int nextSampleIndex = (firstSampleIndex + sampleCount) % capacity;
		for(int i = 0; i < fittingCount; i++) {
			this.samples[nextSampleIndex] = samples[firstSourceIndex + i];
			if(sampleCount < capacity) {
				sampleCount++;
			}
			else {
				firstSampleIndex = (firstSampleIndex + 1) % capacity;
			}
			nextSampleIndex = (nextSampleIndex + 1) % capacity;
		}
	}
	
}
