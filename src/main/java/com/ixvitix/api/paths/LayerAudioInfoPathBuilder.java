/*
 * Provides one cached control path, the location extended by the "card_name" element, built on the
 * first call to getCardName and reused afterwards.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerAudioInfoPathBuilder extends StaticControlPathBuilder {

    public static final String CARD_NAME_NAME = "card_name";

    /**
     * Stays null until getCardName first runs.
     */
    private ControlPath cardName;

    public LayerAudioInfoPathBuilder() {
    }

    public LayerAudioInfoPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getCardName() {
        if (cardName == null) {
            cardName = getLocation().append(new ControlPathElementImpl(CARD_NAME_NAME));
        }
        return cardName;
    }
}
