/*
 * Converts a cue stack with its entries and per-entry schedules to a JDOM XML document in the
 * version-2 showfile namespace, and builds a new cue stack back from such a document. The caller
 * supplies a cue-id-to-number map when writing and the inverse number-to-id map when reading, so
 * that the file refers to cues by number and the loaded stack refers to them by id. Entries are
 * keyed by their dotted stack address, and that address also links each entry to its schedule
 * list. While reading, each schedule start is checked against the entry's trigger time, read as
 * nanoseconds of the day. Older zoned-date-time starts are accepted and realigned.
 */
package com.ixvitix.api.showfile.cue.v2;

import com.ixvitix.api.cue.CueMacro;
import com.ixvitix.api.cue.CueMacroSerialization;
import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.CueStackData;
import com.ixvitix.api.cue.CueStackEntry;
import com.ixvitix.api.cue.CueStackEntryData;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.CueStackEntrySchedule;
import com.ixvitix.api.cue.CueStackWithEntries;
import com.ixvitix.api.cue.CueTriggerEventParameters;
import com.ixvitix.api.cue.CueTriggerEventParametersParser;
import com.ixvitix.api.cue.CueTriggerEventType;
import com.ixvitix.api.cue.CueTriggerType;
import com.ixvitix.api.cue.impl.CueStackDataImpl;
import com.ixvitix.api.cue.impl.CueStackEntryDataImpl;
import com.ixvitix.api.cue.impl.CueStackEntryImpl;
import com.ixvitix.api.cue.impl.CueStackEntryScheduleImpl;
import com.ixvitix.api.cue.impl.CueStackWithEntriesImpl;
import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.jdom.JdomUtils;
import com.ixvitix.api.showfile.cue.CueStackXmlSerializer;
import com.ixvitix.api.showfile.cue.CueTriggerTypeMap;
import com.ixvitix.api.showfile.v2.ShowfileVersionDefinitionV2;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CueStackXmlSerializerV2 implements CueStackXmlSerializer {
    private static final Logger log = LoggerFactory.getLogger(CueStackXmlSerializerV2.class);

    /**
     * Every element is created in this namespace and every lookup during reading uses it, so
     * elements in any other namespace are not found by the reader.
     */
    private static final Namespace namespace = ShowfileVersionDefinitionV2.getInstance().getNamespace();

    /**
     * Element names for the trigger interval and schedule parts. The reader looks up most schedule
     * parts with string literals of the same text, so a rename here must be matched there.
     */
    private static final String EL_SCHEDULE_DAY_OF_WEEK = "dayOfWeek";
    private static final String EL_SCHEDULE_DAY_OF_MONTH = "dayOfMonth";
    private static final String EL_SCHEDULE_YEAR = "year";
    private static final String EL_SCHEDULE_MONTH = "month";
    private static final String EL_SCHEDULE_SCRIPT = "script";
    private static final String EL_SCHEDULE_START = "start";
    private static final String EL_SCHEDULE_END = "end";
    private static final String EL_SCHEDULES = "schedules";
    private static final String EL_SCHEDULE = "schedule";
    private static final String EL_TRIGGER_INTERVAL = "triggerInterval";

    @Override
    public Document serializeToDocument(CueStackWithEntries cueStack, Map<Integer, Integer> cueIdToNumberMap) {
        // The root carries the version-2 schema file name taken from the same version definition
        // as the namespace.
        Element cueStackElement = JdomUtils.createRootElement("cueStack", namespace,
                ShowfileVersionDefinitionV2.getInstance().getSchemaFileName());

        CueStackData cueStackData = cueStack.getData();
        // The stack number must be non-null here, and the reader treats this attribute as
        // mandatory.
        cueStackElement.setAttribute("number", cueStackData.getNumber().toString());

        String cueStackName = cueStackData.getName();
        // A null or empty name writes no element. The reader then sets "", so both cases load back
        // as an empty name.
        if (cueStackName != null && !cueStackName.isEmpty()) {
            Element name = new Element("name", namespace);
            name.setText(cueStackName);
            cueStackElement.addContent(name);
        }

        CueTriggerTypeMap triggerTypeMap = CueTriggerTypeMap.getInstance();

        NavigableMap<CueStackAddress, CueStackEntry> entries = cueStack.getEntries();
        if (!entries.isEmpty()) {
            Element entriesElement = new Element("entries", namespace);

            // Values come out in the NavigableMap's key order, so entry elements are written in
            // ascending address order. The entries element is left out entirely when the map is
            // empty.
            for (CueStackEntry entry : entries.values()) {
                Element entryElement = new Element("entry", namespace);

                // The dotted address form is what the reader turns back into a CueStackAddress
                // with parseAddress.
                entryElement.setAttribute("address", entry.getKey().getAddress().toDotString());

                CueStackEntryData entryData = entry.getData();

                String entryName = entryData.getName();
                if (entryName != null && !entryName.isEmpty()) {
                    Element nameElement = new Element("name", namespace);
                    nameElement.setText(entryName);
                    entryElement.addContent(nameElement);
                }

                Element cue = new Element("cue", namespace);
                Integer cueId = entryData.getCueId();
                // The file holds cue numbers, not database ids. For example, cue id 17 mapped to
                // number 3 is written as 3, and reading with a map of 3 to 17 restores id 17.
                Integer cueNumber = cueIdToNumberMap.get(cueId);
                if (cueNumber == null) {
                    throw new IxvitixApiXmlException("Failed to find number for cue with id [" + cueId + "]");
                }
                cue.setText(cueNumber.toString());
                entryElement.addContent(cue);

                CueTriggerType triggerType = entryData.getTriggerType();
                // The trigger type is stored by its name from CueTriggerTypeMap, and the reader
                // maps that name back with getType.
                String triggerTypeName = triggerTypeMap.getName(triggerType);

                Element trigger = new Element("trigger", namespace);
                trigger.setText(triggerTypeName);
                entryElement.addContent(trigger);

                long triggerTime = entryData.getTriggerTime();
                // Zero or negative trigger times are not written, so on reading the entry data
                // keeps its own default for them.
                if (triggerTime > 0) {
                    Element triggerTimeElement = new Element("triggerTime", namespace);
                    triggerTimeElement.setText(Long.toString(triggerTime));
                    entryElement.addContent(triggerTimeElement);
                }

                // Only EVENT triggers write the event type, source and parameters, and only EVENT
                // triggers have them read back.
                if (triggerType == CueTriggerType.EVENT) {
                    log.info("Serializing cue trigger event, this breaks compatibility with < 2.9.0 Commander");

                    CueTriggerEventType eventType = entryData.getTriggerEventType();
                    Element eventTypeElement = new Element("triggerEventType", namespace);
                    // The event type is stored as its numeric id, so it must be non-null for an
                    // EVENT entry. The reader turns the id back into a type with
                    // CueTriggerEventType.valueOf(int).
                    eventTypeElement.setText(Integer.toString(eventType.getId()));
                    entryElement.addContent(eventTypeElement);

                    String eventSource = entryData.getTriggerEventSource();
                    if (eventSource != null) {
                        Element eventSourceElement = new Element("triggerEventSource", namespace);
                        eventSourceElement.setText(eventSource);
                        entryElement.addContent(eventSourceElement);
                    }

                    CueTriggerEventParameters params = entryData.getCueTriggerEventParameters();
                    // Parameters are written only when they exist and their database form is
                    // non-null. That text is later parsed against the event type.
                    if (params != null && params.toDatabaseFormat() != null) {
                        Element paramsElement = new Element("triggerEventParameters", namespace);
                        paramsElement.setText(params.toDatabaseFormat());
                        entryElement.addContent(paramsElement);
                    }
                }

                if (triggerType == CueTriggerType.TIMECODE) {
                    log.info("Serializing cue trigger type timecode, this breaks compatibility with < 3.1.0 Commander");
                }

                // Only a TIMECODE trigger with a positive interval writes the interval, though the
                // reader accepts the element for any trigger type.
                if (triggerType == CueTriggerType.TIMECODE) {
                    log.info("Serializing cue trigger interval, this breaks compatibility with < 3.1.0 Commander");
                    long triggerInterval = entryData.getTriggerInterval();
                    if (triggerInterval > 0) {
                        Element triggerIntervalElement = new Element(EL_TRIGGER_INTERVAL, namespace);
                        triggerIntervalElement.setText(Long.toString(triggerInterval));
                        entryElement.addContent(triggerIntervalElement);
                    }
                }

                // An entry address may have no list in the schedules map: the reader adds one only
                // for entries that have a schedules element.
                List<CueStackEntrySchedule> schedules = cueStack.getSchedules().get(entry.getKey().getAddress());
                // A null or empty list writes no schedules element, so that entry loads back with
                // no list in the schedules map.
                if (schedules != null && !schedules.isEmpty()) {
                    Element schedulesElement = new Element(EL_SCHEDULES, namespace);
                    for (CueStackEntrySchedule schedule : schedules) {
                        Element scheduleElement = new Element(EL_SCHEDULE, namespace);

                        Element startElement = new Element(EL_SCHEDULE_START, namespace);
                        // The reader first tries LocalDateTime.parse on this text and requires its
                        // time of day to equal the entry's trigger time.
                        startElement.setText(schedule.getStart().toString());
                        scheduleElement.addContent(startElement);

                        Element endElement = new Element(EL_SCHEDULE_END, namespace);
                        endElement.setText(schedule.getEnd().toString());
                        scheduleElement.addContent(endElement);

                        Element dowElement = new Element(EL_SCHEDULE_DAY_OF_WEEK, namespace);
                        // The day-of-week set is encoded as a bit-array string, and the reader
                        // decodes it with bitArrayToDayOfWeekSet.
                        dowElement.setText(CueStackEntryScheduleImpl.dayOfWeekSetToBitArray(schedule.getDayOfWeekFilter()));
                        scheduleElement.addContent(dowElement);

                        // The day-of-month, year and month filters are optional, so a null filter
                        // writes no element and the reader leaves that filter unset.
                        Integer domFilter = schedule.getDayOfMonthFilter();
                        if (domFilter != null) {
                            Element domElement = new Element(EL_SCHEDULE_DAY_OF_MONTH, namespace);
                            domElement.setText(Integer.toString(domFilter));
                            scheduleElement.addContent(domElement);
                        }

                        Integer yearFilter = schedule.getYearFilter();
                        if (yearFilter != null) {
                            Element yearElement = new Element(EL_SCHEDULE_YEAR, namespace);
                            yearElement.setText(Integer.toString(yearFilter));
                            scheduleElement.addContent(yearElement);
                        }

                        Integer monthFilter = schedule.getMonthFilter();
                        if (monthFilter != null) {
                            Element monthElement = new Element(EL_SCHEDULE_MONTH, namespace);
                            monthElement.setText(Integer.toString(monthFilter));
                            scheduleElement.addContent(monthElement);
                        }

                        Element scriptElement = new Element(EL_SCHEDULE_SCRIPT, namespace);
                        // The script element is always written, while the reader sets the script
                        // only when the element is present.
                        scriptElement.setText(schedule.getScript());
                        scheduleElement.addContent(scriptElement);

                        schedulesElement.addContent(scheduleElement);
                    }
                    entryElement.addContent(schedulesElement);
                }

                entriesElement.addContent(entryElement);
            }

            cueStackElement.addContent(entriesElement);
        }

        // Macros are written only when the stack reports having them, in the database text form
        // that fromDatabaseFormat reads back.
        if (cueStackData.hasEntryMacro()) {
            CueMacro entryMacro = cueStackData.getEntryMacro();

            Element entryMacroElement = new Element("entryMacro", namespace);
            entryMacroElement.setText(CueMacroSerialization.toDatabaseFormat(entryMacro));
            cueStackElement.addContent(entryMacroElement);
        }

        if (cueStackData.hasExitMacro()) {
            CueMacro exitMacro = cueStackData.getExitMacro();

            Element exitMacroElement = new Element("exitMacro", namespace);
            exitMacroElement.setText(CueMacroSerialization.toDatabaseFormat(exitMacro));
            cueStackElement.addContent(exitMacroElement);
        }

        Document document = new Document(cueStackElement);
        return document;
    }

    @Override
    public CueStackWithEntries deserializeFromDocument(Document document, Map<Integer, Integer> cueNumberToIdMap) {
        Element cueStackElement = document.getRootElement();

        CueStackData cueStackData = new CueStackDataImpl();

        // The number attribute is mandatory: a missing or non-numeric value makes Integer.valueOf
        // throw NumberFormatException.
        Integer number = Integer.valueOf(cueStackElement.getAttributeValue("number"));
        cueStackData.setNumber(number);

        Element nameElement = cueStackElement.getChild("name", namespace);
        cueStackData.setName(nameElement != null ? nameElement.getText() : "");

        CueTriggerTypeMap triggerTypeMap = CueTriggerTypeMap.getInstance();

        // Both maps are keyed by address. An entry repeating an earlier address replaces the
        // earlier entry and its schedule list through TreeMap.put.
        TreeMap<CueStackAddress, CueStackEntry> entries = new TreeMap<>();
        TreeMap<CueStackAddress, List<CueStackEntrySchedule>> schedules = new TreeMap<>();
        Element entriesElement = cueStackElement.getChild("entries", namespace);
        if (entriesElement != null) {
            List<Element> entryChildren = entriesElement.getChildren("entry", namespace);
            for (Element entryElement : entryChildren) {
                String addressString = entryElement.getAttributeValue("address");
                // Lookups read only direct children in the namespace, so the order of child
                // elements within an entry does not matter to this reader.
                CueStackAddress address = CueStackAddress.parseAddress(addressString);

                CueStackEntryData entryData = new CueStackEntryDataImpl();

                Element entryNameElement = entryElement.getChild("name", namespace);
                if (entryNameElement != null) {
                    entryData.setName(entryNameElement.getText());
                }

                Element cueElement = entryElement.getChild("cue", namespace);

                // The cue element is required and its text must be an integer number.
                Integer cueNumber = Integer.valueOf(cueElement.getText());
                Integer cueId = cueNumberToIdMap.get(cueNumber);
                if (cueId == null) {
                    throw new IxvitixApiXmlException("Failed to find id for cue with number [" + cueNumber + "]");
                }
                entryData.setCueId(cueId);

                String triggerTypeName = entryElement.getChildText("trigger", namespace);
                // A missing trigger element or a name CueTriggerTypeMap does not know both end
                // here as an unknown trigger type.
                CueTriggerType triggerType = triggerTypeMap.getType(triggerTypeName);
                if (triggerType == null) {
                    throw new IxvitixApiXmlException("Unknown trigger type");
                }
                entryData.setTriggerType(triggerType);

                if (triggerType == CueTriggerType.EVENT) {
                    String triggerEventTypeText = entryElement.getChildText("triggerEventType", namespace);
                    if (triggerEventTypeText == null) {
                        throw new IxvitixApiXmlException("Trigger is event but no trigger event type present!");
                    }

                    try {
                        // Non-numeric text becomes IxvitixApiXmlException.
                        CueTriggerEventType eventType = CueTriggerEventType.valueOf(Integer.parseInt(triggerEventTypeText));
                        entryData.setTriggerEventType(eventType);
                    } catch (NumberFormatException ex) {
                        log.error("Failed to parse " + triggerEventTypeText);
                        throw new IxvitixApiXmlException("Unknown trigger event type");
                    }

                    Element entryTriggerEventSourceElement = entryElement.getChild("triggerEventSource", namespace);
                    if (entryTriggerEventSourceElement != null) {
                        entryData.setTriggerEventSource(entryTriggerEventSourceElement.getText());
                    }

                    Element entryTriggerEventParametersElement = entryElement.getChild("triggerEventParameters",
                            namespace);
                    if (entryTriggerEventParametersElement != null) {
                        // The event type has to be set above before this call, because the
                        // parameter text is parsed according to that type.
                        entryData.setTriggerEventParameters(CueTriggerEventParametersParser.parse(
                                entryData.getTriggerEventType(), entryTriggerEventParametersElement.getText()));
                    }
                }

                // The trigger time has to be read before the schedules below, since each schedule
                // start is checked against it.
                Element triggerTimeElement = entryElement.getChild("triggerTime", namespace);
                if (triggerTimeElement != null) {
                    entryData.setTriggerTime(Long.parseLong(triggerTimeElement.getText()));
                }

                Element triggerIntervalElement = entryElement.getChild(EL_TRIGGER_INTERVAL, namespace);
                if (triggerIntervalElement != null) {
                    // The interval is accepted whatever the trigger type is.
                    entryData.setTriggerInterval(Long.parseLong(triggerIntervalElement.getText()));
                }

                Element schedulesElement = entryElement.getChild("schedules", namespace);
                if (schedulesElement != null) {
                    List<Element> scheduleElements = schedulesElement.getChildren("schedule", namespace);
                    // An empty schedules element still puts an empty list for this address.
                    List<CueStackEntrySchedule> scheduleList = new ArrayList<>(scheduleElements.size());
                    for (Element scheduleElement : scheduleElements) {
                        CueStackEntryScheduleImpl schedule = new CueStackEntryScheduleImpl();

                        String startText = scheduleElement.getChildText("start", namespace);
                        if (startText == null) {
                            throw new IxvitixApiXmlException("Mandatory schedule start is missing");
                        }

                        LocalDateTime parsedStart;
                        try {
                            // The current format is a local date time with no zone.
                            parsedStart = LocalDateTime.parse(startText);

                            // The time of day of the start must equal the trigger time.
                            long tcNanos = entryData.getTriggerTime();
                            // For example, a start whose time of day is 01:00:00 gives
                            // 3,600,000,000,000 nanoseconds. The trigger time must hold that same
                            // value, or loading stops. The IllegalStateException is not a
                            // DateTimeParseException, so it escapes the fallback below.
                            long startNanos = parsedStart.toLocalTime().toNanoOfDay();

                            if (tcNanos != startNanos) {
                                throw new IllegalStateException("Failed to load showfile. It contains mismatching start time (" + startNanos + ") and timecode (" + tcNanos + ")");
                            }
                        } catch (DateTimeParseException dtpe) {
                            // Fall back to a zoned date time, as found in older showfiles.
                            try {
                                ZonedDateTime parsedZdtStart = ZonedDateTime.parse(startText);
                                // The zone is dropped and the wall-clock date and time are kept.
                                parsedStart = parsedZdtStart.toLocalDateTime();

                                long tcNanos = entryData.getTriggerTime();
                                long startNanos = parsedStart.toLocalTime().toNanoOfDay();

                                // Unlike the current format, a mismatch in an older showfile is
                                // repaired rather than rejected.
                                if (tcNanos != startNanos) {
                                    log.warn("Old showfile contains mismatching start time (" + startNanos + ") and timecode (" + tcNanos + "). Using latter for both.");

                                    // Replace the time of day of the start with the trigger time
                                    parsedStart = LocalDateTime.of(parsedStart.toLocalDate(), LocalTime.ofNanoOfDay(tcNanos));
                                    // LocalTime.ofNanoOfDay above throws DateTimeException unless
                                    // the trigger time lies in 0 to 86,399,999,999,999. This check
                                    // confirms that the rebuilt start now carries the trigger
                                    // time.
                                    long startNanos2 = parsedStart.toLocalTime().toNanoOfDay();
                                    if (tcNanos != startNanos2) {
                                        throw new IllegalStateException("Implementation error. Failed to fix mismatching start time ("+startNanos2+") and timecode (" + tcNanos+")");
                                    }
                                }
                            } catch (DateTimeParseException innerDtpe) {
                                // Neither format matches; rethrow the original exception.
                                log.info("Start is neither valid local date time or zoned date time");
                                throw dtpe;
                            }
                        }
                        schedule.setStart(parsedStart);

                        String endText = scheduleElement.getChildText("end", namespace);
                        if (endText == null) {
                            throw new IxvitixApiXmlException("Mandatory schedule end is missing");
                        }

                        LocalDateTime parsedEnd;
                        try {
                            // The end gets the same two-format parsing as the start, but its time
                            // of day is not checked against the trigger time.
                            parsedEnd = LocalDateTime.parse(endText);
                        } catch (DateTimeParseException dtpe) {
                            // Fall back to a zoned date time, as found in older showfiles.
                            try {
                                ZonedDateTime parsedZdtEnd = ZonedDateTime.parse(endText);
                                parsedEnd = parsedZdtEnd.toLocalDateTime();
                            } catch (DateTimeParseException innerDtpe) {
                                // Neither format matches; rethrow the original exception.
                                log.info("End is neither valid local date time or zoned date time");
                                throw dtpe;
                            }
                        }

                        schedule.setEnd(parsedEnd);

                        String dowText = scheduleElement.getChildText("dayOfWeek", namespace);
                        if (dowText != null) {
                            // An absent dayOfWeek element leaves the schedule's default
                            // day-of-week filter in place.
                            schedule.setDayOfWeekFilter(CueStackEntryScheduleImpl.bitArrayToDayOfWeekSet(dowText));
                        }

                        String domText = scheduleElement.getChildText("dayOfMonth", namespace);
                        if (domText != null) {
                            // A non-numeric filter value throws NumberFormatException from
                            // parseInt, and the same holds for year and month.
                            schedule.setDayOfMonthFilter(Integer.parseInt(domText));
                        }

                        String yearText = scheduleElement.getChildText("year", namespace);
                        if (yearText != null) {
                            schedule.setYearFilter(Integer.parseInt(yearText));
                        }

                        String monthText = scheduleElement.getChildText("month", namespace);
                        if (monthText != null) {
                            schedule.setMonthFilter(Integer.parseInt(monthText));
                        }

                        String scriptText = scheduleElement.getChildText("script", namespace);
                        if (scriptText != null) {
                            schedule.setScript(scriptText);
                        }

                        scheduleList.add(schedule);
                    }

                    // Schedules are filed under the entry's address, the same key the writer uses
                    // to find them again.
                    schedules.put(address, scheduleList);
                }

                // Ids are set to 0 because the document carries only addresses, not entry ids.
                entries.put(address, new CueStackEntryImpl(0, new CueStackEntryKey(0, address),
                        entryData));

            }
        }

        String entryMacroText = cueStackElement.getChildText("entryMacro", namespace);
        {
            // The text is null when the element is absent, and it is passed on as is, so handling
            // that case rests with CueMacroSerialization. The exit macro below works the same way.
            CueMacro macro = CueMacroSerialization.fromDatabaseFormat(entryMacroText);
            cueStackData.setEntryMacro(macro);
        }

        String exitMacroText = cueStackElement.getChildText("exitMacro", namespace);
        {
            CueMacro macro = CueMacroSerialization.fromDatabaseFormat(exitMacroText);
            cueStackData.setExitMacro(macro);
        }

        // The stack id is 0, and the returned stack holds the entry map and the schedule map built
        // above.
        return new CueStackWithEntriesImpl(0, cueStackData, entries, schedules);
    }
}
