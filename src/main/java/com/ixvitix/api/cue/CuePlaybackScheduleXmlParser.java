/*
 * Turns an XML string into CuePlaybackSchedule objects. parse reads the document through JdomUtils
 * and checks the root's format attribute. It then hands each schedule child of the schedules
 * element to parseSchedule, which reads the schedule_entry children before the schedule's own
 * attributes. The parser keeps no state between calls, so the single shared instance can serve any
 * caller. Every failure inside parse, whatever its type, leaves as a
 * CuePlaybackScheduleXmlParserError that carries the whole input text.
 */
package com.ixvitix.api.cue;

import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.jdom.JdomUtils;
import com.ixvitix.api.util.DateTimeUtils;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.DataConversionException;
import org.jdom2.Document;
import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless singleton that turns a ixvitix_state document in simple format into a list of
 * schedules.
 */
public class CuePlaybackScheduleXmlParser {

	private static final Logger log = LoggerFactory.getLogger(CuePlaybackScheduleXmlParser.class);

	private static final String EXPECTED_ROOT_ELEMENT = "ixvitix_state";
	private static final String FORMAT_ATTR = "format";
	private static final String FORMAT_ATTR_SIMPLE_VALUE = "simple";
	private static final String SCHEDULES_ELEMENT = "schedules";
	private static final String SCHEDULE_ELEMENT = "schedule";
	private static final String ENTRY_ELEMENT = "schedule_entry";
	private static final String CUE_STACK_NUMBER_ATTR = "cue_stack_number";
	private static final String CUE_STACK_ID_ATTR = "cue_stack_id";
	private static final String PLAYBACK_ATTR = "playback";
	private static final String START_DATETIME = "start_datetime";
	private static final String END_DATETIME = "end_datetime";
	private static final String NAME_ATTR = "name";
	private static final String CUE_NUMBER_ATTR = "cue_number";
	private static final String MAJOR_ATTR = "id_major";
	private static final String MINOR_ATTR = "id_minor";
	private static final String DATETIME_ATTR = "datetime";

	private CuePlaybackScheduleXmlParser() {
	}

	private static final CuePlaybackScheduleXmlParser instance = new CuePlaybackScheduleXmlParser();

	public static CuePlaybackScheduleXmlParser getInstance() {
		return instance;
	}

	public List<CuePlaybackSchedule> parse(String xmlString) throws CuePlaybackScheduleXmlParserError {
		List<CuePlaybackSchedule> schedules = new ArrayList<>();
		try {
			Document document = readDocument(xmlString);
			Element rootElement = document.getRootElement();
			// A wrong root name is only logged, and parsing goes on with whatever element is
			// there.
			if (!EXPECTED_ROOT_ELEMENT.equals(rootElement.getName())) {
				log.warn("Expected root element " + EXPECTED_ROOT_ELEMENT + " got " + rootElement.getName());
			}
			Attribute formatAttr = rootElement.getAttribute(FORMAT_ATTR);
			// A missing or non-simple format is rejected with IllegalArgumentException, which the
			// catch below turns into CuePlaybackScheduleXmlParserError.
			if (formatAttr == null) {
				throw new IllegalArgumentException("Implementation error! Can only parse simple format");
			}
			if (!FORMAT_ATTR_SIMPLE_VALUE.equals(formatAttr.getValue())) {
				throw new IllegalArgumentException("Implementation error! Unknown format " + formatAttr.getValue());
			}
			Element schedulesEl = rootElement.getChild(SCHEDULES_ELEMENT);
			if (schedulesEl == null) {
				throw new CuePlaybackScheduleXmlParserError("Failed to parse day schedule xml, expected " + SCHEDULES_ELEMENT + " element is missing");
			}
			for (Element scheduleEl : schedulesEl.getChildren(SCHEDULE_ELEMENT)) {
				CuePlaybackSchedule schedule = parseSchedule(scheduleEl);
				// A schedule with no schedule_entry children comes back null and is dropped, so
				// the result can be empty even when schedule elements exist.
				if (schedule != null) {
					schedules.add(schedule);
				}
			}
			return schedules;
		} catch (Exception ex) {
			throw new CuePlaybackScheduleXmlParserError("Failed to parse day schedule xml: " + xmlString, ex);
		}
	}

	/**
	 * Entries are read first: when there are none, the method returns null without reading the
	 * schedule's own attributes. A missing required attribute makes getAttribute return null, and
	 * the next call throws. A non-integer value makes getIntValue throw DataConversionException.
	 * When this method is called directly, those exceptions escape unwrapped.
	 */
	public CuePlaybackSchedule parseSchedule(Element scheduleEl) throws DataConversionException {
		List<CuePlaybackScheduleEntry> entries = new ArrayList<>();
		for (Element entryEl : scheduleEl.getChildren(ENTRY_ELEMENT)) {
			int cueNumber = entryEl.getAttribute(CUE_NUMBER_ATTR).getIntValue();
			String name = entryEl.getAttribute(NAME_ATTR).getValue();
			int major = entryEl.getAttribute(MAJOR_ATTR).getIntValue();
			int minor = entryEl.getAttribute(MINOR_ATTR).getIntValue();
			// getAttributeValue gives null for a missing datetime. Unlike the integer attributes
			// above, that does not fail here; the null goes on to DateTimeUtils.parseRfc3339.
			String datetimeString = entryEl.getAttributeValue(DATETIME_ATTR);
			ZonedDateTime datetime = DateTimeUtils.parseRfc3339(datetimeString);
			// Entries keep their document order.
			entries.add(new CuePlaybackScheduleEntry(cueNumber, name, major, minor, datetime));
		}
		if (entries.isEmpty()) {
			return null;
		}
		int cueStackNumber = scheduleEl.getAttribute(CUE_STACK_NUMBER_ATTR).getIntValue();
		int cueStackId = scheduleEl.getAttribute(CUE_STACK_ID_ATTR).getIntValue();
		// The playback name may be absent, in which case null is stored.
		String playbackObjectName = scheduleEl.getAttributeValue(PLAYBACK_ATTR);
		ZonedDateTime start = DateTimeUtils.parseRfc3339(scheduleEl.getAttributeValue(START_DATETIME));
		ZonedDateTime end = DateTimeUtils.parseRfc3339(scheduleEl.getAttributeValue(END_DATETIME));
		return new CuePlaybackSchedule(cueStackNumber, cueStackId, playbackObjectName, start, end, entries);
	}

	/**
	 * Logs JdomUtils failures, then rethrows them unchanged. The method declares no checked
	 * exception, so IxvitixApiXmlException is unchecked and reaches the catch in parse.
	 */
	private Document readDocument(String xmlString) {
		try {
			Document document = JdomUtils.readDocument(xmlString);
			return document;
		} catch (IxvitixApiXmlException ex) {
			log.error("Failed to parse schedule XML", ex);
			throw ex;
		}
	}

}
