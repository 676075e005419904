/*
 * Renders a timecode as colon-separated text: an optional minus, hours, two-digit minutes and
 * seconds, then either a frame count or nine-digit nanoseconds. The two abbreviation flags drop
 * leading zero hours and minutes, and displayFrames switches the tail from nanoseconds to frames.
 */
package com.ixvitix.api.timecode;

import org.apache.commons.lang3.StringUtils;

public class NanoSecondColonTimecodeFormatter implements TimecodeFormatter {
	private boolean abbreviateZeroHours;
	private boolean abbreviateZeroMinutes;
	private boolean displayFrames;

	public boolean isAbbreviateZeroHours() {
		return abbreviateZeroHours;
	}

	public void setAbbreviateZeroHours(boolean abbreviateZeroHours) {
		this.abbreviateZeroHours = abbreviateZeroHours;
	}

	public boolean isAbbreviateZeroMinutes() {
		return abbreviateZeroMinutes;
	}

	public void setAbbreviateZeroMinutes(boolean abbreviateZeroMinutes) {
		this.abbreviateZeroMinutes = abbreviateZeroMinutes;
	}

	public boolean isDisplayFrames() {
		return displayFrames;
	}

	public void setDisplayFrames(boolean displayFrames) {
		this.displayFrames = displayFrames;
	}
	
	private static final String BLANK_TIMECODE_STRING = "--:--:--";
	
	@Override
	public String format(Timecode timecode) {
		StringBuilder builder = new StringBuilder();
		
		if (timecode.isNegative()) {
			builder.append('-');
		}
		
		int hoursComponent = timecode.getHoursComponent();
		int minutesComponent = timecode.getMinutesComponent();
		int secondsComponent = timecode.getSecondsComponent();
		
		boolean addHours = !abbreviateZeroHours || (hoursComponent > 0);
		
		if (addHours) {
			builder.append(hoursComponent);
			builder.append(':');
		}
		
		// Minutes always print when hours do, so only leading units can be dropped: with both
		// flags set, 0h 0m 5s prints as 5, and 0h 2m 5s as 02:05.
		boolean addMinutes = addHours || !abbreviateZeroMinutes || (minutesComponent > 0);
		
		if (addMinutes) {
			if (minutesComponent < 10) {
				builder.append('0');
			}
			builder.append(minutesComponent);
			builder.append(':');
		}
		
		// Seconds are zero-padded only when a minutes field precedes them.
		if (addMinutes && (secondsComponent < 10)) {
			builder.append('0');
		}
		builder.append(secondsComponent);
		
		if (displayFrames) {
			if (!timecode.isFramePrecissionSupported()) {
				throw new IllegalArgumentException("Display frames enabled but timecode doesn't support frames. Timecode: " + timecode);
			}
			
			long frames = timecode.getFramesComponent();
			
			// A zero frame count adds nothing. Otherwise frames are padded to the digit width of
			// the rounded fps, so at 25 or 29.97 fps frame 7 prints as :07.
			if (frames > 0) {
				String framesString = Long.toString(frames);
				int widthOfFps = Long.toString(Math.round(timecode.getFps())).length();
				
				String padding = StringUtils.repeat("0", widthOfFps - framesString.length());
				
				builder.append(":");
				builder.append(padding);
				builder.append(framesString);
			}
		} else {
			long nanoseconds = timecode.getSubSecondNanoseconds();
			
			if (nanoseconds  > 0) {
				String nanosecondsString = Long.toString(nanoseconds);
				// Left-padding to nine digits keeps the decimal value, so 5000000 ns prints as
				// .005000000; a zero sub-second part is omitted.
				String padding = StringUtils.repeat("0", 9 - nanosecondsString.length());
				
				builder.append('.');
				builder.append(padding);
				builder.append(nanosecondsString);
			}
		}
		
		return builder.toString();
	}

	@Override
	public String format(Timecode timecode, boolean skipCanonicalization) {
		// The canonicalization flag makes no difference here
		return format(timecode);
	}

	
	@Override
	public String getBlank() {
		return BLANK_TIMECODE_STRING;
	}
}
