/*
 * Builds the timecode, tz_name, tz_offset and time paths under one location, appending one named
 * element for each on the first call and caching it for reuse. It has only the constructor that
 * takes a location, so unlike its sibling builders it cannot be made without one.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class WallclockInfoPathBuilder extends StaticControlPathBuilder {

    /**
     * Same text as TIMECODE_NAME in TcgSyncPathBuilder, so the two timecode paths differ only in
     * the location they sit under.
     */
    public static final String TIMECODE_NAME = "timecode";
    public static final String TZ_NAME_NAME = "tz_name";
    public static final String TZ_OFFSET_NAME = "tz_offset";
    public static final String TIME_NAME = "time";
    private ControlPath timecode;
    private ControlPath tzName;
    private ControlPath tzOffset;
    private ControlPath time;

    public WallclockInfoPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getTimecode() {
        if (this.timecode == null) {
            this.timecode = this.getLocation().append(
                new ControlPathElementImpl(TIMECODE_NAME));
        }
        return timecode;
    }

    public ControlPath getTzName() {
        if (this.tzName == null) {
            this.tzName = this.getLocation().append(
                new ControlPathElementImpl(TZ_NAME_NAME));
        }
        return tzName;
    }

    public ControlPath getTzOffset() {
        if (this.tzOffset == null) {
            this.tzOffset = this.getLocation().append(
                new ControlPathElementImpl(TZ_OFFSET_NAME));
        }
        return tzOffset;
    }

    /**
     * Each getter checks only its own field, so the four can be called in any order and each
     * appends at most once.
     */
    public ControlPath getTime() {
        if (this.time == null) {
            this.time = this.getLocation().append(
                new ControlPathElementImpl(TIME_NAME));
        }
        return time;
    }
}
