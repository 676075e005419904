package com.ixvitix.api.showfile.cue;

import com.ixvitix.api.cue.CueTriggerType;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton that contains mappings between cue trigger types and their names in the showfile: the
 * constant's name in lower case, e.g. "manual".
 */
public final class CueTriggerTypeMap {

	private CueTriggerTypeMap() {
		for (CueTriggerType type : CueTriggerType.values()) {
			String name = type.name().toLowerCase(Locale.ROOT);
			typeToNameMap.put(type, name);
			nameToTypeMap.put(name, type);
		}
	}

	private final Map<CueTriggerType,String> typeToNameMap = new EnumMap<>(CueTriggerType.class);

	private final Map<String,CueTriggerType> nameToTypeMap = new HashMap<>();

	private static final CueTriggerTypeMap instance = new CueTriggerTypeMap();

	public static CueTriggerTypeMap getInstance() {
		return instance;
	}

	/**
	 * @return the name, or null for a type that has no mapping
	 */
	public String getName(CueTriggerType type) {
		return typeToNameMap.get(type);
	}

	/**
	 * @return the type, or null for an unknown name
	 */
	public CueTriggerType getType(String name) {
		return nameToTypeMap.get(name);
	}
}
