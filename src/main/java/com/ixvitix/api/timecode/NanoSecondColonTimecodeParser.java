/*
 * Turns a colon-separated timecode string into a canonical Timecode through one shared instance.
 * parse trims the input and matches it against a single pattern. It then reads the sign, fraction,
 * seconds, minutes and hours from the groups, adding a validation error for each field that fails.
 * Errors go to the caller's collection, or to a local one when none is given, and any error in
 * that collection makes the result null. Otherwise the fields go to TimecodeFactory and the result
 * is converted with toCanonicalTimecode.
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

/**
 * Parses [sign][[h:]m:]s[.digits]. Minutes and seconds are not range-checked here, so "0:90"
 * passes the pattern.
 */
public class NanoSecondColonTimecodeParser implements TimecodeParser {
	private static final Logger log = LoggerFactory.getLogger(NanoSecondColonTimecodeParser.class);
	
	private NanoSecondColonTimecodeParser() {
		super();
	}
	
	/**
	 * The class keeps only static final fields, and each call builds its own Matcher, so this one
	 * instance holds no per-call state between calls.
	 */
	private static final NanoSecondColonTimecodeParser instance = new NanoSecondColonTimecodeParser();
	
	public static NanoSecondColonTimecodeParser getInstance() {
		return instance;
	}

	
	/**
	 * Groups: 1 sign, 4 hours, 5 minutes, 6 seconds, 8 fraction digits. Hours can only appear
	 * together with minutes.
	 */
	private static final Pattern colonPattern = Pattern.compile("(-|\\+)?((([0-9]+):)?([0-9]+):)?([0-9]+)(\\.([0-9]{1,9}))?");
	private static final int COLON_PATTERN_GROUP_SIGN = 1;
	private static final int COLON_PATTERN_GROUP_HOURS = 4;
	private static final int COLON_PATTERN_GROUP_MINUTES = 5;
	private static final int COLON_PATTERN_GROUP_SECONDS = 6;
	private static final int COLON_PATTERN_GROUP_NANOSECONDS = 8;
	
	
	@Override
	public Timecode parse(String string, ValueValidationErrors errors) {
		assert string != null : "Null string";
		
		// When the caller passes null, errors collect in a local object that is dropped
		// afterwards, so such a caller learns of a failure only from the null return.
		ValueValidationErrors errorsToUse;
		
		if (errors != null) {
			errorsToUse = errors;
		} else {
			errorsToUse = new SimpleValueValidationErrors();
		}
		
		// Trimming lets surrounding whitespace pass, while every error message still quotes the
		// untrimmed original string.
		String trimmedString = string.trim();
		
		Matcher matcher = colonPattern.matcher(trimmedString);
		
		// matches() requires the whole trimmed string to fit, so "1:2:3:4" fails, and so does a
		// fraction of ten digits, since the pattern allows at most nine.
		if (!matcher.matches()) {
			errorsToUse.addError(new SimpleValueValidationError(string, "Timecode should be in hh:mm:ss format"));
			return null;
		}
		
		boolean negative = false;
		
		long nanoseconds = 0;
		int seconds = 0;
		int minutes = 0;
		int hours = 0;
		
		String signString = matcher.group(COLON_PATTERN_GROUP_SIGN);
		if (signString != null) {
			if ("-".equals(signString)) {
				negative = true;
			} else if (!"+".equals(signString)) {
				errorsToUse.addError(new SimpleValueValidationError(string, "Invalid sign"));
			}
		}
		
		// The fraction digits are padded on the right to nine digits, so "1.5" gives 1 s plus
		// 500000000 ns.
		String nanosecondsString = matcher.group(COLON_PATTERN_GROUP_NANOSECONDS);
		if (nanosecondsString != null) {
			try {
				// The pattern caps the fraction at nine digits, so padding and cutting to nine
				// characters keeps every digit: "0.000001" gives "000001000", which is 1000 ns.
				nanoseconds = Long.parseLong((nanosecondsString + "000000000").substring(0, 9));
			} catch (NumberFormatException ex) {
				log.trace("Failed to parse the number of nanoseconds", ex);
				errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of nanoseconds"));
			}
			if (nanoseconds < 0) {
				errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of nanoseconds"));
			}
			if (nanoseconds >= TimeUnit.SECONDS.toNanos(1l)) {
				errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of nanoseconds (only up to 9 digits allowed)"));
			}
		}
		
		String secondsString = matcher.group(COLON_PATTERN_GROUP_SECONDS);
		
		// A seconds value too large for int throws here and is reported as a validation error
		// instead of propagating.
		try {
			// Group 6 is mandatory in the pattern, so secondsString is non-null whenever the match
			// succeeded.
			seconds = Integer.parseInt(secondsString);
		} catch (NumberFormatException ex) {
			log.trace("Failed to parse the number of seconds", ex);
			errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of seconds"));
		}
		if (seconds < 0) {
			errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of seconds"));
		}
		
		// Minutes appear only when at least one colon is present: "5:30" gives 5 minutes and 30
		// seconds, and "1:2:3" gives 1 hour, 2 minutes and 3 seconds.
		String minutesString = matcher.group(COLON_PATTERN_GROUP_MINUTES);
		if (minutesString != null) {
			try {
				minutes = Integer.parseInt(minutesString);
			} catch (NumberFormatException ex) {
				log.trace("Failed to parse the number of minutes", ex);
				errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of minutes"));
			}
			if (minutes < 0) {
				errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of minutes"));
			}
		}
		
		String hoursString = matcher.group(COLON_PATTERN_GROUP_HOURS);
		if (hoursString != null) {
			try {
				hours = Integer.parseInt(hoursString);
			} catch (NumberFormatException ex) {
				log.trace("Failed to parse the number of hours", ex);
				errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of hours"));
			}
			if (hours < 0) {
				errorsToUse.addError(new SimpleValueValidationError(string, "Invalid number of hours"));
			}
		}
		
		// Every field is checked before this point, so all problems in the string are reported
		// together.
		if (errorsToUse.hasErrors()) {
			return null;
		}
		
		TimecodeFactory timecodeFactory = TimecodeFactory.getInstance();
		// The sign travels separately from the fields, which are parsed from unsigned digit
		// groups, so "-1:30" passes negative true with 1 minute and 30 seconds.
		Timecode rawTimecode = timecodeFactory.createTimeTimecode(negative, hours, minutes, seconds, nanoseconds);
		
		// Minutes and seconds above 59 can reach this point.
		return rawTimecode.toCanonicalTimecode();
	}
}
