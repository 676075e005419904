/*
 * Parses free-form durations such as "-1h 30m 2.5s" into a nanosecond timecode built by
 * TimecodeFactory. parse trims the input, strips one leading sign, splits it on whitespace and
 * passes each token to parseComponent. parseComponent matches the digits, an optional fraction and
 * a unit symbol, and converts them to nanoseconds through ComponentType. parse then checks unit
 * order and fraction placement, sums the parts and applies the sign. Every failure is recorded in
 * the errors collection and makes parse return null.
 */
package com.ixvitix.api.timecode;

import com.ixvitix.api.error.ImplementationError;
import com.ixvitix.api.validation.SimpleValueValidationError;
import com.ixvitix.api.validation.SimpleValueValidationErrors;
import com.ixvitix.api.validation.ValueValidationErrors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class FreeTimecodeParser implements TimecodeParser {
	private FreeTimecodeParser() {
		super();
	}
	
	private static final FreeTimecodeParser instance = new FreeTimecodeParser();
	
	public static FreeTimecodeParser getInstance() {
		return instance;
	}
	
	
	private enum ComponentType {
		/**
		 * The padded fraction width is the digit count of fractionalScale minus one, so hours and
		 * minutes take two decimal digits and seconds take nine. For example, 1.5h pads to 50 and
		 * adds 50 * one hour / 100 = 30 minutes.
		 */
		HOUR("h", TimeUnit.HOURS.toNanos(1l), 100),
		MINUTE("m", TimeUnit.MINUTES.toNanos(1l), 100),
		SECOND("s", TimeUnit.SECONDS.toNanos(1l), 1000000000),
		MILISECOND("ms", TimeUnit.MILLISECONDS.toNanos(1l), 1000000),
		MICROSECOND("us", TimeUnit.MICROSECONDS.toNanos(1l), 1000),
		/**
		 * A scale of 0 gives width 0 and a largest fraction of -1, so any nonzero fraction on ns
		 * is rejected, while 1.0ns passes as a whole value.
		 */
		NANOSECOND("ns", 1, 0);
		
		
		private final String defaultSymbol;
		private final long baseNsValue;
		private final long fractionalScale;
		private final int fullFractionalLength;
		
		
		private ComponentType(String defaultSymbol, long baseNsValue, long fractionalScale) {
			this.defaultSymbol = defaultSymbol;
			this.baseNsValue = baseNsValue;
			this.fractionalScale = fractionalScale;
			this.fullFractionalLength = Long.toString(fractionalScale).toString().length() - 1;
		}

		
		public String getDefaultSymbol() {
			return defaultSymbol;
		}

		public long getBaseNsValue() {
			return baseNsValue;
		}

		public long getFractionalScale() {
			return fractionalScale;
		}
		
		public int getFullFractionalLength() {
			return fullFractionalLength;
		}
	}
	
	
	/**
	 * One parsed token: its unit, its full value in nanoseconds including any fraction, and
	 * whether a nonzero fraction was given.
	 */
	private static class Component {
		private final ComponentType type;
		private final long nanoseconds;
		private final boolean fractional;
		
		protected Component(ComponentType type, long nanoseconds, boolean fractional) {
			this.type = type;
			this.nanoseconds = nanoseconds;
			this.fractional = fractional;
		}

		public ComponentType getType() {
			return type;
		}

		public long getNanoseconds() {
			return nanoseconds;
		}
		
		public boolean isFractional() {
			return fractional;
		}
	}

	
	/**
	 * Keys are lower case, and parseComponent lower-cases the token's symbol first, so 1H and 2MS
	 * also resolve.
	 */
	private static final Map<String, ComponentType> componentTypesBySymbol = new HashMap<>();
	static {
		for (ComponentType componentType : ComponentType.values()) {
			componentTypesBySymbol.put(componentType.getDefaultSymbol(), componentType);
		}
	}
	
	private static final Pattern splittingPattern = Pattern.compile("\\s+");
	/**
	 * Group 1 holds the whole digits, group 3 the fraction digits without the dot, and group 4 the
	 * unit letters; no sign or space may appear inside a token.
	 */
	private static final Pattern componentPattern = Pattern.compile("([0-9]+)(\\.([0-9]+))?([a-zA-Z]+)");
	
	private static final int COMPONENT_PATTERN_WHOLES = 1;
	private static final int COMPONENT_PATTERN_FRACTION = 3;
	private static final int COMPONENT_PATTERN_SYMBOL = 4;
	
	@Override
	public Timecode parse(String string, ValueValidationErrors errors) {
		assert string != null : "Null string";
		
		ValueValidationErrors errorsToUse;
		
		// Without a caller's collection, errors go to a local one, so a bad input still returns
		// null but its messages are dropped.
		if (errors != null) {
			errorsToUse = errors;
		} else {
			errorsToUse = new SimpleValueValidationErrors();
		}
		
		String trimmedString = string.trim();
		
		boolean negative;
		String signlessString;
		
		// Only one sign is stripped, so in --1h the second minus reaches parseComponent and fails
		// its pattern.
		if (trimmedString.startsWith("-")) {
			negative = true;
			signlessString = trimmedString.substring(1);
		} else if (trimmedString.startsWith("+")) {
			negative = false;
			signlessString = trimmedString.substring(1);
		} else {
			negative = false;
			signlessString = trimmedString;
		}
		
		// An input such as "- 1h" yields an empty first token, which the loop skips; an empty or
		// sign-only input has no real tokens and sums to zero.
		String[] componentStrings = splittingPattern.split(signlessString);
		
		List<Component> components = new ArrayList<>(componentStrings.length);
		
		Component lastComponent = null;
		
		for (int i = 0; i < componentStrings.length; i++) {
			String componentString = componentStrings[i];
			
			if (componentString.isEmpty()) {
				continue;
			}
			
			Component component = parseComponent(componentString, errorsToUse);
			
			// hasErrors covers the whole collection, including entries present before this call.
			if (errorsToUse.hasErrors()) {
				return null;
			}
			
			if (component == null) {
				return null;
			}
			
			// Enum order runs from hours down to nanoseconds, so each unit must equal or be
			// smaller than the previous one: 1h 1h is accepted and summed, while 1m 1h is
			// rejected.
			if ((lastComponent != null) && (component.getType().compareTo(lastComponent.getType()) < 0)) {
				errorsToUse.addError(new SimpleValueValidationError(componentString, "Component " + componentString + " violates unit order"));
				return null;
			}
			
			if (component.isFractional() && (i != (componentStrings.length - 1))) {
				errorsToUse.addError(new SimpleValueValidationError(componentString, "Component " + componentString + " is fractional but does not appear last"));
				return null;
			}
			
			components.add(component);
			
			lastComponent = component;
		}
		
		long nanoseconds = 0;
		
		for (Component component : components) {
			nanoseconds += component.getNanoseconds();
		}
		
		// The sign applies to the total, so -1h 30m means minus ninety minutes.
		if (negative) {
			nanoseconds = -nanoseconds;
		}
		
		return TimecodeFactory.getInstance().createNanosecondsTimecode(nanoseconds);
	}
	
	
	private Component parseComponent(String string, ValueValidationErrors errors) {
		Matcher matcher = componentPattern.matcher(string);
		
		if (!matcher.matches()) {
			errors.addError(new SimpleValueValidationError(string, "Invalid component " + string));
			return null;
		}
		
		String symbol = matcher.group(COMPONENT_PATTERN_SYMBOL).toLowerCase();
		
		ComponentType componentType = componentTypesBySymbol.get(symbol);
		
		if (componentType == null) {
			errors.addError(new SimpleValueValidationError(string, "Unsupported component unit " + symbol));
			return null;
		}
		
		String wholesString = matcher.group(COMPONENT_PATTERN_WHOLES);
		
		long wholes;
		
		try {
			wholes = Long.parseLong(wholesString);
		} catch (NumberFormatException ex) {
			throw new ImplementationError("Pattern-matched number did not parse", ex);
		}
		
		long fraction = 0;
		
		String fractionString = matcher.group(COMPONENT_PATTERN_FRACTION);
		
		if (fractionString != null) {
			// Right-padding makes the digits read as a fraction of the unit: for seconds, .5
			// becomes 500000000. Longer fractions are left unpadded and caught by the range check
			// below.
			int missingZeros = componentType.getFullFractionalLength() - fractionString.length();
			
			if (missingZeros > 0) {
				fractionString += StringUtils.repeat("0", missingZeros);
			}
			
			try {
				fraction = Long.parseLong(fractionString);
			} catch (NumberFormatException ex) {
				throw new ImplementationError("Pattern-matched number did not parse", ex);
			}
		}
		
		long nanoseconds = wholes * componentType.getBaseNsValue();
		
		// A zero fraction, as in 2.00m, leaves the value whole and the component non-fractional.
		if (fraction > 0) {
			long largestFraction = componentType.getFractionalScale() - 1;
			// After padding, a value above scale - 1 means there were more digits than the unit
			// allows, e.g. 1.123h gives 123 > 99.
			if (fraction > largestFraction) {
				errors.addError(new SimpleValueValidationError(string, "For unit " + symbol + " the largest fractional value is X." + largestFraction));
				return null;
			}
			// Multiplying before dividing keeps precision: 1.05m gives 5 * one minute / 100 = 3
			// seconds.
			nanoseconds += fraction * componentType.getBaseNsValue() / componentType.getFractionalScale();
		}
		
		return new Component(componentType, nanoseconds, (fraction > 0));
	}

	
	/**
	 * Uses find rather than matches, so this is true for "10s" or "x 2m y" but false for
	 * "00:01:02".
	 */
	public boolean containsComponentPattern(String input) {
		return componentPattern.matcher(input).find();
	}
}
