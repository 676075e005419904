package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerSourceTimePathBuilder extends StaticControlPathBuilder {
	public static final String EFFECTIVE_FPS_NAME = "effective_fps";
	public static final String FPS_NAME = "fps";
	public static final String FPS_CONTROL_ALLOWED_NAME = "fps_control_allowed";
	public static final String FPS_MODE_NAME = "fps_mode";
	public static final String RELATIVE_FPS_NAME = "relative_fps";

	/**
	 * These fields are lazily filled caches, one per getter, and are null until that getter is
	 * first called.
	 */
	private ControlPath effectiveFps;
	private ControlPath fps;
	private ControlPath fpsControlAllowed;
	private ControlPath fpsMode;
	private ControlPath relativeFps;

	public LayerSourceTimePathBuilder() {
		super();
	}

	public LayerSourceTimePathBuilder(ControlPath location) {
		super(location);
	}

	public ControlPath getEffectiveFps() {
		if (effectiveFps == null) {
			effectiveFps = getLocation().append(new ControlPathElementImpl(EFFECTIVE_FPS_NAME));
		}
		return effectiveFps;
	}

	/**
	 * Example: at location L this yields L plus a "fps" element, which is distinct from L plus
	 * "effective_fps" or L plus "relative_fps".
	 */
	public ControlPath getFps() {
		if (fps == null) {
			fps = getLocation().append(new ControlPathElementImpl(FPS_NAME));
		}
		return fps;
	}

	public ControlPath getFpsControlAllowed() {
		if (fpsControlAllowed == null) {
			fpsControlAllowed = getLocation().append(new ControlPathElementImpl(FPS_CONTROL_ALLOWED_NAME));
		}
		return fpsControlAllowed;
	}

	public ControlPath getFpsMode() {
		if (fpsMode == null) {
			fpsMode = getLocation().append(new ControlPathElementImpl(FPS_MODE_NAME));
		}
		return fpsMode;
	}

	public ControlPath getRelativeFps() {
		if (relativeFps == null) {
			relativeFps = getLocation().append(new ControlPathElementImpl(RELATIVE_FPS_NAME));
		}
		return relativeFps;
	}
}
