package com.ixvitix.api.timecode;

import java.io.Serializable;

/**
 * Timecode class that supports multiple formats seamlessly. The main data carried
 * is an amount of time, expressed in nanoseconds. A timecode can also optionally
 * provide information of its fps. This information can be used
 * to extract precise frame/timecode data.
 * 
 */
public interface Timecode extends Serializable, Comparable<Timecode> {
	
	/**
	 * Built with fps 0, meaning unknown.
	 */
	public static final Timecode ZERO = new NanosecondsTimecode(0);
	
	public static final int CLOSE_ENOUGH = 4;
	
	
	/**
	 * @return The time represented as nanoseconds.
	 */
	long getNanoseconds();
	
	/**
	 * @return The time represented as decimal seconds.
	 */
	double getSeconds();

	/**
	 * @return The number of whole seconds. Never rounded.
	 */
	int getWholeSeconds();
	
	/**
	 * @return True if the time exactly comprises the number of whole seconds, and
	 *   accordingly has no fractional component.
	 */
	boolean isExactWholeSeconds();
	
	/**
	 * @return The most precise modulus second number. If the time is exactly an
	 *   integer number of seconds always round down, otherwise simply round.
	 */
	int getRoundSeconds();
	
	/**
	 * @return The time is negative.
	 */
	boolean isNegative();
	
	/**
	 * This property is based on the fractional seconds (if any).
	 * 
	 * @return 0 or more
	 */
	int getHoursComponent();
	
	/**
	 * This property is based on the fractional seconds (if any).
	 * 
	 * @return 0 to 59
	 */
	int getMinutesComponent();
	
	/**
	 * This property is based on the fractional seconds (if any).
	 * 
	 * @return 0 to 59
	 */
	int getSecondsComponent();
	
	/**
	 * @return 0 to 999999999
	 */	
	long getSubSecondNanoseconds();

	
	/**
	 * @return The fractional part of the time in decimal seconds. 0 <= x < 1
	 */
	double getSubSecondSeconds();
	
	/**
	 * @return True if frame precision is supported, otherwise false. If this is false
	 * the fps of this timecode has to be unknown. The components have to default to
	 * 0 (and the time calculations exclude frames).
	 */
	boolean isFramePrecissionSupported();
	
	/**
	 * @return The fps of this timecode. 0 for unknown. Expressed and available
	 * as double precision to cope with standards such as 23.976 or 29.97 and ntsc.
	 */
	double getFps();
	
	
	/**
	 * @return 0 to fps presumably 
	 */
	double getSubSecondFrames();
	
	/**
	 * @return The frames component of the subsecond, if any. 0 to fps (exclusive).
	 * 
	 */
	int getFramesComponent();
	
	/**
	 * This property returns the fractional part of the fractional frames after the frames component
	 * is rounded to a whole number.
	 * 
	 * @return 0 to fps-1 presumably
	 */
	long getSubFrameNanoseconds();
	
	
	/**
	 * This method returns a canonical instance of timecode. Conversion happens, if needed.
	 * 
	 * @return A canonical instance of this timecode.
	 */
	Timecode toCanonicalTimecode();
	
}
