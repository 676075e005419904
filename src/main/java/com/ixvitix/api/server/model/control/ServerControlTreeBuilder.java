/*
 * Builds a control tree over a server connection in three rounds, each a command followed by a
 * wait for its replies. enum_objects adds one child per object, ctrl_info is then handled by
 * CtrlInfoTrap, and ctrl_status applies current values through CtrlStatusTrap. Every trap is
 * registered before its command is sent, so replies arriving early are caught, and it is removed
 * in a finally block. Timeouts for the three waits can be changed through setters, and an optional
 * id index, cleared at the start of each build, maps numeric object ids to child paths.
 */
package com.ixvitix.api.server.model.control;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlTreeBuilder;
import com.ixvitix.api.model.control.ControlTreeBuilderException;
import com.ixvitix.api.model.control.path.SimpleControlPathIndex;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageTrapTimeoutException;
import com.ixvitix.api.server.message.ServerMessageType;
import com.ixvitix.api.server.message.SimpleServerMessageMatcher;
import com.ixvitix.api.server.message.SingleServerMessageTrap;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerControlTreeBuilder implements ControlTreeBuilder {
	private static final Logger log = LoggerFactory.getLogger(ServerControlTreeBuilder.class);
	private static final long DEFAULT_ENUM_OBJECTS_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(3);
	private static final long DEFAULT_CTRL_INFO_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(20);
	private static final long DEFAULT_CTRL_STATUS_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10);
	private static final Pattern endlinePattern = Pattern.compile(
		"" +
		"(.*?)" + // ignore everything non-special, lazy
		"\\\\n" + // literal backslash-n sequence ending a line
		"");
	/**
	 * Group 1 is the numeric id, group 2 a name without colons, and group 3 the rest, which may
	 * hold colons, e.g. 12:Gain:Level: dB gives id 12, name Gain and description Level: dB.
	 */
	private static final Pattern objectPattern = Pattern.compile(
		"" +
		"^(" + // start-of-line
		"[0-9]+" + // some leading numbers (object id)
		"):([^:]+):" + // then object name
		"(" + // from here until end-of-line
		".*" + // rest of message - object description
		")$");
	private final ServerConnection connection;
	private long enumObjectsTimeoutMs = DEFAULT_ENUM_OBJECTS_TIMEOUT_MS;
	private long ctrlInfoTimeoutMs = DEFAULT_CTRL_INFO_TIMEOUT_MS;
	private long ctrlStatusTimeoutMs = DEFAULT_CTRL_STATUS_TIMEOUT_MS;
	/**
	 * Optional; null turns off id tracking.
	 */
	private SimpleControlPathIndex<Integer> idIndex;
	
	public ServerControlTreeBuilder(ServerConnection connection) {
		this.connection = connection;
	}

	public SimpleControlPathIndex<Integer> getIdIndex() {
		return idIndex;
	}
	
	public void setIdIndex(SimpleControlPathIndex<Integer> idIndex) {
		this.idIndex = idIndex;
	}
	
	public long getEnumObjectsTimeoutMs() {
		return enumObjectsTimeoutMs;
	}
	
	public void setEnumObjectsTimeoutMs(long enumObjectsTimeoutMs) {
		this.enumObjectsTimeoutMs = enumObjectsTimeoutMs;
	}
	
	public long getCtrlInfoTimeoutMs() {
		return ctrlInfoTimeoutMs;
	}
	
	public void setCtrlInfoTimeoutMs(long ctrlInfoTimeoutMs) {
		this.ctrlInfoTimeoutMs = ctrlInfoTimeoutMs;
	}
	
	public long getCtrlStatusTimeoutMs() {
		return ctrlStatusTimeoutMs;
	}

	public void setCtrlStatusTimeoutMs(long ctrlStatusTimeoutMs) {
		this.ctrlStatusTimeoutMs = ctrlStatusTimeoutMs;
	}
	
	@Override
	public void buildControlTree(Control target) throws InterruptedException, ControlTreeBuilderException {
		StopWatch sw = new StopWatch();
		sw.start();
		if (idIndex != null) {
			idIndex.clear();
		}
		// NUMOBJS is caught only if it arrives before the ENUMOBJECTS wait ends, since only the
		// ENUMOBJECTS trap is waited on.
		SingleServerMessageTrap numObjTrap = new SingleServerMessageTrap(new SimpleServerMessageMatcher(ServerMessageType.NUMOBJS));
		SingleServerMessageTrap enumObjectsTrap = new SingleServerMessageTrap(new SimpleServerMessageMatcher(ServerMessageType.ENUMOBJECTS));
		ServerMessage enumObjectsResponse;
		ServerMessage numResponse;
		// -1 marks that no NUMOBJS count was received, which turns off the count check below.
		int declaredObjectCount = -1;
		try {
			connection.addMessageTrap(numObjTrap);
			connection.addMessageTrap(enumObjectsTrap);
			log.debug("Sending enum_objects command, elapsed {} ms", sw.getTime());
			connection.sendCommand("enum_objects");
			enumObjectsTrap.waitMessageInterruptibly(getEnumObjectsTimeoutMs());
			
		} finally {
			connection.removeMessageTrap(numObjTrap);
			connection.removeMessageTrap(enumObjectsTrap);
		}
		log.debug("Received ENUMOBJECTS message, elapsed {} ms", sw.getTime());
		enumObjectsResponse = enumObjectsTrap.getTrapped();
		numResponse = numObjTrap.getTrapped();
		if (numResponse != null) {
			// The whole message text must be a decimal int, otherwise parseInt throws
			// NumberFormatException.
			declaredObjectCount = Integer.parseInt(numResponse.getMessageText());
			log.debug("NUMOBJS response was received, declared object count is {}", declaredObjectCount);
		} else {
			log.warn("NUMOBJS response was not received, will rely on enumerated count");
		}
		
		String enumObjectsMessageText = enumObjectsResponse.getMessageText();
		Matcher lineMatcher = endlinePattern.matcher(enumObjectsMessageText);
		int objectCount = 0;
		int consumedPartEnd = 0; // position in messageText up to which the lineMatcher has consumed
		// Every line must end with the separator and match objectPattern; the first bad line
		// aborts the build and leaves the objects already added in the target.
		while (lineMatcher.find()) {
			consumedPartEnd = lineMatcher.end();
			String line = lineMatcher.group(1);
			Matcher objectMatcher = objectPattern.matcher(line);
			if (!objectMatcher.matches()) {
				throw new ControlTreeBuilderException("Invalid object " + line);
			}
			Control child = target.addChild(objectMatcher.group(2));
			child.setDescription(objectMatcher.group(3));
			objectCount++;
			if (idIndex != null) {
				Integer id;
				try {
					// Group 1 is all digits, so this fails only on overflow, e.g. 2147483648.
					id = Integer.valueOf(objectMatcher.group(1));
				} catch (NumberFormatException ex) {
					throw new ControlTreeBuilderException("Failed to parse object numeric id from [" + line + "]", ex);
				}
				idIndex.put(id, child.getPath());
			}
		}
		// Text after the last separator is an unterminated final line, e.g. 1:A:x\n2:B leaves 2:B.
		// An empty reply leaves nothing here and yields zero objects.
		String leftover = enumObjectsMessageText.substring(consumedPartEnd);
		if (!leftover.isEmpty()) {
			throw new ControlTreeBuilderException("Invalid truncated content [" + leftover + "] in ENUMOBJECTS response");
		}
		// A mismatch is only logged, and the enumerated objects are kept.
		if (declaredObjectCount >= 0 && objectCount != declaredObjectCount) {
			log.warn("Object count discrepancy, NUMOBJS declared {} objects, ENUMOBJECTS contained {} objects", declaredObjectCount, objectCount);
		}
		log.debug("Parsed ENUMOBJECTS message, elapsed {} ms", sw.getTime());
		
		// ctrl_info
		int expectedObjectCount = target.getChildCount();
		// expectedObjectCount is the target's full child count and is used only in these log
		// messages.
		log.debug("Proceeding to call ctrl_info, will expect {} responses", expectedObjectCount);
		CtrlInfoTrap infoTrap = new CtrlInfoTrap(target);
		connection.addMessageTrap(infoTrap);
		try {
			log.debug("Sending ctrl_info command, elapsed {} ms", sw.getTime());
			connection.sendCommand("ctrl_info");
			infoTrap.waitUntilSatisfiedInterruptibly(getCtrlInfoTimeoutMs());
		} catch (ServerMessageTrapTimeoutException ex) {
			log.warn("" +
				"Timed out waiting for CTRLINFO messages (exception will be rethrown); " +
				"before timeout received " + infoTrap.getReceivedCount() + " messages (not necessarily for unique objects!); " + 
				"messages still not received for objects named [" + StringUtils.join(infoTrap.getRemainingObjectNames(), ", ") + "]", ex);
			throw ex;
		} finally {
			connection.removeMessageTrap(infoTrap);
		}
		// The trap records parse failures instead of throwing them while handling messages, so
		// they surface here, after the wait and the trap removal.
		ControlTreeBuilderException ctrlInfoError = infoTrap.getError();
		if (ctrlInfoError != null) {
			log.error("Parsing of CTRLINFO messages failed", ctrlInfoError);
			throw ctrlInfoError;
		}
		log.debug("Received CTRLINFO messages, elapsed {} ms", sw.getTime());
		
		// ctrl_status
		log.debug("Proceeding to call ctrl_status, will expect {} responses", expectedObjectCount);
		// Runs only after ctrl_info succeeded, because CtrlStatusTrap needs every control and
		// attribute named in a reply to exist under its object already, or it records an
		// unknown-name error. It also takes the object names from the target at this point.
		CtrlStatusTrap statusTrap = new CtrlStatusTrap(target);
		connection.addMessageTrap(statusTrap);
		try {
			log.debug("Sending ctrl_status command, elapsed {} ms", sw.getTime());
			connection.sendCommand("ctrl_status");
			statusTrap.waitUntilSatisfiedInterruptibly(getCtrlStatusTimeoutMs());
		} catch (ServerMessageTrapTimeoutException ex) {
			log.warn("" +
				"Timed out waiting for CTRLSTATUS messages (exception will be rethrown); " +
				"before timeout received " + statusTrap.getReceivedCount() + " messages (not necessarily for unique objects!); " + 
				"messages still not received for objects named [" + StringUtils.join(statusTrap.getRemainingObjectNames(), ", ") + "]", ex);
			throw ex;
		} finally {
			connection.removeMessageTrap(statusTrap);
		}
		// Only the last recorded CTRLSTATUS error is thrown, and values applied from other
		// messages remain in the tree.
		ControlTreeBuilderException ctrlStatusError = statusTrap.getError();
		if (ctrlStatusError != null) {
			log.error("Parsing of CTRLSTATUS messages failed", ctrlStatusError);
			throw ctrlStatusError;
		}
		log.debug("Received CTRLSTATUS messages, elapsed {} ms", sw.getTime());
		
		sw.stop();
		log.info("Built model in {} ms", sw.getTime());
	}
	
}
