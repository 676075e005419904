package com.ixvitix.api.cue;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CueStackAddress implements Serializable, Comparable<CueStackAddress> {

	private static final long serialVersionUID = 1L;

	/**
	 * Used with matches(), so the whole string must be digits, one dot, then digits. "3.12"
	 * passes; " 3.12", "3" and "-1.2" do not.
	 */
	private static final Pattern cueStackAddressPattern = Pattern.compile("([0-9]+)\\.([0-9]+)");
	private static final int MAJOR_GROUP_INDEX = 1;
	private static final int MINOR_GROUP_INDEX = 2;

	/**
	 * Address 0.0. isZeroEntry is true for it and for any other instance whose parts are both
	 * zero.
	 */
	public static final CueStackAddress EMPTY = new CueStackAddress(0, 0);

	private final int major;
	private final int minor;

	public CueStackAddress(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public static CueStackAddress parseAddress(String str) {
		Matcher matcher = cueStackAddressPattern.matcher(str);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Invalid cue stack address");
		}
		int major;
		try {
			major = Integer.parseInt(matcher.group(MAJOR_GROUP_INDEX));
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("Invalid major in cue stack address", ex);
		}
		int minor;
		try {
			minor = Integer.parseInt(matcher.group(MINOR_GROUP_INDEX));
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("Invalid minor in cue stack address", ex);
		}
		return new CueStackAddress(major, minor);
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public boolean isZeroEntry() {
		return major == 0 && minor == 0;
	}

	public String toDotString() {
		return Integer.toString(major) + "." + Integer.toString(minor);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final CueStackAddress other = (CueStackAddress) obj;
		if (this.major != other.major) {
			return false;
		}
		if (this.minor != other.minor) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 47 * hash + this.major;
		hash = 47 * hash + this.minor;
		return hash;
	}

	@Override
	public int compareTo(CueStackAddress o) {
		if (major < o.major) {
			return -1;
		}
		if (major > o.major) {
			return 1;
		}
		if (minor < o.minor) {
			return -1;
		}
		if (minor > o.minor) {
			return 1;
		}
		return 0;
	}

	@Override
	public String toString() {
		return "CSAddress{" + major + "." + minor + "}";
	}

}
