/*
 * Supplies one shared compatibility strategy that never refuses a server: for a
 * not-fully-compatible server it logs a warning and returns a CONTINUE decision. The private
 * constructor and eagerly built static field mean callers can only use the instance from
 * getInstance.
 */
package com.ixvitix.api.server.connection.impl;

import com.ixvitix.api.server.ServerInfo;
import com.ixvitix.api.server.connection.ServerCompatibilityDecision;
import com.ixvitix.api.server.connection.StandardServerCompatibilityProblemType;
import com.ixvitix.api.server.version.ClientInfo;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of server compatibility checking strategy that ignores compatibility issues, only logging a warning.
 */
public final class IgnoringServerCompatibilityCheckingStrategy extends
		AbstractServerCompatibilityCheckingStrategy {

	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(IgnoringServerCompatibilityCheckingStrategy.class);

	/**
	 * Constructor
	 */
	private IgnoringServerCompatibilityCheckingStrategy() {
		// Empty
	}

	/** My instance */
	private final static IgnoringServerCompatibilityCheckingStrategy instance = new IgnoringServerCompatibilityCheckingStrategy();

	/**
	 * @return the instance
	 */
	public static IgnoringServerCompatibilityCheckingStrategy getInstance() {
		// Each call returns the same object, built once when the class is initialised.
		return IgnoringServerCompatibilityCheckingStrategy.instance;
	}

	@Override
	protected ServerCompatibilityDecision decideForNotFullyCompatible(
			ClientInfo clientInfo, ServerInfo serverInfo,
			Set<StandardServerCompatibilityProblemType> problems) {

		log.warn("Server is not fully compatible");
		// The problems set is passed on unchanged, so it stays readable from the decision even
		// though the warning does not list it.
		return new ServerCompatibilityDecision(ServerCompatibilityDecision.DecisionAction.CONTINUE,
				problems);
	}
}
