/*
 * Builds and writes audit log lines at INFO level. The four public entry points differ only in the
 * flow marker they pass to log. log pads for short logger names, adds the estimated server time
 * and the remote address, and wraps the argument pattern in the operation name. The SLF4J logger
 * then fills the "{}" placeholders from the varargs.
 */
package com.ixvitix.api.server.audit;

import com.ixvitix.api.server.time.ServerTimeFormatter;
import com.ixvitix.api.server.time.ServerTimeProvider;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * Static helpers only; the private constructor stops anyone creating an instance.
 */
public final class AuditLogUtils {
    /**
     * Logger names shorter than this are matched by leading spaces in the message; names of this
     * length or longer get no padding.
     */
    private static final int LOGNAME_LENGTH_ASSUMPTION = 10;
    
    /**
     * One formatter instance is shared by every call to log.
     */
    private static final ServerTimeFormatter formatter = ServerTimeFormatter.getInstance();
    
    private AuditLogUtils() {
        // Nothing to do   
    }
    
    /**
     * Markers: "-->" for logOutgoing, "<--" for logIncoming, "<->" for logIncomingOrOutgoing,
     * "..." for logOperation.
     */
    public static void logOutgoing(Logger auditLog, ServerTimeProvider serverTimeProvider, String remoteAddress, String operationName, String argumentPattern, Object... arguments) {
        log(auditLog, serverTimeProvider, remoteAddress, "-->", operationName, argumentPattern, arguments);
    }
    
    public static void logIncoming(Logger auditLog, ServerTimeProvider serverTimeProvider, String remoteAddress, String operationName, String argumentPattern, Object... arguments) {
        log(auditLog, serverTimeProvider, remoteAddress, "<--", operationName, argumentPattern, arguments);
   }
    
    public static void logIncomingOrOutgoing(Logger auditLog, ServerTimeProvider serverTimeProvider, String remoteAddress, String operationName, String argumentPattern, Object... arguments) {
        log(auditLog, serverTimeProvider, remoteAddress, "<->", operationName, argumentPattern, arguments);
   }
    
    public static void logOperation(Logger auditLog, ServerTimeProvider serverTimeProvider, String remoteAddress, String operationName, String argumentPattern, Object... arguments) {
        log(auditLog, serverTimeProvider, remoteAddress, "...", operationName, argumentPattern, arguments);
   }
    
    public static void log(Logger auditLog, ServerTimeProvider serverTimeProvider, String remoteAddress, String flowMarker, String operationName, String argumentPattern, Object... arguments) {
        String logName = auditLog.getName();
        // Example: "CLKMNGR" has 7 characters, giving 3 and a filler of three spaces; a
        // 12-character name gives -2 and an empty filler.
        int missingLogNameLength = LOGNAME_LENGTH_ASSUMPTION - logName.length();
        String missingLogNameLengthFiller;
        if (missingLogNameLength > 0) {
            missingLogNameLengthFiller = StringUtils.repeat(" ", missingLogNameLength);
        } else {
            missingLogNameLengthFiller = "";
        }
        
        // Example with operation "TIME", marker "-->" and pattern "{}": filler + time + two spaces
        // + address + " --> TIME({})". A null operation name drops the name and its parentheses. A
        // null time provider prints "?".
        String pattern = missingLogNameLengthFiller +
                         ((serverTimeProvider != null) ? (formatter.formatEstimatedServerTime(serverTimeProvider)) : "?") + "  " +
                         remoteAddress + " " +
                         flowMarker + " " +
                         ((operationName != null) ? (operationName + "(") : "") + 
                         argumentPattern +
                         ((operationName != null) ? (")") : "");
        // The whole assembled text is the SLF4J pattern, so any "{}" in the address or operation
        // name would also take arguments.
        auditLog.info(pattern, arguments);
    }

}
