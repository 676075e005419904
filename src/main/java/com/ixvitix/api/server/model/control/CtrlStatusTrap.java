/*
 * Applies the CTRLSTATUS replies of the ctrl_status command to an existing control tree and tracks
 * which objects have reported. The constructor snapshots the target's child names. Each trapped
 * message is parsed into a reused CtrlStatusObjectMessage, and its parameter values are unescaped,
 * converted and forced onto the matching attributes before the object's name is crossed off. Parse
 * or apply failures are stored rather than thrown, and the getters read progress and the stored
 * error under one lock.
 */
package com.ixvitix.api.server.model.control;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlAttributeConstraint;
import com.ixvitix.api.model.control.ControlTreeBuilderException;
import com.ixvitix.api.model.control.converter.StringConverter;
import com.ixvitix.api.model.control.converter.StringConverterException;
import com.ixvitix.api.server.message.AbstractWaitableServerMessageTrap;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageType;
import com.ixvitix.api.server.message.SimpleServerMessageMatcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CtrlStatusTrap extends AbstractWaitableServerMessageTrap {
	private static final Logger log = LoggerFactory.getLogger(CtrlStatusTrap.class);
	private static final CtrlStatusParser parser = CtrlStatusParser.getInstance();
	private static final AttributeValueEscapeHandlerLookup escapeHandlerLookup = DefaultAttributeValueEscapeHandlerLookup.getInstance();
	
	private final Control target;
	/**
	 * Reused for every message: the parser is handed this instance each time, and applyMessage and
	 * the name bookkeeping below read their data from it.
	 */
	private final CtrlStatusObjectMessage ctrlStatusMessage = new CtrlStatusObjectMessage();
	
	/**
	 * Guards remainingObjectNames, receivedCount and error, which the getters may read while
	 * doTrap is still updating them.
	 */
	private final Object lock = new Object();
	/**
	 * Fixed, ordered copy of the child names taken at construction, used to tell a duplicate reply
	 * apart from one for an unknown object.
	 */
	private final Set<String> objectNames;
	/**
	 * Names still awaiting a reply; doTrap returns true once this becomes empty.
	 */
	private final Set<String> remainingObjectNames;
	private int receivedCount;
	private ControlTreeBuilderException error;
	
	public CtrlStatusTrap(Control target) {
		super(new SimpleServerMessageMatcher(ServerMessageType.CTRLSTATUS));
		this.target = target;
		{
			// Read once here, so the target must already hold its objects, as it does after the
			// ENUMOBJECTS step; children added later are neither expected nor known.
			Set<String> childNames = target.getChildNames();
			objectNames = Collections.unmodifiableSet(new LinkedHashSet<>(childNames));
			remainingObjectNames = new LinkedHashSet<>(childNames);
		}
	}
	
	@Override
	public boolean doTrap(ServerMessage message) {
		try {
			CtrlStatusObjectMessage result = parser.parseObjectMessage(message, ctrlStatusMessage);
			// A null result applies nothing and does not count the message, and the trap keeps
			// waiting.
			if (result == null) {
				return false;
			}
			applyMessage(ctrlStatusMessage);
			
		} catch (ControlTreeBuilderException ex) {
			log.error("Failed to apply message [" + message + "]", ex);
			// Only the latest failure is kept. Returning true ends the wait early so the caller
			// can read getError; the failing object's name stays in remainingObjectNames.
			synchronized (lock) {
				this.error = ex;
			}
			return true;
		}
		boolean empty;
		synchronized (lock) {
			String objectName = ctrlStatusMessage.getObjectName();
			// Duplicates and unknown names are only logged, yet they still raise receivedCount, so
			// the count can exceed the number of objects.
			boolean removed = remainingObjectNames.remove(objectName);
			if (!removed) {
				if (objectNames.contains(objectName)) {
					log.warn("Received a duplicate CTRLSTATUS message for object [{}] - this message will be ignored, full message [{}]", objectName, message.getMessageText());
				} else {
					log.warn("Received CTRLSTATUS message for unknown object [{}] not declared in previous ENUMOBJECTS message - this message will be ignored, full message [{}]", objectName, message.getMessageText());
				}
			}
			receivedCount++;
			empty = remainingObjectNames.isEmpty();
		}
		// True once every expected object has replied, e.g. after three distinct known names for a
		// target with three objects.
		return empty;
	}

	public int getReceivedCount() {
		synchronized (lock) {
			return receivedCount;
		}
	}
	
	public List<String> getObjectNames() {
		// No lock is needed here because objectNames is unmodifiable and assigned only once.
		return new ArrayList<>(objectNames);
	}
	
	public List<String> getRemainingObjectNames() {
		synchronized (lock) {
			return new ArrayList<>(remainingObjectNames);
		}
	}
	
	public ControlTreeBuilderException getError() {
		synchronized (lock) {
			return error;
		}
	}
	
	/**
	 * Walks object, control and parameter names down the tree and throws on the first name not
	 * found. Each parameter value is unescaped by the handler chosen from its constraint,
	 * converted to a Serializable array, checked against the constraint length and forced onto the
	 * attribute. A failure stops the walk and leaves the earlier parameters of the same message
	 * already applied.
	 */
	private void applyMessage(CtrlStatusObjectMessage ctrlStatusMessage) throws ControlTreeBuilderException {
		String objectName = ctrlStatusMessage.getObjectName();
		Control objectNode = target.getChild(objectName);
		if (objectNode == null) {
			throw new ControlTreeBuilderException("Unknown object with name [" + objectName + "] on line [" + ctrlStatusMessage.getObjectLine() + "]");
		}
		
		List<CtrlStatusMessage.Control> controls = ctrlStatusMessage.retrieveControls();
		for (CtrlStatusMessage.Control control : controls) {
			String controlName = control.getName();
			Control controlNode = objectNode.getChild(controlName);
			if (controlNode == null) {
				throw new ControlTreeBuilderException("Unknown control with name [" + controlName + "] in object [" + objectName + "] on line [" + control.getLine() + "]");
			}
			String fullControlPath = objectName + "." + controlName;
			
			List<CtrlStatusMessage.Parameter> parameters = control.retrieveParameters();
			for (CtrlStatusMessage.Parameter parameter : parameters) {
				String parameterName = parameter.getName();
				ControlAttribute attribute = controlNode.getAttribute(parameterName);
				if (attribute == null) {
					throw new ControlTreeBuilderException("Unknown parameter with name [" + parameterName + "] in control [" + fullControlPath + "] on line [" + control.getLine() + "]");
				}
				String fullParameterPath = fullControlPath + "." + parameterName;
				ControlAttributeConstraint<?> constraint = attribute.getConstraint();
				ValueEscapeHandler escapeHandler = escapeHandlerLookup.findEscapeHandler(constraint);
				String value = parameter.getValue();
				// String-typed values lose their surrounding quotes here, e.g. the text "on" with
				// its quotes becomes on; values of other types pass through unchanged.
				String unescapedValue = escapeHandler.unescape(value);
				Class<?> valueClass = attribute.getValueClass();
				StringConverter<?> converter = attribute.getConverter();
				Serializable[] values;
				try {
					values = converter.convertFromString(unescapedValue);
				} catch (StringConverterException ex) {
					throw new ControlTreeBuilderException("Failed to convert string value [" + unescapedValue + "] to type [" + valueClass.getName() + "] using converter [" + converter.getClass().getName() + "] for parameter [" + fullParameterPath + "] on line [" + control.getLine() + "]", ex);
				}
				// Rejects a count mismatch before anything is written, e.g. a converter yielding 2
				// values where the constraint length is 3.
				int expectedLength = constraint.getLength();
				if (values.length != expectedLength) {
					throw new ControlTreeBuilderException("Invalid parameter value length " + values.length + " of value [" + unescapedValue + "] (expected length " + expectedLength + ") for parameter [" + fullParameterPath + "] on line [" + control.getLine() + "]");
				}
				try {
					// An IllegalArgumentException from forceValues is rewrapped so the caller sees
					// the parameter path and line.
					attribute.forceValues(values, false, false);
				} catch (IllegalArgumentException ex) {
					throw new ControlTreeBuilderException("Rejected parameter value [" + unescapedValue + "] converted as " + Arrays.toString(values) + " for parameter [" + fullParameterPath + "] on line [" + control.getLine() + "]", ex);
				}
			}
		}
		
	}
}
