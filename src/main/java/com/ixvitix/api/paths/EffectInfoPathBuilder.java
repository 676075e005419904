/*
 * Gives both the path of the whole libraries collection and one child EffectLibraryPathBuilder per
 * library index. The collection path is cached in a field. The per-index builders live in a map
 * keyed by index, created when first asked for and reused afterwards.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.IndexedControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EffectInfoPathBuilder extends StaticControlPathBuilder {
    public static final String LIBRARIES_COLLECTION_NAME = "libraries";
    private ControlPath librariesPath;
    private Map<Integer, EffectLibraryPathBuilder> libraries;

    public EffectInfoPathBuilder() {}
    public EffectInfoPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getLibraries() {
        if(this.librariesPath == null) {
            this.librariesPath = getLocation().append(new ControlPathElementImpl(LIBRARIES_COLLECTION_NAME));
        }
        return this.librariesPath;
    }

    public EffectLibraryPathBuilder getLibrary(int index) {
        if(this.libraries == null) {
            // The map is created only on the first getLibrary call and is wrapped by
            // Collections.synchronizedMap.
            this.libraries = Collections.synchronizedMap(new HashMap<>());
        }

        EffectLibraryPathBuilder slot = this.libraries.get(index);
        if(slot == null) {
            // The indexed element goes straight onto this location, not onto getLibraries(), and
            // pairs the libraries name with the index. No bounds are checked, so any int gets its
            // own builder.
            slot = new EffectLibraryPathBuilder(getLocation().append(new IndexedControlPathElementImpl(LIBRARIES_COLLECTION_NAME, index)));
            this.libraries.put(index, slot);
        }
        return slot;
    }
}
