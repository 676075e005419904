/*
 * Provides the single shared compatibility strategy. Problems about unofficial client or server
 * builds are tolerated, and every other problem type is fatal. Detection comes from the base
 * class; this class only sorts a non-empty problem set into a CONTINUE or ERROR decision and
 * passes the full set along either way.
 */
package com.ixvitix.api.server.connection.impl;

import com.ixvitix.api.server.ServerInfo;
import com.ixvitix.api.server.connection.ServerCompatibilityDecision;
import com.ixvitix.api.server.connection.StandardServerCompatibilityProblemType;
import com.ixvitix.api.server.version.ClientInfo;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DefaultServerCompatibilityCheckingStrategy
        extends AbstractServerCompatibilityCheckingStrategy {

    private static final Logger log = LoggerFactory.getLogger(DefaultServerCompatibilityCheckingStrategy.class);

    private DefaultServerCompatibilityCheckingStrategy() {
        // singleton
    }

    /**
     * These are the only problem types that still allow the connection to continue.
     */
    private static final EnumSet<StandardServerCompatibilityProblemType> ignoredProblems
            = EnumSet.of(StandardServerCompatibilityProblemType.UNOFFICIAL_CLIENT, StandardServerCompatibilityProblemType.UNOFFICIAL_SERVER);

    /**
     * complementOf marks every other enum constant as fatal, so any problem type not listed as
     * ignored stops the connection.
     */
    private static final EnumSet<StandardServerCompatibilityProblemType> fatalProblems
            = EnumSet.complementOf(ignoredProblems);

    private static final DefaultServerCompatibilityCheckingStrategy instance
            = new DefaultServerCompatibilityCheckingStrategy();

    public static DefaultServerCompatibilityCheckingStrategy getInstance() {
        return instance;
    }

    @Override
    protected ServerCompatibilityDecision decideForNotFullyCompatible(
            ClientInfo clientInfo, ServerInfo serverInfo,
            Set<StandardServerCompatibilityProblemType> problems) {

        assert !problems.isEmpty() : "This method should never be called on empty problems";

        // The caller's set is copied before retainAll so it stays unchanged for the decision
        // below. For example, {UNOFFICIAL_CLIENT, CLIENT_PROTOCOL_NOT_ACCEPTED} leaves
        // {CLIENT_PROTOCOL_NOT_ACCEPTED}, which leads to ERROR, while {UNOFFICIAL_SERVER} leaves
        // an empty set, which leads to CONTINUE.
        EnumSet<StandardServerCompatibilityProblemType> fatalProblemsReceived = EnumSet.copyOf(problems);
        fatalProblemsReceived.retainAll(fatalProblems);

        // The array exists only to produce readable log output.
        StandardServerCompatibilityProblemType[] problemArray = new StandardServerCompatibilityProblemType[problems.size()];
        problems.toArray(problemArray);

        if (fatalProblemsReceived.isEmpty()) {
            log.warn("Default compatibility decides to continue - with ignorable problems {}", Arrays.toString(problemArray));
            // Even when continuing, the decision carries every detected problem so callers can
            // still see the ignorable ones.
            return new ServerCompatibilityDecision(ServerCompatibilityDecision.DecisionAction.CONTINUE, problems);
        }

        log.warn("Default compatibility decides to return error - with problems {}", Arrays.toString(problemArray));
        return new ServerCompatibilityDecision(ServerCompatibilityDecision.DecisionAction.ERROR, problems);
    }

}
