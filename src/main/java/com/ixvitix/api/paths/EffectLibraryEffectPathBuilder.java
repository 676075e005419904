/*
 * Supplies the paths for one effect's descriptive fields, such as help, id, library, index, name,
 * description and parameter count, plus up to six numbered parameter-name paths. Each named path
 * is appended to the builder's location on first request and cached in its own field. The
 * parameter-name paths share one fixed-size array that is filled slot by slot.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class EffectLibraryEffectPathBuilder extends StaticControlPathBuilder {
    /**
     * PARAM_COUNT sets both the array size and the index bound in getParamName, so raising it
     * widens the accepted indices in both places at once.
     */
    public static final int PARAM_COUNT = 6;
    public static final String HELP_NAME = "help";
    public static final String ID_NAME = "id";
    public static final String LIBRARY_NAME = "library";
    public static final String INDEX_NAME = "index";
    public static final String NAME_NAME = "name";
    public static final String DESCRIPTION_NAME = "description";
    public static final String PARAM_COUNT_NAME = "param_count";
    /**
     * Parameter segments are this base plus a one-based number, for example param_name1 to
     * param_name6.
     */
    public static final String PARAM_NAME_BASE = "param_name";

    private ControlPath help;
    private ControlPath id;
    private ControlPath library;
    /**
     * This is the path of the index element and is unrelated to the int argument of getParamName.
     */
    private ControlPath index;
    private ControlPath name;
    private ControlPath description;
    private ControlPath paramCount;
    /**
     * The array is allocated on the first getParamName call, and each slot stays null until its
     * index is requested.
     */
    private ControlPath[] paramNames;

    public EffectLibraryEffectPathBuilder() {}
    public EffectLibraryEffectPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getHelp() {
        if(this.help == null) {
            this.help = getLocation().append(new ControlPathElementImpl(HELP_NAME));
        }
        return this.help;
    }

    public ControlPath getId() {
        if(this.id == null) {
            this.id = getLocation().append(new ControlPathElementImpl(ID_NAME));
        }
        return this.id;
    }

    public ControlPath getLibrary() {
        if(this.library == null) {
            this.library = getLocation().append(new ControlPathElementImpl(LIBRARY_NAME));
        }
        return this.library;
    }

    public ControlPath getIndex() {
        if(this.index == null) {
            this.index = getLocation().append(new ControlPathElementImpl(INDEX_NAME));
        }
        return this.index;
    }

    public ControlPath getName() {
        if(this.name == null) {
            this.name = getLocation().append(new ControlPathElementImpl(NAME_NAME));
        }
        return this.name;
    }

    public ControlPath getDescription() {
        if(this.description == null) {
            this.description = getLocation().append(new ControlPathElementImpl(DESCRIPTION_NAME));
        }
        return this.description;
    }

    public ControlPath getParamCount() {
        if(this.paramCount == null) {
            this.paramCount = getLocation().append(new ControlPathElementImpl(PARAM_COUNT_NAME));
        }
        return this.paramCount;
    }

    public ControlPath getParamName(int index) {
        // Indices from PARAM_COUNT upward are rejected with IllegalArgumentException before the
        // array is touched.
        if(index >= PARAM_COUNT) {
            throw new IllegalArgumentException("Invalid param index");
        }

        if(this.paramNames == null) {
            this.paramNames = new ControlPath[PARAM_COUNT];
        }

        if(this.paramNames[index] == null) {
            // The stored slot is zero-based but the segment number is one-based: index 0 gives
            // param_name1 and index 5 gives param_name6.
            this.paramNames[index] = getLocation().append(new ControlPathElementImpl(PARAM_NAME_BASE + (index+1)));
        }

        return this.paramNames[index];
    }
}
