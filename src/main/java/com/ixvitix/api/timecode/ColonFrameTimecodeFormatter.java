/*
 * Formats a frame-precise timecode as HH:MM:SS:FF, with each field zero-padded to at least two
 * digits and a leading minus when the timecode is negative. A timecode without an fps is rejected
 * before canonicalization, because it has no frames component to print.
 */
package com.ixvitix.api.timecode;

public class ColonFrameTimecodeFormatter implements TimecodeFormatter {
	
	private static final String BLANK_TIMECODE_STRING = "--:--:--:--";
	
	public ColonFrameTimecodeFormatter() {
	}
	
	public String format(Timecode timecode) {
		return format(timecode, false);
	}

	public String format(Timecode inputTimecode, boolean skipCanonicalization) {
		// The check runs on the input, so a timecode without an fps is refused with
		// IllegalArgumentException before any component is read.
		if(inputTimecode.isFramePrecissionSupported() == false) {
			throw new IllegalArgumentException("Display frames enabled but timecode doesn't support frames. Timecode: " + inputTimecode);
		}
		Timecode timecode;
		if(skipCanonicalization) {
			timecode = inputTimecode;
		} else {
			timecode = inputTimecode.toCanonicalTimecode();
		}
		StringBuilder builder = new StringBuilder();
		if(timecode.isNegative()) {
			builder.append('-');
		}
		int hoursComponent = timecode.getHoursComponent();
		int minutesComponent = timecode.getMinutesComponent();
		int secondsComponent = timecode.getSecondsComponent();
		int frames = timecode.getFramesComponent();
		if(hoursComponent < 10) {
			builder.append('0');
		}
		builder.append(hoursComponent);
		builder.append(':');
		if(minutesComponent < 10) {
			builder.append('0');
		}
		builder.append(minutesComponent);
		builder.append(':');
		if(secondsComponent < 10) {
			builder.append('0');
		}
		builder.append(secondsComponent);
		builder.append(":");
		// Frames are padded like the other fields, e.g. 7 gives 07, and values of 100 or more
		// print in full.
		if(frames < 10) {
			builder.append('0');
		}
		builder.append(frames);
		return builder.toString();
	}
	
	public String getBlank() {
		return BLANK_TIMECODE_STRING;
	}
	
}
