/*
 * Editable, serializable settings of a cue stack: number, name, optional entry and exit macros,
 * and a copy operation.
 */
package com.ixvitix.api.cue;

import java.io.Serializable;

public interface CueStackData extends Serializable {

	/**
	 * Property names matching the bean properties name, entryMacro and exitMacro of the accessors
	 * below.
	 */
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_ENTRY_MACRO = "entryMacro";
	public static final String PROPERTY_EXIT_MACRO = "exitMacro";

	Integer getNumber();

	void setNumber(Integer number);

	String getName();

	void setName(String name);

	boolean hasEntryMacro();

	CueMacro getEntryMacro();

	void setEntryMacro(CueMacro entryMacro);

	boolean hasExitMacro();

	CueMacro getExitMacro();

	void setExitMacro(CueMacro exitMacro);

	CueStackData copy();

}
