/*
 * Holds only a location path and adds no named children, passing the optional location straight to
 * StaticControlPathBuilder.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class FileWatchPathBuilder extends StaticControlPathBuilder {
    public FileWatchPathBuilder() {
    }

    public FileWatchPathBuilder(ControlPath location) {
        super(location);
    }
}
