package com.ixvitix.api.showfile.model.control;

import com.ixvitix.api.model.control.ControlAttributeFlag;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that contains mappings between control attribute flags and their names in the showfile. 
 *
 */
public final class ControlAttrtibuteFlagMap {
		
	/**
	 * Both maps must get the same pairs so that getName and getFlag invert each other. The name
	 * constants are compile-time constants, so they are already set when the static instance is
	 * built above them.
	 */
	private ControlAttrtibuteFlagMap() {
		
		flagToNameMap.put(ControlAttributeFlag.READ_ONLY, READ_ONLY_NAME);
		nameToFlagMap.put(READ_ONLY_NAME, ControlAttributeFlag.READ_ONLY);
		
		flagToNameMap.put(ControlAttributeFlag.NON_PROGRAMMABLE, NON_PROGRAMMABLE_NAME);
		nameToFlagMap.put(NON_PROGRAMMABLE_NAME, ControlAttributeFlag.NON_PROGRAMMABLE);
		
		
	}
	

	/**
	 * Instance of singleton.
	 */
	private static final ControlAttrtibuteFlagMap instance = new ControlAttrtibuteFlagMap();
	
	/**
	 * Get singleton instance.
	 * @return Instance of singleton.
	 */
	public static ControlAttrtibuteFlagMap getInstance() {
		return instance;
	}
	
	/**
	 * Name of {@link ControlAttributeFlag#READ_ONLY}.
	 */
	public static final String READ_ONLY_NAME="ReadOnly";
	
	/**
	 * Name of {@link ControlAttributeFlag#NON_PROGRAMMABLE}.
	 */
	public static final String NON_PROGRAMMABLE_NAME="NonProgrammable";
	
	/**
	 * Map from {@link ControlAttributeFlag} values to the names used in XML model.
	 */
	private final Map<ControlAttributeFlag,String> flagToNameMap = new EnumMap<>(ControlAttributeFlag.class);
	
	/**
	 * Map from attribute names to the {@link ControlAttributeFlag} it represents.
	 */
	private final Map<String,ControlAttributeFlag> nameToFlagMap = new HashMap<>();
	
	/**
	 * Get name of flag.
	 * @param flag Flag.
	 * @return Name.
	 */
	public String getName(ControlAttributeFlag flag) {
		// Returns null for a flag that has no mapping.
		return flagToNameMap.get(flag);
	}
	
	/**
	 * Get flag of name.
	 * @param name Name.
	 * @return Flag.
	 */
	public ControlAttributeFlag getFlag(String name) {
		// Lookup is exact and case-sensitive; "readonly" returns null, not READ_ONLY.
		return nameToFlagMap.get(name);
	}
	
}
