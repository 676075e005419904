/*
 * Formats a timecode as HH:MM:SS.sss with a seconds field that always has three decimals, first
 * converting it to canonical form unless the caller opts out. Hours and minutes are zero-padded to
 * two digits, and a leading minus marks a negative timecode. The seconds and their fraction go
 * through one DecimalFormat, which the constructor sets up.
 */
package com.ixvitix.api.timecode;

import com.ixvitix.api.util.FormatUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColonConstantWidthSubSecondTimecodeFormatter implements TimecodeFormatter {
	
	private static final Logger log = LoggerFactory.getLogger(ColonConstantWidthSubSecondTimecodeFormatter.class);
	
	private static final String BLANK_TIMECODE_STRING = "--:--:--";
	
	private static final String DECIMAL_FORMAT_STRING_FOR_SECONDS = "00.000";

	/**
	 * The format belongs to this formatter instance, so its pattern and DOWN rounding, set in the
	 * constructor, apply to every formatSeconds call.
	 */
	private final DecimalFormat decimalFormat = FormatUtils.getDecimalFormat(DECIMAL_FORMAT_STRING_FOR_SECONDS); 
	
	public ColonConstantWidthSubSecondTimecodeFormatter() {
		this.decimalFormat.applyPattern(DECIMAL_FORMAT_STRING_FOR_SECONDS);
		// We round using DOWN rounding because then 00:00:59.999 is 
		// correctly displayed as 00:00:59.999 instead of 00:00:60.000
		this.decimalFormat.setRoundingMode(RoundingMode.DOWN);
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
		double subSecondSeconds = timecode.getSubSecondSeconds();
		// Whole seconds and the fraction are added into one double and printed together, e.g. 7
		// and 0.25 give 07.250.
		double seconds = secondsComponent + subSecondSeconds;
		// Hour values of 100 or more are printed with all their digits, so this field is two
		// characters wide only below 100 hours.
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
		builder.append(formatSeconds(seconds));
		return builder.toString();
	}
	
	/**
	 * Values below 10 get one leading zero, e.g. 5 gives 05, while 42 stays 42.
	 */
	public String formatSingleComponent(int component) {
		if(component < 10) {
			return "0" + component;
		} else {
			return Integer.toString(component);
		}
	}
	
	public String formatSeconds(double seconds) {
		return this.decimalFormat.format(seconds);
	}

	public String getBlank() {
		return BLANK_TIMECODE_STRING;
	}
	
}
