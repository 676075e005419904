/*
 * Formats a timecode as colon-separated fields in which zero hours and minutes can be left out,
 * and seconds show at most three decimals with trailing zeros dropped. Canonicalization runs first
 * unless it is skipped. Two flags, both false by default, decide which leading fields are written.
 * Whether a minutes field comes before the seconds decides between the padded and the unpadded
 * seconds pattern.
 */
package com.ixvitix.api.timecode;

import com.ixvitix.api.util.FormatUtils;

import java.text.DecimalFormat;

public class ColonSubSecondTimecodeFormatter implements TimecodeFormatter {
	
	private boolean abbreviateZeroHours;
	/**
	 * With both flags on, 0:00:42 prints as 42 and 0:03:07 prints as 03:07.
	 */
	private boolean abbreviateZeroMinutes;
	
	private static final String BLANK_TIMECODE_STRING = "--:--:--";
	
	private static final String DECIMAL_FORMAT_STRING_FOR_SECONDS = "##.###";

	private static final String PADDED_DECIMAL_FORMAT_STRING_FOR_SECONDS = "00.###";

	private final DecimalFormat decimalFormat = FormatUtils.getDecimalFormat(DECIMAL_FORMAT_STRING_FOR_SECONDS); 

	private final DecimalFormat paddedDecimalFormat = FormatUtils.getDecimalFormat(PADDED_DECIMAL_FORMAT_STRING_FOR_SECONDS);
	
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

	public ColonSubSecondTimecodeFormatter() {
	}
	
	public String format(Timecode timecode) {
		return format(timecode, false);
	}

	public String format(Timecode inputTimecode, boolean skipCanonicalization) {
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
		// Hours are written whenever abbreviation is off or the value is nonzero.
		boolean addHours = !this.abbreviateZeroHours || hoursComponent > 0;
		if(addHours) {
			if(hoursComponent < 10) {
				builder.append('0');
			}
			builder.append(hoursComponent);
			builder.append(':');
		}
		// Once hours are written, minutes must follow even when they are zero, so 1 hour 0 minutes
		// 5 seconds prints as 01:00:05 rather than 01:05.
		boolean addMinutes = addHours || !this.abbreviateZeroMinutes || minutesComponent > 0;
		if(addMinutes) {
			if(minutesComponent < 10) {
				builder.append('0');
			}
			builder.append(minutesComponent);
			builder.append(':');
		}
		double subSecondSeconds = timecode.getSubSecondSeconds();
		// A fraction below one millisecond is treated as whole seconds and left out, e.g. 3.0004 s
		// prints as 3, or as 03 after a minutes field.
		if(timecode.isExactWholeSeconds() || subSecondSeconds < 0.001) {
			// Seconds are zero-padded only after a minutes field, so a seconds-only result such as
			// 5 stays unpadded.
			if(addMinutes && secondsComponent < 10) {
				builder.append('0');
			}
			builder.append(secondsComponent);
		} else {
			double seconds = secondsComponent + subSecondSeconds;
			// The optional-digit pattern prints up to three decimals and drops trailing zeros,
			// e.g. 5.25 s gives 5.25, or 05.25 after a minutes field.
			builder.append((addMinutes ? this.paddedDecimalFormat : this.decimalFormat).format(seconds));
		}
		return builder.toString();
	}
	
	public String getBlank() {
		return BLANK_TIMECODE_STRING;
	}
	
}
