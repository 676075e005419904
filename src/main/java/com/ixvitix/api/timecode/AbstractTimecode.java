package com.ixvitix.api.timecode;

import java.util.concurrent.TimeUnit;

/**
 * Equality, hashing and ordering all go by getNanoseconds() alone, so timecodes with different fps
 * or components but the same instant are equal.
 */
public abstract class AbstractTimecode implements Timecode {
	
	protected static final long NANOS_IN_SECOND = TimeUnit.SECONDS.toNanos(1);
	protected static final long NANOS_IN_MINUTE = TimeUnit.MINUTES.toNanos(1); 
	protected static final long NANOS_IN_HOUR = TimeUnit.HOURS.toNanos(1);
	protected static final int SECONDS_IN_MINUTE = (int) TimeUnit.MINUTES.toSeconds(1); 
	protected static final int SECONDS_IN_HOUR = (int) TimeUnit.HOURS.toSeconds(1);
	protected static final int MINUTES_IN_HOUR = (int) TimeUnit.HOURS.toMinutes(1);
	
	/*
	 * Zero fps (double) is a special value used to signify no frame precission
	 */
	protected static final double NO_FPS = 0;
	
	private final double fps;
	private final boolean framePrecissionSupported;
	
	/**
	 * fps must be finite and non-negative, and zero means no frame precision. These are
	 * assertions, so they only run when assertions are enabled.
	 */
	protected AbstractTimecode(double fps) {
		assert !Double.isNaN(fps) && !Double.isInfinite(fps) : "Invalid fps [" + fps + "]";
		assert fps >= 0 : "Negative fps";
		this.fps = fps;
		this.framePrecissionSupported = fps != NO_FPS;
	}

	public final boolean isFramePrecissionSupported() {
		return this.framePrecissionSupported;
	}
	
	public final double getFps() {
		return this.fps;
	}
	
	/**
	 * Guard for the frame-based getters: throws IllegalStateException when fps is zero.
	 */
	protected final void assertFramePrecissionSupported() {
		if(this.framePrecissionSupported == false) {
			throw new IllegalStateException("Frame precission not supported");
		}
	}

	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		if((obj instanceof Timecode) == false) {
			return false;
		}
		Timecode otherTimecode = (Timecode) obj;
		/*
		 * We compare ONLY nanoseconds. Testing for equality of exact component
		 * representation is not feasible as it depends on (supported) fps.
		 */
		return (this.getNanoseconds() == otherTimecode.getNanoseconds());
	}
	
	/**
	 * Uses nanoseconds only, to stay consistent with equals.
	 */
	public int hashCode() {
		return Long.valueOf(this.getNanoseconds()).hashCode();
	}
	
	public int compareTo(Timecode other) {
		long nanosecods = this.getNanoseconds();
		long otherNanoseconds = other.getNanoseconds();
		/*
		 * No point in implementing this by subtraction as the values are longs and
		 * the result would be longer than the biggest possible long.
		 */
		if(nanosecods < otherNanoseconds) {
			return -1;
		} else if(nanosecods > otherNanoseconds) {
			return 1;
		} else {
			return 0;
		}
	}

}
