package com.ixvitix.api.server.connection.impl;

import com.ixvitix.api.server.connection.ConnectionProcessStage;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.connection.ServerConnectionInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The process by which a server connection is established. Holds interceptors per connection process stage and lets them take part
 * in connect and disconnect.
 */
public class ServerConnectionProcess {

	private static final Logger log = LoggerFactory.getLogger(ServerConnectionProcess.class);

	/** The various stages during connect and disconnect */
	private final List<CopyOnWriteArrayList<ServerConnectionInterceptor>> stages;

	/**
	 * Creates the connect process with no interceptors.
	 */
	public ServerConnectionProcess() {

		// There is one list per ConnectionProcessStage constant, indexed by ordinal(). The outer
		// list is unmodifiable. The inner lists are copy-on-write, so adds and removes never
		// disturb a loop already iterating.
		List<CopyOnWriteArrayList<ServerConnectionInterceptor>> newStages = new ArrayList<>(ConnectionProcessStage.values().length);
		for (int i = 0; i < ConnectionProcessStage.values().length; i++) {
			newStages.add(new CopyOnWriteArrayList<ServerConnectionInterceptor>());
		}

		this.stages = Collections.unmodifiableList(newStages);
	}

	/**
	 * Adds a connect interceptor at the given stage. If the same interceptor instance has already been added at that stage, then it will be added again.
	 *
	 * @param interceptor the interceptor; not null
	 * @param stage the stage to add it at
	 */
	public void addInterceptor(ServerConnectionInterceptor interceptor, ConnectionProcessStage stage) {

		stages.get(stage.ordinal()).add(interceptor);
	}

	/**
	 * Removes a connect interceptor from the given stage. If the same interceptor instance has been added more than once at that stage, only its first
	 * occurrence is removed.
	 *
	 * @param interceptor the interceptor; not null
	 * @param stage the stage to remove it from
	 */
	public void removeInterceptor(ServerConnectionInterceptor interceptor, ConnectionProcessStage stage) {

		stages.get(stage.ordinal()).remove(interceptor);
	}

	/**
	 * Called during connect
	 *
	 * @param connection the connection
	 * @param stage the stage to process; not null
	 *
	 * @return true to continue, false to abort
	 */
	public boolean duringConnect(ServerConnection connection, ConnectionProcessStage stage) throws InterruptedException {

		// Iterates a snapshot. The first interceptor returning false stops the rest, and an
		// InterruptedException from any of them propagates.
		for (ServerConnectionInterceptor interceptor : stages.get(stage.ordinal())) {
			boolean goOn = interceptor.duringConnect(connection);
			if (!goOn) {
				log.debug("Connect attempt interrupted by interceptor [{}]", interceptor);
				return false;
			}
		}

		return true;
	}

	/**
	 * Processes the disconnect stage, calling the interceptors in reverse order.
	 *
	 * @param connection the connection
	 * @param stage the stage to process
	 */
	public void duringDisconnect(ServerConnection connection, ConnectionProcessStage stage) {

		final CopyOnWriteArrayList<ServerConnectionInterceptor> interceptors = stages.get(stage.ordinal());
		// Walks from the end, so the most recently added interceptor handles disconnect first, the
		// reverse of connect order.
		for (ListIterator<ServerConnectionInterceptor> listIterator = interceptors.listIterator(interceptors.size()); listIterator.hasPrevious();) {

			final ServerConnectionInterceptor interceptor = listIterator.previous();
			try {
				boolean remove = interceptor.duringDisconnect(connection);

				if (remove) {
					// Removing does not affect the snapshot being iterated. remove() drops the
					// first equal occurrence in the list.
					stages.get(stage.ordinal()).remove(interceptor);
				}
			} catch (Exception ex) {
				log.error("Interceptor [" + interceptor + " failed to process disconnect", ex);
			}
		}
	}
}
