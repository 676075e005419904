/*
 * Builds paths for an effect's id, help text and six numbered parameters below a location, each
 * built on first use and cached. The parameter count is fixed at six: getParamCount reports it,
 * getParam rejects indexes from 6 up, and the cache array has six slots.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerEffectPathBuilder extends StaticControlPathBuilder {

    public static final String ID_NAME = "id";
    public static final String HELP_NAME = "help";
    public static final String PARAMETER_NAME_BASE = "param";

    private ControlPath id;
    private ControlPath help;
    private ControlPath params[];

    public LayerEffectPathBuilder() {
    }

    public LayerEffectPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getId() {
        if (id == null) {
            id = getLocation().append(new ControlPathElementImpl(ID_NAME));
        }
        return id;
    }

    public ControlPath getHelp() {
        if (help == null) {
            help = getLocation().append(new ControlPathElementImpl(HELP_NAME));
        }
        return help;
    }

    /**
     * Returns the same constant that bounds getParam, so a loop from 0 to getParamCount() - 1
     * stays in range.
     */
    public int getParamCount() {
        return 6;
    }

    public ControlPath getParam(int index) {
        // Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException
        // at the array access.
        if (index >= 6) {
            throw new IllegalArgumentException("Invalid param index");
        }

        if (params == null) {
            params = new ControlPath[6];
        }
        if (params[index] == null) {
            // One-based names: index 0 becomes "param1" and index 5 becomes "param6".
            params[index] = getLocation().append(new ControlPathElementImpl(PARAMETER_NAME_BASE + (index + 1)));
        }
        return params[index];
    }
}
