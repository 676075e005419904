/*
 * Decides whether a client may work with a server by gathering every compatibility problem into
 * one set and handing a non-empty set to a subclass for the final decision. decide first runs
 * detectCompatibilityProblems, which checks for official release versions, the server's verdict on
 * the data protocol and the protocol version minimums in both directions, then merges whatever the
 * detectMoreCompatibilityProblems hook adds. An empty set short-circuits to the shared no-problems
 * decision. Subclasses must supply decideForNotFullyCompatible and may widen detection by
 * overriding the hook.
 */
package com.ixvitix.api.server.connection.impl;

import com.ixvitix.api.server.ServerInfo;
import com.ixvitix.api.server.connection.ServerCompatibilityCheckingStrategy;
import com.ixvitix.api.server.connection.ServerCompatibilityDecision;
import com.ixvitix.api.server.connection.StandardServerCompatibilityProblemType;
import com.ixvitix.api.server.version.ClientInfo;
import com.ixvitix.api.version.VersionNumber;

import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractServerCompatibilityCheckingStrategy implements ServerCompatibilityCheckingStrategy {

    private static final Logger log = LoggerFactory.getLogger(AbstractServerCompatibilityCheckingStrategy.class);

    @Override
    public ServerCompatibilityDecision decide(ClientInfo clientInfo, ServerInfo serverInfo) {

        // Detection finishes before any decision is made, so the subclass sees every problem at
        // once rather than only the first one found.
        Set<StandardServerCompatibilityProblemType> problems = detectCompatibilityProblems(clientInfo, serverInfo);

        // No check fired, so the shared constant is returned and the subclass is skipped; as a
        // result decideForNotFullyCompatible is only reached from here with a non-empty set.
        if (problems.isEmpty()) {
            log.info("Server is fully compatible");
            return ServerCompatibilityDecision.NO_PROBLEMS_DECISION;
        }

        log.info("Server is not fully compatible, forwarding to problem handling");
        return decideForNotFullyCompatible(clientInfo, serverInfo, problems);
    }

    /**
     * Collect all compatibility problems.
     *
     * @param clientInfo the client
     * @param serverInfo the server
     * @return the detected problems, empty if fully compatible
     */
    protected Set<StandardServerCompatibilityProblemType> detectCompatibilityProblems(ClientInfo clientInfo, ServerInfo serverInfo) {

        // An EnumSet keeps each problem type at most once and iterates in enum declaration order,
        // so a type added twice still appears once.
        Set<StandardServerCompatibilityProblemType> problems = EnumSet.noneOf(StandardServerCompatibilityProblemType.class);
        // CLIENT OFFICIAL
        VersionNumber clientReleaseVersion = clientInfo.getClientReleaseVersion();

        // A missing release version is the only sign of an unofficial client here; the
        // implementation version is logged so the build can still be identified.
        if (clientReleaseVersion == null) {
            log.info("Client is unofficial (implementation [{}])", clientInfo.getClientImplementationVersion());
            problems.add(StandardServerCompatibilityProblemType.UNOFFICIAL_CLIENT);
        }

        VersionNumber serverReleaseVersion = serverInfo.getServerReleaseVersion();

        if (serverReleaseVersion == null) {
            log.info("Server is unofficial (implementation [{}])", serverInfo.getServerImplementationVersion());
            problems.add(StandardServerCompatibilityProblemType.UNOFFICIAL_SERVER);
        }

        // The data protocol check is not computed on the client side; it relies on the acceptance
        // flag the server reported.
        if (!serverInfo.isClientDataProtocolVersionAccepted()) {
            log.info("Client data protocol version was not accepted (client [{}], server [{}], min accepted [{}])",
                    clientInfo.getClientDataProtocolVersion(),
                    serverInfo.getServerDataProtocolVersion(), serverInfo.getServerMinAcceptedDataProtocolVersion());
            problems.add(StandardServerCompatibilityProblemType.CLIENT_DATA_PROTOCOL_NOT_ACCEPTED);
        }

        VersionNumber clientProtocolVersion = clientInfo.getClientProtocolVersion();
        VersionNumber serverMinAcceptedProtocolVersion = serverInfo.getServerMinAcceptedProtocolVersion();
        VersionNumber serverProtocolVersion = serverInfo.getServerProtocolVersion();
        VersionNumber clientMinAcceptedProtocolVersion = clientInfo.getClientMinAcceptedProtocolVersion();

        // Protocol compatibility is checked both ways: the client version must meet the server's
        // minimum, and the server version must meet the client's minimum. For example, client 3
        // against server minimum 4 adds CLIENT_PROTOCOL_NOT_ACCEPTED, while server 5 against
        // client minimum 2 adds nothing.
        if (!clientProtocolVersion.isAtLeast(serverMinAcceptedProtocolVersion)) {
            log.info("Client protocol version was not accepted (client [{}], server [{}], min accepted [{}])",
                    clientProtocolVersion, serverProtocolVersion, serverMinAcceptedProtocolVersion);
            problems.add(StandardServerCompatibilityProblemType.CLIENT_PROTOCOL_NOT_ACCEPTED);
        }

        if (!serverProtocolVersion.isAtLeast(clientMinAcceptedProtocolVersion)) {
            log.info("Server protocol version was not accepted (client [{}], server [{}], min accepted [{}])",
                    clientProtocolVersion, serverProtocolVersion, clientMinAcceptedProtocolVersion);
            problems.add(StandardServerCompatibilityProblemType.SERVER_PROTOCOL_NOT_ACCEPTED);
        }

        // Subclass findings are merged last; any type that is already present collapses into the
        // existing entry.
        problems.addAll(detectMoreCompatibilityProblems(clientInfo, serverInfo));

        return problems;
    }

    /**
     * By default, don't deliver any further detections.
     *
     * @param clientInfo the client
     * @param serverInfo the server
     * @return additional detected problems
     */
    protected Set<StandardServerCompatibilityProblemType> detectMoreCompatibilityProblems(ClientInfo clientInfo, ServerInfo serverInfo) {
        // A new empty set is returned on each call, so callers may add to it without affecting
        // later calls.
        return EnumSet.noneOf(StandardServerCompatibilityProblemType.class);
    }

    /**
     * Receives the non-empty problem set from decide and must turn it into a decision, for example
     * to continue or to fail.
     */
    protected abstract ServerCompatibilityDecision decideForNotFullyCompatible(ClientInfo clientInfo, ServerInfo serverInfo,
            Set<StandardServerCompatibilityProblemType> problems);

}
