/*
 * Holds a fixed signed nanosecond count plus an fps that is passed to AbstractTimecode. Each
 * derived value (decimal and whole seconds, clock components, sub-second and frame parts) is read
 * from one Analysis that is built on first use. The frame getters call
 * assertFramePrecissionSupported before reading it.
 */
package com.ixvitix.api.timecode;

import com.ixvitix.api.util.MathUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NanosecondsTimecode extends AbstractTimecode {
	private static final Logger log = LoggerFactory.getLogger(NanosecondsTimecode.class);
	
	private static final long serialVersionUID = 1l;
	
	
	private final long nanoseconds;
	
	/**
	 * Built lazily by getAnalysis; because it is transient it is not serialized and is rebuilt on
	 * first use after deserialization.
	 */
	private transient Analysis analysis;	
	
	
	NanosecondsTimecode(long nanoseconds) {
		this(nanoseconds, 0 /* fps */);
	}

	NanosecondsTimecode(long nanoseconds, double fps) {
		super(fps);
		this.nanoseconds = nanoseconds;
	}

	
	@Override
	public long getNanoseconds() {
		return nanoseconds;
	}

	@Override
	public double getSeconds() {
		return getAnalysis().seconds;
	}

	@Override
	public int getWholeSeconds() {
		return getAnalysis().wholeSeconds;
	}
	
	@Override
	public boolean isExactWholeSeconds() {
		return getAnalysis().exactWholeSeconds;
	}

	@Override
	public int getRoundSeconds() {
		return getAnalysis().roundSeconds;
	}

	@Override
	public boolean isNegative() {
		return nanoseconds < 0;
	}

	@Override
	public int getHoursComponent() {
		return getAnalysis().hoursComponent;
	}

	@Override
	public int getMinutesComponent() {
		return getAnalysis().minutesComponent;
	}

	@Override
	public int getSecondsComponent() {
		return getAnalysis().secondsComponent;
	}

	@Override
	public long getSubSecondNanoseconds() {
		return getAnalysis().subSecondNanoseconds;
	}
	
	@Override
	public double getSubSecondSeconds() {
		return getAnalysis().subSecondSeconds;
	}
	
	@Override
	public double getSubSecondFrames() {		
		assertFramePrecissionSupported();
		
		return getAnalysis().subSecondFrames;
	}
	
	@Override
	public int getFramesComponent() {		
		assertFramePrecissionSupported();
		
		return getAnalysis().framesComponent;
	}
	
	@Override
	public long getSubFrameNanoseconds() {
		assertFramePrecissionSupported();
		
		return getAnalysis().subFrameNanoseconds;
	}
	
	/**
	 * Already in nanosecond form, so it returns itself.
	 */
	@Override
	public Timecode toCanonicalTimecode() {
		return this;
	}
	
	@Override
	public String toString() {
		return "NTc(" + nanoseconds + ", " + Boolean.toString(isFramePrecissionSupported()) + ")";
	}
	
	
	private Analysis getAnalysis() {
		if (analysis == null) {
			analysis = createAnalysis();
		}
		
		return analysis;
	}
	
	private Analysis createAnalysis() {
		return  new Analysis(nanoseconds, isFramePrecissionSupported(), getFps());
	}
	
	private static class Analysis {
		private final double seconds;
		private final int wholeSeconds;
		private final boolean exactWholeSeconds;
		private final int roundSeconds;
		private final int hoursComponent;
		private final int minutesComponent;
		private final int secondsComponent;
		private final long subSecondNanoseconds;
		private final double subSecondSeconds;
		private final double subSecondFrames;
		private final int framesComponent;
		private final long subFrameNanoseconds;
		
		/**
		 * Division truncates toward zero, so -1.5 s gives wholeSeconds -1. The components come
		 * from the absolute value, so the sign appears only in wholeSeconds, seconds, roundSeconds
		 * and isNegative.
		 */
		Analysis(long nanoseconds, boolean framePrecissionSupported, double fps) {
			long longRoundSeconds = nanoseconds / NANOS_IN_SECOND;
			wholeSeconds = (int) longRoundSeconds;				
			
			int absWholeSeconds = Math.abs(wholeSeconds);
			
			// Example: 3725.5 s gives hours 1, a remainder of 125, minutes 2 and seconds 5.
			int hoursComponentCandinate = absWholeSeconds / SECONDS_IN_HOUR;
			int hoursRemainder = Math.abs(absWholeSeconds % SECONDS_IN_HOUR);
			int minutesComponentCandinate = hoursRemainder / SECONDS_IN_MINUTE;
			int secondsComponentCandinate = hoursRemainder % SECONDS_IN_MINUTE;
			
			long reverseNanoseconds = longRoundSeconds * NANOS_IN_SECOND;
			
			// With no fractional part, every sub-second and frame value is 0 and roundSeconds
			// equals wholeSeconds.
			if (nanoseconds == reverseNanoseconds) {			
				seconds = longRoundSeconds;
				exactWholeSeconds = true;
				roundSeconds = wholeSeconds;
				
				subSecondNanoseconds = 0;
				subSecondSeconds = 0;
				
				subSecondFrames = 0;
				framesComponent = 0;
				subFrameNanoseconds = 0;
			} else {
				seconds = (double) nanoseconds / NANOS_IN_SECOND;
				exactWholeSeconds = false;
				// 3725.5 s rounds to 3726; Math.round rounds halves upward, so -1.5 s gives -1.
				roundSeconds = (int) Math.round(seconds);
				
				// Takes the magnitude, so -1.25 s yields a positive quarter second.
				subSecondNanoseconds = Math.abs(nanoseconds) % NANOS_IN_SECOND;
				subSecondSeconds = (double) subSecondNanoseconds / NANOS_IN_SECOND;
				
				if (framePrecissionSupported) {
					// At 25 fps, 0.5 s is 12.5 frames, giving frame 12 and subFrameNanoseconds of
					// 0.5 s minus 12/25 s, i.e. 0.02 s.
					subSecondFrames = subSecondSeconds * fps;
					
					int framesComponentCandinate = (int) Math.floor(MathUtils.round(subSecondFrames, 4));
					// When MathUtils.round lifts a raw value just below fps to fps or more, the
					// frame becomes 0 and one second is carried, cascading into minutes and hours.
					if ((framesComponentCandinate != (int) subSecondFrames) && (framesComponentCandinate >= fps)) {
						framesComponentCandinate = 0;
						
						++secondsComponentCandinate;
						if (secondsComponentCandinate >= SECONDS_IN_MINUTE) {
							secondsComponentCandinate = 0;
							++minutesComponentCandinate;
							
							if (minutesComponentCandinate >= MINUTES_IN_HOUR) {
								minutesComponentCandinate = 0;
								++hoursComponentCandinate;
							}
						}					
					}
					
					framesComponent = framesComponentCandinate;
					
					// After a carry, framesComponent is 0, so this equals subSecondNanoseconds.
					subFrameNanoseconds = subSecondNanoseconds - Math.round(framesComponent * NANOS_IN_SECOND / fps);
				} else {
					subSecondFrames = 0;
					framesComponent = 0;
					subFrameNanoseconds = 0;
				}
			}
			
			secondsComponent = secondsComponentCandinate;
			minutesComponent = minutesComponentCandinate;
			hoursComponent = hoursComponentCandinate;
		}	
	}
}
