/*
 * Represents one effect library: a name path, the path of its effects collection, and one
 * EffectLibraryEffectPathBuilder per effect index. The named paths are cached in fields on first
 * use. The effect builders are kept in a map keyed by index and reused on later calls with the
 * same index.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.IndexedControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EffectLibraryPathBuilder extends StaticControlPathBuilder {
    public static final String NAME_NAME = "name";
    public static final String EFFECTS_COLLECTION_NAME = "effects";

    private ControlPath name;
    private ControlPath effectsPath;
    private Map<Integer, EffectLibraryEffectPathBuilder> effects;

    public EffectLibraryPathBuilder() {}
    public EffectLibraryPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getName() {
        if(this.name == null) {
            this.name = getLocation().append(new ControlPathElementImpl(NAME_NAME));
        }
        return this.name;
    }

    public ControlPath getEffects() {
        if(this.effectsPath == null) {
            this.effectsPath = getLocation().append(new ControlPathElementImpl(EFFECTS_COLLECTION_NAME));
        }
        return this.effectsPath;
    }

    public EffectLibraryEffectPathBuilder getEffect(int index) {
        if(this.effects == null) {
            // The map is created lazily on the first getEffect call and wrapped by
            // Collections.synchronizedMap.
            this.effects = Collections.synchronizedMap(new HashMap<>());
        }

        EffectLibraryEffectPathBuilder effect = this.effects.get(index);
        if(effect == null) {
            // The indexed effects element is appended directly to this library's location, not to
            // getEffects(). For example, getEffect(2).getParamName(0) reaches the location, then
            // the effects element indexed 2, then param_name1.
            effect = new EffectLibraryEffectPathBuilder(getLocation().append(new IndexedControlPathElementImpl(EFFECTS_COLLECTION_NAME, index)));
            this.effects.put(index, effect);
        }
        return effect;
    }
}
