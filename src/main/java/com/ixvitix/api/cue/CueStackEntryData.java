/*
 * Editable, serializable settings of one cue stack entry: its name, the cue it plays, and how it
 * is triggered. That covers the trigger type (manual, automatic, event or timecode), trigger time
 * and interval, and an event trigger's type, source and parameters. The PROPERTY_ constants name
 * the bean properties of these accessors.
 */
package com.ixvitix.api.cue;

import java.io.Serializable;

public interface CueStackEntryData extends Serializable {

	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_CUE_ID = "cueId";
	public static final String PROPERTY_TRIGGER_TYPE = "triggerType";
	public static final String PROPERTY_TRIGGER_TIME = "triggerTime";
	public static final String PROPERTY_TRIGGER_INTERVAL = "triggerInterval";
	public static final String PROPERTY_TRIGGER_EVENT_TYPE = "triggerEventType";
	public static final String PROPERTY_TRIGGER_EVENT_SOURCE = "triggerEventSource";
	public static final String PROPERTY_TRIGGER_EVENT_PARAMETERS = "triggerEventParameters";
	public static final String PROPERTY_TRIGGER_EVENT_SUMMARY = "triggerEventSummary";

	String getName();

	void setName(String name);

	Integer getCueId();

	void setCueId(Integer cueId);

	CueTriggerType getTriggerType();

	void setTriggerType(CueTriggerType triggerType);

	/**
	 * Time and interval each have a long accessor and a double seconds accessor. How the two forms
	 * relate is left to implementations.
	 */
	long getTriggerTime();

	void setTriggerTime(long triggerTime);

	double getTriggerTimeSeconds();

	void setTriggerTimeSeconds(double triggerTimeSeconds);

	long getTriggerInterval();

	void setTriggerInterval(long triggerInterval);

	double getTriggerIntervalSeconds();

	void setTriggerIntervalSeconds(double triggerIntervalSeconds);

	CueStackEntryData copy();

	// trigger input selection

	CueTriggerEventType getTriggerEventType();

	void setTriggerEventType(CueTriggerEventType triggerEventType);

	String getTriggerEventSource();

	void setTriggerEventSource(String triggerEventSource);

	CueTriggerEventParameters getCueTriggerEventParameters();

	/**
	 * Alias of getCueTriggerEventParameters, so implementations supply only that method and both
	 * names return the same value.
	 */
	default CueTriggerEventParameters getTriggerEventParameters() {
		return getCueTriggerEventParameters();
	}

	void setTriggerEventParameters(CueTriggerEventParameters triggerEventParameters);

}
