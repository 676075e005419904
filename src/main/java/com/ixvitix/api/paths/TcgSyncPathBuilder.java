/*
 * Builds the timecode, input offset, output offset and source paths under one location. Each
 * appends a single named element on the first call and caches the result in a field, so repeat
 * calls return the same object.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class TcgSyncPathBuilder extends StaticControlPathBuilder {

    public static final String TIMECODE_NAME = "timecode";
    public static final String INPUT_OFFSET_NAME = "input_offset";
    public static final String OUTPUT_OFFSET_NAME = "output_offset";
    public static final String SOURCE_NAME = "source";
    /**
     * The in and out fields back getInputOffset and getOutputOffset, and hold the input_offset and
     * output_offset paths.
     */
    private ControlPath in;
    private ControlPath out;
    private ControlPath timecode;
    private ControlPath source;

    public TcgSyncPathBuilder() {
        super();
    }

    public TcgSyncPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getTimecode() {
        if (this.timecode == null) {
            this.timecode = this.getLocation().append(
                new ControlPathElementImpl(TIMECODE_NAME));
        }
        return timecode;
    }

    /**
     * The path is taken from getLocation() as it stands at the first call, and every later call
     * returns that stored result.
     */
    public ControlPath getInputOffset() {
        if (this.in == null) {
            this.in = this.getLocation().append(
                new ControlPathElementImpl(INPUT_OFFSET_NAME));
        }
        return in;
    }

    public ControlPath getOutputOffset() {
        if (this.out == null) {
            this.out = this.getLocation().append(
                new ControlPathElementImpl(OUTPUT_OFFSET_NAME));
        }
        return out;
    }

    public ControlPath getSource() {
        if (this.source == null) {
            this.source = this.getLocation().append(
                new ControlPathElementImpl(SOURCE_NAME));
        }
        return source;
    }
}
