package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LtcInfoPathBuilder extends StaticControlPathBuilder {
	public static final String CARD_NAME_NAME = "card_name";

	private ControlPath cardName;

	public LtcInfoPathBuilder() {
		super();
	}

	public LtcInfoPathBuilder(ControlPath location) {
		super(location);
	}

	/**
	 * The path is built lazily: the null check means the append runs at most once per builder.
	 */
	public ControlPath getCardName() {
		if (cardName == null) {
			cardName = getLocation().append(new ControlPathElementImpl(CARD_NAME_NAME));
		}
		return cardName;
	}
}
