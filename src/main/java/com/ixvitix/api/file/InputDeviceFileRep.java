package com.ixvitix.api.file;

import com.ixvitix.api.util.InputDevice;

/**
 * A special file that represents an input device.
 */
public class InputDeviceFileRep extends SpecialFileRep {

	/**
	 * An input device object.
	 * This has been made transient as it's an implementation detail.
	 * The name and description are just enough.
	 */
	private final transient InputDevice device;
	
	public InputDeviceFileRep(InputDevice device) {
		super(device.getMediaName(), device.getDescription());
		this.device = device;
	}
		
	/**
	 * Rebuilds a device from just name and description; its other fields get fixed empty and -1
	 * values.
	 */
	public InputDeviceFileRep(String fileName, String description) {
		super(fileName, description);
		this.device = new InputDevice(fileName, description, "", "", -1, -1);
	}

	public InputDevice getInputDevice() {
		return device;
	}

	@Override
	public FileRep copy() {
		// The copy shares the same InputDevice instance.
		return new InputDeviceFileRep(device);
	}
}
