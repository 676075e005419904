/*
 * Parses a system results server message into its success flag, id, stdout, stderr and exit code,
 * and reports whether the message belongs to this waiter. doTrap scans the text for key=value
 * pairs, stores each known key into a field, then compares the parsed id with the optional
 * required id. The getters expose the last parsed values. Fields are not reset between messages,
 * so a key absent from a message leaves the earlier or default value in place.
 */
package com.ixvitix.api.server.message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaitableSystemBgResult extends AbstractWaitableServerMessageTrap {
    private static final Logger log = LoggerFactory.getLogger(WaitableSystemBgResult.class);
    /**
     * A key is a run of word characters. The value is either the text between double quotes (at
     * least one character, no quotes inside) or a run of digits, so success="yes" gives group 2
     * yes and exit_code=3 gives 3.
     */
    private static final Pattern keyValuePattern = Pattern.compile("(\\w+)=\"*((?<=\")[^\"]+(?=\")|([\\d]+))\"*");
    private static final String SUCCESS_KEY = "success";
    private static final String ID_KEY = "id";
    private static final String STDOUT_KEY = "stdout";
    private static final String STDERR_KEY = "stderr";
    private static final String EXIT_CODE_KEY = "exit_code";
    private static final String YES = "yes";
    private static final String NO = "no";
    
    /**
     * Null means any system results message satisfies the trap, whatever its id.
     */
    private final Long requiredId;
    private long id;
    private boolean success;
    private String stdout;
    private String stderr;
    private int exitCode;

    public WaitableSystemBgResult() {
        this(null);
    }

    public WaitableSystemBgResult(Long id) {
        // The superclass gets a matcher built for the SYSTEM_RESULTS message type.
        super(new SimpleServerMessageMatcher(ServerMessageType.SYSTEM_RESULTS));
        this.requiredId = id;
        success  = false;
        stdout = "";
        stderr = "";
        exitCode = 0;
    }

    @Override
    protected boolean doTrap(ServerMessage message) {
        String messageText = message.getMessageText();
        Matcher matcher = keyValuePattern.matcher(messageText);

        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            switch (key) {
            case SUCCESS_KEY: success = parseSuccess(value); break;
            // Long.parseLong throws NumberFormatException on a value that overflows a long.
            case ID_KEY: id = Long.parseLong(value); break;
            case STDOUT_KEY: stdout = value; break;
            case STDERR_KEY: stderr = value; break;
            case EXIT_CODE_KEY: exitCode = Integer.parseInt(value); break;
            default:
                log.warn("Unknown key: " + key);
            }
        }

        if (requiredId == null) {
            return true;
        } else {
            // The boxed required id is unboxed and compared with the id parsed from this message,
            // so required 7 with id=7 gives true.
            return requiredId == id;
        }
    }

    /**
     * Only the exact strings yes and no are accepted; any other value aborts the scan with
     * IllegalStateException.
     */
    private boolean parseSuccess(String value) {
        if (YES.equals(value)) {
            return true;
        } else if (NO.equals(value)) {
            return false;
        } else {
            throw new IllegalStateException("Implementation bug! Unknown success value " + value);
        }
    }

    public boolean getSuccess() {
        return success;
    }

    public String getStdout() {
        return stdout;
    }

    public String getStderr() {
        return stderr;
    }
    
    public int getExitCode() {
        return exitCode;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("system_bg results");
        sb.append(", id: ").append(id);
        sb.append(", success: ").append(success);
        sb.append(", exitCode: ").append(exitCode);
        sb.append(", stdout: ").append(stdout);
        sb.append(", stderr: ").append(stderr);
        return sb.toString();
    }
}
