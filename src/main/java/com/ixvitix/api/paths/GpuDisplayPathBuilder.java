/*
 * Supplies the paths for a GPU output's properties: id, width, height, name, output and refresh.
 * Each getter appends one fixed element to the builder's location the first time it runs. It then
 * stores the result and returns that stored path on every later call.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class GpuDisplayPathBuilder extends StaticControlPathBuilder {
    public static final String ID_NAME = "id";
    /**
     * Width and height map to the short segments "w" and "h", the same leaves used by the
     * resolution and position builders.
     */
    public static final String WIDTH_NAME = "w";
    public static final String HEIGHT_NAME = "h";
    public static final String NAME_NAME = "name";
    public static final String OUTPUT_NAME = "output";
    public static final String REFRESH_NAME = "refresh";

    /**
     * All six fields start null, and each is set only by its own getter.
     */
    private ControlPath id;
    private ControlPath width;
    private ControlPath height;
    private ControlPath name;
    private ControlPath output;
    private ControlPath refresh;

    public GpuDisplayPathBuilder() {
    }

    public GpuDisplayPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getId() {
        if(this.id == null) {
            this.id = getLocation().append(new ControlPathElementImpl(ID_NAME));
        }
        return this.id;
    }

    public ControlPath getWidth() {
        if(this.width == null) {
            // getWidth() gives the location then w; a second call skips the append and returns the
            // cached object.
            this.width = getLocation().append(new ControlPathElementImpl(WIDTH_NAME));
        }
        return this.width;
    }

    public ControlPath getHeight() {
        if(this.height == null) {
            this.height = getLocation().append(new ControlPathElementImpl(HEIGHT_NAME));
        }
        return this.height;
    }

    public ControlPath getName() {
        if(this.name == null) {
            this.name = getLocation().append(new ControlPathElementImpl(NAME_NAME));
        }
        return this.name;
    }

    public ControlPath getOutput() {
        if(this.output == null) {
            this.output = getLocation().append(new ControlPathElementImpl(OUTPUT_NAME));
        }
        return this.output;
    }

    public ControlPath getRefresh() {
        if(this.refresh == null) {
            this.refresh = getLocation().append(new ControlPathElementImpl(REFRESH_NAME));
        }
        return this.refresh;
    }
}
