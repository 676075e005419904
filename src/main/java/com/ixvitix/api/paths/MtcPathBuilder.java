package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class MtcPathBuilder extends StaticControlPathBuilder {
	public static final String IN_NAME = "in";
	public static final String OUT_NAME = "out";

	private MtcInPathBuilder in;
	private MtcOutPathBuilder out;

	public MtcPathBuilder() {
		super();
	}

	public MtcPathBuilder(ControlPath location) {
		super(location);
	}

	public MtcInPathBuilder getIn() {
		// Example: at location L this returns a builder located at L extended by "in". The
		// inherited timecode-offset paths of that builder then sit below it.
		if (in == null) {
			in = new MtcInPathBuilder(getLocation().append(new ControlPathElementImpl(IN_NAME)));
		}
		return in;
	}

	/**
	 * MtcOutPathBuilder adds getSource(), so getOut().getSource() resolves to L, then "out", then
	 * "source".
	 */
	public MtcOutPathBuilder getOut() {
		if (out == null) {
			out = new MtcOutPathBuilder(getLocation().append(new ControlPathElementImpl(OUT_NAME)));
		}
		return out;
	}
}
