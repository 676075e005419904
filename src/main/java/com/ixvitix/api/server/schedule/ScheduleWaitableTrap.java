/*
 * Waits for a cue playback schedule message and, once one matches, keeps its XML text and decoded
 * status for the code that registered the trap. The status falls back to
 * ERROR_FAILED_TO_PARSE_STATUS when it is missing and to UNKNOWN when it is not recognized.
 */
package com.ixvitix.api.server.schedule;

import com.ixvitix.api.server.message.AbstractWaitableServerMessageTrap;
import com.ixvitix.api.server.message.KeyXmlMessage;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageType;
import com.ixvitix.api.server.message.SimpleServerMessageMatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleWaitableTrap extends AbstractWaitableServerMessageTrap {

	private static final Logger log = LoggerFactory.getLogger(ScheduleWaitableTrap.class); 
	
	private static final String XML_KEY = "xml";
	
	private static final String STATUS_KEY = "status";
	
	private static final String XML_ROOT = "ixvitix_state";
	
	private String xmlString;
	
	private ScheduleRequestStatus status;
	
	public ScheduleWaitableTrap() {
		super(new SimpleServerMessageMatcher(ServerMessageType.CUE_PLAYBACK_SCHEDULE));
	}

	/**
	 * Returns true once the message is read, even if its status is missing or unknown; it returns
	 * false only when reading the message throws IllegalArgumentException.
	 */
	@Override
	protected boolean doTrap(ServerMessage message) {
		
		try {
			final KeyXmlMessage kxml = new KeyXmlMessage(message, XML_ROOT, false);
			// The XML is stored before the status is decoded, so it is kept even when the status
			// is missing or unknown.
			this.xmlString = kxml.getXmlString();
			
			final String statusName = kxml.getStatus();
			
			if (statusName == null) {
				log.warn("Did not receive status");
				status = ScheduleRequestStatus.ERROR_FAILED_TO_PARSE_STATUS;
			} else {
				// This inner catch stops an unknown status from reaching the outer catch, which
				// would reject the whole message.
				try {
					status = ScheduleRequestStatus.bySerializedName(statusName);
				} catch (IllegalArgumentException ex) {
					log.warn("Unknown status: " + statusName);
					status = ScheduleRequestStatus.UNKNOWN;
				}
			}
			return true;
			
		} catch (IllegalArgumentException ex) {
			log.warn("Failed to parse server sent message", ex);
			return false;
		}
	
		
	}
	
	public String getXmlString() {
		return this.xmlString;
	}
	
	public ScheduleRequestStatus getStatus() {
		return status;
	}
	
}
