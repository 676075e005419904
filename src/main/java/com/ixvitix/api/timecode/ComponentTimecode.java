/*
 * Stores a timecode as a sign plus hour, minute, second and optional frame fields exactly as
 * given, with an extra nanosecond remainder, and works out every time quantity from them on
 * demand. The first call to a derived getter builds an Analysis holding the signed totals, and
 * later calls reuse it. The field is transient, so the Analysis is rebuilt after deserialization.
 * An fps of zero selects the nanosecond-only Analysis and any other value selects the frame-based
 * one; without an fps the frame getters throw IllegalStateException. toCanonicalTimecode turns the
 * signed total into a NanosecondsTimecode with the same fps.
 */
package com.ixvitix.api.timecode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ComponentTimecode extends AbstractTimecode {

	private static final Logger log = LoggerFactory.getLogger(ComponentTimecode.class);
	
	private static final long serialVersionUID = 1L;

	/**
	 * The components are magnitudes, and the sign is applied only to the totals computed in
	 * Analysis.
	 */
	private final boolean negative;

	private final int hoursComponent;
	private final int minutesComponent;
	private final int secondsComponent;
	private final int framesComponent;

	/**
	 * Holds the sub-second nanoseconds when there is no fps, or the nanoseconds beyond the whole
	 * frames when there is one.
	 */
	private final long looseNanoseconds;
	
	private transient Analysis analysis;
	
	ComponentTimecode(boolean negative, int hours, int minutes, int seconds) {
		this(negative, hours, minutes, seconds, 0);
	}

	/**
	 * Splits a fractional seconds value into whole seconds and rounded nanoseconds, e.g. 12.25
	 * gives 12 and 250000000.
	 */
	ComponentTimecode(boolean negative, int hours, int minutes, double seconds) {
		this(negative, hours, minutes, (int) seconds, Math.round((seconds - Math.floor(seconds)) * NANOS_IN_SECOND));
	}
	
	/**
	 * Components are neither range-checked nor normalized: 90 minutes is kept as 90 and counts as
	 * 5400 seconds in the totals.
	 */
	ComponentTimecode(boolean negative, int hours, int minutes, int seconds, long subSecondNanoseconds) {
		super(NO_FPS);
		this.negative = negative;
		this.hoursComponent = hours;
		this.minutesComponent = minutes;
		this.secondsComponent = seconds;
		this.framesComponent = 0;
		this.looseNanoseconds = subSecondNanoseconds;
	}
	
	ComponentTimecode(boolean negative, int hours, int minutes, int seconds, double fps, int frames) {
		this(negative, hours, minutes, seconds, fps, frames, 0);
	}

	ComponentTimecode(boolean negative, int hours, int minutes, int seconds, double fps, int frames, long subFrameNanoseconds) {
		super(fps);
		this.negative = negative;
		this.hoursComponent = hours;
		this.minutesComponent = minutes;
		this.secondsComponent = seconds;
		this.framesComponent = frames;
		this.looseNanoseconds = subFrameNanoseconds;
	}

	public long getNanoseconds() {
		return getAnalysis().nanoseconds;
	}


	public double getSeconds() {
		return getAnalysis().seconds;
	}

	public int getWholeSeconds() {
		return getAnalysis().wholeSeconds;
	}

	public boolean isExactWholeSeconds() {
		return getAnalysis().exactWholeSeconds;
	}

	public int getRoundSeconds() {
		return getAnalysis().roundSeconds;
	}
	
	public boolean isNegative() {
		return this.negative;
	}

	public int getHoursComponent() {
		return this.hoursComponent;
	}
	
	public int getMinutesComponent() {
		return this.minutesComponent;
	}
	
	public int getSecondsComponent() {
		return this.secondsComponent;
	}
	
	public long getSubSecondNanoseconds() {
		return getAnalysis().subSecondNanoseconds;
	}
	
	public double getSubSecondSeconds() {
		return getAnalysis().subSecondSeconds;
	}
	
	public double getSubSecondFrames() {
		assertFramePrecissionSupported();
		return getAnalysis().subSecondFrames;
	}
	
	@Override
	public int getFramesComponent() {
		assertFramePrecissionSupported();
		return this.framesComponent;
	}
	
	public long getSubFrameNanoseconds() {
		assertFramePrecissionSupported();
		return getAnalysis().subFrameNanoseconds;
	}
	
	@Override
	public Timecode toCanonicalTimecode() {
		return new NanosecondsTimecode(getNanoseconds(), getFps());
	}
		
	@Override
	public String toString() {
		return "CTc(" + this.hoursComponent + ":" + this.minutesComponent + ":" + this.secondsComponent + ":" + this.framesComponent + "/" + getFps() + " -- " + getNanoseconds() + ")";
	}

	/**
	 * Built on first use without synchronization; if two threads both build one, each gets the
	 * same values.
	 */
	private Analysis getAnalysis() {
		if(this.analysis == null) {
			this.analysis = createAnalysis();
		}
		return this.analysis;
	}
	
	private Analysis createAnalysis() {
		if(isFramePrecissionSupported()) {
			return new Analysis(this.negative, this.hoursComponent, this.minutesComponent, this.secondsComponent, getFps(), this.framesComponent, this.looseNanoseconds);
		} else {
			return new Analysis(this.negative, this.hoursComponent, this.minutesComponent, this.secondsComponent, this.looseNanoseconds);
		}
	}

	private static class Analysis {

		private final long nanoseconds;
		private final double seconds;
		private final int wholeSeconds;
		private final boolean exactWholeSeconds;
		private final int roundSeconds;
		private final long subSecondNanoseconds;
		private final double subSecondSeconds;
		private final double subSecondFrames;
		private final long subFrameNanoseconds;

		Analysis(boolean negative, int hoursComponent, int minutesComponent, int secondsComponent, long subSecondNanoseconds) {
			
			this.subSecondNanoseconds = subSecondNanoseconds;
			
			long positiveNanoseconds = toNanoseconds(hoursComponent, minutesComponent, secondsComponent) + subSecondNanoseconds;
			// The sign is applied to the whole total, e.g. negative 0:01:30 with 500000000 ns
			// gives -90500000000.
			this.nanoseconds = negative ? -positiveNanoseconds : positiveNanoseconds;

			int positiveWholeSeconds = (int) toSeconds(hoursComponent, minutesComponent, secondsComponent);
			this.wholeSeconds = negative ? -positiveWholeSeconds : positiveWholeSeconds;

			// subSecondSeconds stays unsigned while seconds carries the sign. Negative 0:00:02
			// plus 500000000 ns gives subSecondSeconds 0.5, seconds -2.5 and roundSeconds -2,
			// because Math.round rounds halves toward positive infinity.
			if(subSecondNanoseconds == 0) {
				this.exactWholeSeconds = true;
				this.subSecondSeconds = 0.0;
				this.seconds = wholeSeconds;
				this.roundSeconds = wholeSeconds;
			} else {
				this.exactWholeSeconds = false;
				this.subSecondSeconds = (double) subSecondNanoseconds / NANOS_IN_SECOND;
				double signedSubSecondSeconds = negative ? -this.subSecondSeconds : this.subSecondSeconds;
				this.seconds = wholeSeconds + signedSubSecondSeconds;
				this.roundSeconds = (int) Math.round(this.seconds);
			}

			// The frame fields are zero here, and the outer getters refuse them anyway when there
			// is no fps.
			this.subSecondFrames = 0.0;
			
			this.subFrameNanoseconds = 0;
		}

		Analysis(boolean negative, int hoursComponent, int minutesComponent, int secondsComponent, double fps, int framesComponent, long subFrameNanoseconds) {

			this.subFrameNanoseconds = subFrameNanoseconds;
			
			// Frames become nanoseconds by way of seconds, e.g. 5 frames at 25 fps give 0.2 s and
			// 200000000 ns, plus any sub-frame remainder.
			this.subSecondNanoseconds = toNanoseconds(fps, framesComponent) + subFrameNanoseconds;
			long positiveNanoseconds = toNanoseconds(hoursComponent, minutesComponent, secondsComponent) + this.subSecondNanoseconds;
			this.nanoseconds = negative ? -positiveNanoseconds : positiveNanoseconds;

			int positiveWholeSeconds = (int) toSeconds(hoursComponent, minutesComponent, secondsComponent);
			this.wholeSeconds = negative ? -positiveWholeSeconds : positiveWholeSeconds;

			// A timecode counts as exact whole seconds only when both the frame count and the
			// remainder are zero.
			if(framesComponent == 0 && subFrameNanoseconds == 0) {
				this.exactWholeSeconds = true;
				this.subSecondSeconds = 0.0;
				this.seconds = wholeSeconds;
				this.roundSeconds = wholeSeconds;
				this.subSecondFrames = 0.0;
			} else {
				this.exactWholeSeconds = false;
				this.subSecondSeconds = toSeconds(fps, framesComponent) + ((double) subFrameNanoseconds) / NANOS_IN_SECOND;
				double signedSubSecondSeconds = negative ? -this.subSecondSeconds : this.subSecondSeconds;
				this.seconds = wholeSeconds + signedSubSecondSeconds;
				this.roundSeconds = (int) Math.round(this.seconds);
				// Expresses the whole fraction in frames, so 5 frames plus 20000000 ns at 25 fps
				// gives 5.5.
				this.subSecondFrames = this.subSecondSeconds * fps;
			}

		}

		/**
		 * Casting each field to long before multiplying keeps large hour counts from overflowing
		 * int.
		 */
		private long toSeconds(int hours, int minutes, int seconds) {
			return ((long) hours * SECONDS_IN_HOUR) + ((long) minutes * SECONDS_IN_MINUTE) + (long) seconds;
		}
		
		private long toNanoseconds(int hours, int minutes, int seconds) {
			// The nanosecond constants are long, so each product is computed in long arithmetic.
			return ((hours * NANOS_IN_HOUR) + (minutes * NANOS_IN_MINUTE) + (seconds * NANOS_IN_SECOND));
		}

		private double toSeconds(double fps, int frames) {
			// Dividing the integer frame count by a double fps gives a double, so the fraction is
			// not truncated.
			return frames / fps;
		}

		private long toNanoseconds(double fps, int frames) {
			return Math.round(toSeconds(fps, frames) * NANOS_IN_SECOND);
		}

	}

}
