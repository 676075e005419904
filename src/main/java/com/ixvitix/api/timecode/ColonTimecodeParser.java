/*
 * Parses text such as -01:02:03.5 or 01:02:03:12 into a canonical Timecode and records bad input
 * in a ValueValidationErrors. The whole trimmed string must match one regular expression, whose
 * capture groups give the sign, hours, minutes, seconds and either a decimal fraction or a frame
 * count. Each component is converted on its own. TimecodeFactory then builds a frame-based
 * timecode with the given fps or a nanosecond-based one, and the result is turned into canonical
 * form before it is returned. A subclass that overrides getPattern must keep the same group
 * numbering, because the group constants index into it.
 */
package com.ixvitix.api.timecode;

import com.ixvitix.api.validation.SimpleValueValidationError;
import com.ixvitix.api.validation.SimpleValueValidationErrors;
import com.ixvitix.api.validation.ValueValidationErrors;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColonTimecodeParser implements TimecodeParser, TimecodeWithFramesParser {
	
	private static final Logger log = LoggerFactory.getLogger(ColonTimecodeParser.class);
	
	/*
	 * Full match:
	 * (-|\+)?((([0-9]+):)?([0-9]+):)?([0-9]+)((\.([0-9]{1,9}))|(:([0-9]+)))?
	 * Hours and minutes are optional, sub-seconds or frames are optional.
	 * A timecode optionally starts with a sign (- or +) and consists of
	 * components separated by colon (:). Colon format is: HH:MM:SS(.sss) or HH:MM:SS:FF
	 * Sub seconds are preceded by period (.).
	 * 
	 */
	
	private final long NANOS_IN_SECOND = TimeUnit.SECONDS.toNanos(1);
	
	/**
	 * Fields bind from the left: the greedy optional prefix takes hours and minutes first. So
	 * 1:02:03 is hours, minutes and seconds, and a frame count needs all four fields, as in
	 * 1:02:03:04. 2:05 is minutes and seconds, and 45 is seconds only. The fraction after the
	 * period may have one to nine digits.
	 */
	private final Pattern colonPattern = Pattern.compile("(-|\\+)?((([0-9]+):)?([0-9]+):)?([0-9]+)((\\.([0-9]{1,9}))|(:([0-9]+)))?");
	
	private final String noMatchError = "Timecode should be in hh:mm:ss:ff or hh:mm:ss(.ss) format. Hours and minutes are optional.";
	
	/**
	 * Group numbers count opening parentheses in the pattern; groups 2, 3, 7, 8 and 10 only wrap
	 * other groups.
	 */
	private static final int COLON_PATTERN_GROUP_SIGN = 1;
	private static final int COLON_PATTERN_GROUP_HOURS = 4;
	private static final int COLON_PATTERN_GROUP_MINUTES = 5;
	private static final int COLON_PATTERN_GROUP_SECONDS = 6;
	private static final int COLON_PATTERN_GROUP_SUB_SECONDS = 9;
	private static final int COLON_PATTERN_GROUP_FRAMES = 11;
	
	/*
	 * Zero fps (double) is a special value used to signify no frame precission
	 */
	private static final double NO_FPS = 0;
	
	protected Pattern getPattern() {
		return this.colonPattern;
	}
	
	protected String getNoMatchError() {
		return this.noMatchError;
	}
	
	/**
	 * Passes no fps, so input with a frames field makes the other overload throw
	 * IllegalArgumentException instead of recording an error.
	 */
	public Timecode parse(String string, ValueValidationErrors errors) {
		return parse(string, NO_FPS, errors);
	}

	public Timecode parse(String string, double fps, ValueValidationErrors errors) {
		assert string != null : "Null string";
		
		ValueValidationErrors errorsToUse;
		// With a null collection, errors go to a local instance that is then discarded, so a
		// non-matching string shows up to the caller only as the null return.
		if(errors != null) {
			errorsToUse = errors;
		} else {
			errorsToUse = new SimpleValueValidationErrors();
		}
		
		// Only surrounding whitespace is removed, and the errors report the untrimmed input.
		String trimmedString = string.trim();
		Matcher matcher = getPattern().matcher(trimmedString);
		if(!matcher.matches()) {
			errorsToUse.addError(new SimpleValueValidationError(string, this.noMatchError));
			return null;
		}
		
		boolean negative = false;
		int frames = 0;
		int subSeconds = 0;
		int seconds = 0;
		int minutes = 0;
		int hours = 0;
		
		// Sign
		String signString = matcher.group(COLON_PATTERN_GROUP_SIGN);
		if(signString != null) {
			if("-".equals(signString)) {
				negative = true;
			} else if("+".equals(signString)) {
				// Nothing to do
			} else {
				errorsToUse.addError(new SimpleValueValidationError(string, "Invalid sign"));
			}
		}
		
		// Frames
		String fractionSecondsString = matcher.group(COLON_PATTERN_GROUP_FRAMES);
		// Group 11 is set only for a fourth, colon-separated field, so its presence alone selects
		// frame mode; a decimal fraction leaves it null.
		boolean framesMode = (fractionSecondsString != null);
		if(framesMode) {
			// An exact comparison with zero works here because the overload without an fps passes
			// the literal NO_FPS.
			if(fps == NO_FPS) {
				throw new IllegalArgumentException("Unable to parse frames timecode without FPS value");
			}
			try {
				// The pattern admits only digits, so parsing fails only when the digits exceed the
				// int range, e.g. 3000000000. The error is recorded and the component stays 0, but
				// a timecode is still built and returned; the same holds for seconds, minutes and
				// hours.
				frames = Integer.parseInt(fractionSecondsString);
			} catch(NumberFormatException ex) {
				log.trace("Failed to parse the number of frames", ex);
				errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of frames"));
			}
			if(subSeconds < 0) {
				errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of frames"));
			}
		} 
		
		// Seconds (always present)
		String secondsString = matcher.group(COLON_PATTERN_GROUP_SECONDS);
		try {
			seconds = Integer.parseInt(secondsString);
		} catch(NumberFormatException ex) {
			log.trace("Failed to parse the number of seconds", ex);
			errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of seconds"));
		}
		if(seconds < 0) {
			errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of seconds"));
		}
		
		// Minutes
		String minutesString = matcher.group(COLON_PATTERN_GROUP_MINUTES);
		if(minutesString != null) {
			try {
				minutes = Integer.parseInt(minutesString);
			} catch(NumberFormatException ex) {
				log.trace("Failed to parse the number of minutes", ex);
				errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of minutes"));
			}
			if(minutes < 0) {
				errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of minutes"));
			}
		}
		
		// Hours
		String hoursString = matcher.group(COLON_PATTERN_GROUP_HOURS);
		// Hours can appear only together with minutes, because the pattern nests the hours group
		// inside the minutes group.
		if(hoursString != null) {
			try {
				hours = Integer.parseInt(hoursString);
			} catch(NumberFormatException e) {
				log.trace("Failed to parse the number of hours", e);
				errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of hours"));
			}
			if(hours < 0) {
				errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of hours"));
			}
		}
		
		TimecodeFactory tcFactory = TimecodeFactory.getInstance();
		Timecode rawTimecode;
		if(framesMode) {
			rawTimecode = tcFactory.createTimeTimecode(negative, hours, minutes, seconds, fps, frames);
		} else {
			long nanos = 0;
			String subSecondsString = matcher.group(COLON_PATTERN_GROUP_SUB_SECONDS);
			if(subSecondsString != null) {
				try {
					// Putting 0. in front turns the digits into a fraction: .5 gives 0.5 and then
					// 500000000 ns, and .000000001 gives 1 ns after rounding to the nearest
					// nanosecond.
					double subSecondsAsSeconds = Double.parseDouble("0." + subSecondsString);
					nanos = Math.round(NANOS_IN_SECOND * subSecondsAsSeconds);
				} catch(NumberFormatException ex) {
					log.trace("Failed to parse the number of sub seconds", ex);
					errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of seconds"));
				}
				if(subSeconds < 0) {
					errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of seconds"));
				}
			}
			rawTimecode = tcFactory.createTimeTimecode(negative, hours, minutes, seconds, nanos);
		}
		
		// Both branches end here, so the caller always receives the result of toCanonicalTimecode.
		Timecode canonicalTimecode = rawTimecode.toCanonicalTimecode();
		return canonicalTimecode;
	}
	
}
