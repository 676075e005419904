/*
 * Command queue for the counter-server service that decodes each received packet's data into a
 * PerformanceMessageHeader through the shared client. The commands' traps take this header type.
 */
package com.ixvitix.api.server.performance;

import com.ixvitix.api.server.connection.PartialConnectionDeathHandler;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.ServiceType;
import com.ixvitix.api.server.data.client.performance.PerformanceMessageHeader;
import com.ixvitix.api.server.data.client.performance.PerformanceServiceClient;
import com.ixvitix.api.server.data.command.AbstractDataCommandQueue;

public class PerformanceCommandQueue extends AbstractDataCommandQueue<PerformanceMessageHeader> {

	private final PerformanceServiceClient client;
	
	public PerformanceCommandQueue(final String name, final PerformanceServiceClient client, final DataStream stream, final PartialConnectionDeathHandler deathHandler) {
		// The service type selects the counter server on the shared data stream.
		super(name, stream, ServiceType.COUNTERSERVER, deathHandler);
		this.client = client;
	}
	
	@Override
	protected PerformanceMessageHeader createCommonInfo(final DataPacket packet) {
		// Parsing goes through the same client that the commands later use to read the response
		// body.
		return client.initHandleResponsePacket(packet.getData());
	}
	
}
