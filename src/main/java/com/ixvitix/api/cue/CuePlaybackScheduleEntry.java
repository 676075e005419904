/*
 * Value object for one scheduled cue inside a playback schedule: its cue number, its name, the
 * major and minor parts of its cue stack address, and the time it is due. The constructor also
 * builds a CueStackAddress from major and minor, so callers can use either the raw ints or the
 * comparable address.
 */
package com.ixvitix.api.cue;

import java.time.ZonedDateTime;
import java.util.Objects;

public class CuePlaybackScheduleEntry {

    private final int cueNumber;
    private final String name;
    private final int major;
    private final int minor;
    /**
     * Derived from major and minor in the constructor, so it is left out of equals and hashCode;
     * comparing the two ints already covers it.
     */
    private final CueStackAddress address;
    private final ZonedDateTime dateTime;

    public CuePlaybackScheduleEntry(int cueNumber, String name, int major, int minor, ZonedDateTime dateTime) {
        this.cueNumber = cueNumber;
        this.name = name;
        this.major = major;
        this.minor = minor;
        // For major 2 and minor 5 this gives address 2.5, equal to
        // CueStackAddress.parseAddress("2.5").
        this.address = new CueStackAddress(major, minor);
        this.dateTime = dateTime;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public CueStackAddress getCueStackAddress() {
        return address;
    }

    public int getCueNumber() {
        return cueNumber;
    }

    public String getName() {
        return name;
    }

    public ZonedDateTime getDateTime() {
        return dateTime;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, in a fixed order with multiplier 41, so equal
        // entries hash alike.
        int hash = 7;
        hash = 41 * hash + this.cueNumber;
        hash = 41 * hash + Objects.hashCode(this.name);
        hash = 41 * hash + this.major;
        hash = 41 * hash + this.minor;
        hash = 41 * hash + Objects.hashCode(this.dateTime);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CuePlaybackScheduleEntry other = (CuePlaybackScheduleEntry) obj;
        if (this.cueNumber != other.cueNumber) {
            return false;
        }
        if (this.major != other.major) {
            return false;
        }
        if (this.minor != other.minor) {
            return false;
        }
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.dateTime, other.dateTime)) {
            return false;
        }
        return true;
    }

}
