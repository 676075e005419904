/*
 * Chooses, for each call, between the HH:MM:SS:FF frame formatter and the constant-width
 * sub-second formatter. Frames are used only when preferFrames is set and the timecode has an fps;
 * otherwise the sub-second layout is used. The blank placeholder depends on preferFrames alone.
 */
package com.ixvitix.api.timecode;

public class ColonTimecodeFormatter implements TimecodeFormatter {
	
	private final ColonFrameTimecodeFormatter frameFormatter = new ColonFrameTimecodeFormatter();
	private final ColonConstantWidthSubSecondTimecodeFormatter subSecondFormatter = new ColonConstantWidthSubSecondTimecodeFormatter();
	
	private boolean preferFrames;
	
	public ColonTimecodeFormatter() {
		// Nothing to do
	}

	@Override
	public String format(Timecode timecode) {
		// Only this one-argument overload turns null into an empty string; the two-argument
		// overload has no such check.
		if(timecode == null) {
			return "";
		} else if(this.preferFrames && timecode.isFramePrecissionSupported()) {
			return this.frameFormatter.format(timecode);
		} else {
			return subSecondFormatter.format(timecode);
		}
	}

	@Override
	public String format(Timecode timecode, boolean skipCanonicalization) {
		if(this.preferFrames && timecode.isFramePrecissionSupported()) {
			return this.frameFormatter.format(timecode, skipCanonicalization);
		} else {
			return subSecondFormatter.format(timecode, skipCanonicalization);
		}
	}

	@Override
	public String getBlank() {
		// With preferFrames on, the frame blank is returned even though a timecode without an fps
		// would be formatted in the sub-second layout.
		if(this.preferFrames) {
			return frameFormatter.getBlank();
		} else {
			return subSecondFormatter.getBlank();
		}
	}
	
	public boolean isPreferFrames() {
		return preferFrames;
	}

	public void setPreferFrames(boolean preferFrames) {
		this.preferFrames = preferFrames;
	}
	
}
