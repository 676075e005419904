/*
 * Queries a remote counter server for its list of counters and for the sample values of one
 * counter over a time range. Each public query builds a command, adds it to a
 * PerformanceCommandQueue and blocks until the command completes or the response timeout passes.
 * The command's doExecute sends the request packet, and its trap claims the first response packet
 * of the matching message type and stores the parsed result. The caller then reads that result
 * back from the command. When activity logging is on and the PERFMON logger is at INFO, each
 * request and its response are also written as an audit entry.
 */
package com.ixvitix.api.server.performance;

import com.ixvitix.api.server.InetAddressUtils;
import com.ixvitix.api.server.audit.AuditLogUtils;
import com.ixvitix.api.server.connection.PartialConnectionDeathHandler;
import com.ixvitix.api.server.data.DataChannel;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.client.performance.CounterValueResponse;
import com.ixvitix.api.server.data.client.performance.PerformanceMessageHeader;
import com.ixvitix.api.server.data.client.performance.PerformanceMessageType;
import com.ixvitix.api.server.data.client.performance.PerformanceServiceClient;
import com.ixvitix.api.server.data.command.AbstractDataCommand;
import com.ixvitix.api.server.data.command.AbstractDataPacketTrap;
import com.ixvitix.api.server.data.command.DataPacketTrap;
import com.ixvitix.api.server.data.command.DataPacketTrapResult;
import com.ixvitix.api.server.time.ServerTimeProvider;
import com.ixvitix.api.util.ObjectSource;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultPerformanceMonitor implements PerformanceMonitor {

	/**
	 * Audit logger used only when logActivity is set and INFO is enabled on it.
	 */
	private final static Logger auditLog = LoggerFactory.getLogger("PERFMON");
	
	/**
	 * One client instance is shared with the command queue, which uses it to parse packet headers,
	 * while the commands use it to build requests and parse responses.
	 */
	private final PerformanceServiceClient serviceClient = new PerformanceServiceClient();
	private final String serverId;
	private final String name;
	/**
	 * Padded form of serverId, written as the remote address in every audit entry.
	 */
	private final String remoteAddress;
	private final PerformanceCommandQueue commandQueue;
	private final ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource;
	/**
	 * Volatile so that a setter call from another thread is seen by the next query.
	 */
	private volatile boolean logActivity;
	/**
	 * Read each time a command and its trap are created, so a change affects only later queries.
	 */
	private volatile long serverResponseTimeoutMs = DEFAULT_SERVER_RESPONSE_TIMEOUT_MS;
	
	/**
	 * For serverId "A" the monitor is named "PerfMon[A]" and its queue "PerfMon[A]-queue"; the
	 * queue is only created here and is started by initialize.
	 */
	public DefaultPerformanceMonitor(final String serverId, final DataStream stream, final PartialConnectionDeathHandler deathHandler, final ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource) {
		this.serverId = serverId;
		this.name = "PerfMon[" + serverId + "]";
		this.remoteAddress = InetAddressUtils.createPaddedAddress(serverId);
		this.commandQueue = new PerformanceCommandQueue(name + "-queue", serviceClient, stream, deathHandler);
		this.serverTimeProviderSource = serverTimeProviderSource;
	}
	
	public void initialize() {
		commandQueue.initialize();
	}
	
	public void destroy(final boolean stable) {
		commandQueue.destroy(stable);
	}
	
	public String getServerId() {
		return serverId;
	}
	
	public String getName() {
		return name;
	}
	
	public long getServerResponseTimeoutMs() {
		return serverResponseTimeoutMs;
	}

	public void setServerResponseTimeoutMs(long serverResponseTimeoutMs) {
		this.serverResponseTimeoutMs = serverResponseTimeoutMs;
	}
	
	public boolean isLogActivity() {
		return logActivity;
	}

	public void setLogActivity(boolean logActivity) {
		this.logActivity = logActivity;
	}

	@Override
	public PerformanceCounterInfo[] getCounterInfos() throws InterruptedException {
		// The logging choice is made once per call, so a request and its response are either both
		// logged or both not logged.
		final boolean logActivity = isLogActivity() && auditLog.isInfoEnabled();
		if(logActivity) {
			return executeGetCounterInfosLogged();
		}
		else {
			return executeGetCounterInfos();
		}
	}
	
	private PerformanceCounterInfo[] executeGetCounterInfosLogged() throws InterruptedException {
		// The time provider is taken once so that the outgoing and incoming entries use the same
		// provider.
		final ServerTimeProvider serverTimeProvider = getServerTimeProvider();
		logOutgoing(serverTimeProvider, "ENUM_COUNTERS", "");
		final PerformanceCounterInfo[] counterInfos = executeGetCounterInfos();
		// The response text is built from the copied infos that executeGetCounterInfos returns.
		final String responseString = buildEnumCountersResponseString(counterInfos);
		logIncoming(serverTimeProvider, "", "{}", responseString);
		return counterInfos;
	}
	
	private PerformanceCounterInfo[] executeGetCounterInfos() throws InterruptedException {
		final EnumCountersCommand command = new EnumCountersCommand();
		try {
			commandQueue.addCommand(command);
			// Blocks for up to the current response timeout waiting for the trap to record a
			// result.
			command.waitUntilCompleteInterruptibly(getServerResponseTimeoutMs());
		}
		catch (InterruptedException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new PerformanceMonitorException("Failed to execute server command", ex);
		}
		// Returns a copy of the infos that the trap stored.
		return command.getCounterInfos();
	}

	@Override
	public PerformanceCounterSample[] getCounterSamples(final PerformanceCounterInfo counterInfo, final long from, final long to) throws InterruptedException {
		final boolean logActivity = isLogActivity() && auditLog.isInfoEnabled();
		if(logActivity) {
			return executeGetCounterSamplesLogged(counterInfo, from, to);
		}
		else {
			return executeGetCounterSamples(counterInfo, from, to);
		}
	}
	
	private PerformanceCounterSample[] executeGetCounterSamples(final PerformanceCounterInfo counterInfo, final long from, final long to) throws InterruptedException {
		final CounterValueResponse response = executeGetCounterSamplesCommand(counterInfo, from, to);
		return parseGetCounterSamplesResponse(counterInfo, response);
	}
	
	private PerformanceCounterSample[] executeGetCounterSamplesLogged(final PerformanceCounterInfo counterInfo, final long from, final long to) throws InterruptedException {
		
		final ServerTimeProvider serverTimeProvider = getServerTimeProvider();
		// An open upper bound of Long.MAX_VALUE is logged as "MAX" rather than as the raw number.
		logOutgoing(serverTimeProvider, "COUNTER_VALUE", "{}, {}..{}", counterInfo.getId(), from, (to == Long.MAX_VALUE ? "MAX" : to));
		
		final CounterValueResponse response = executeGetCounterSamplesCommand(counterInfo, from, to);
		final PerformanceCounterSample[] samples = parseGetCounterSamplesResponse(counterInfo, response);
		
		// The samples are parsed before logging, so a parse failure throws and no incoming entry
		// is written.
		final String sampleString = buildCounterValueResponseString(samples);
		final long responseTo = response.getTo();
		final Class<?> valueClass = counterInfo.getValueClass();
		// The entry logs the range that the response reports, which may differ from the range that
		// was requested.
		logIncoming(serverTimeProvider, "COUNTER_VALUE", "{} ({}), {}..{}:{}", response.getCounterId(), valueClass.getSimpleName(), response.getFrom(), (responseTo == Long.MAX_VALUE ? "MAX" : responseTo), sampleString);
		
		return samples;
	}
	
	/**
	 * Sends one counter-value request and waits for its response, then checks that the response
	 * belongs to the requested counter.
	 */
	private CounterValueResponse executeGetCounterSamplesCommand(final PerformanceCounterInfo counterInfo, final long from, final long to) throws InterruptedException {
		final long counterId = counterInfo.getId();
		final CounterValueCommand command = new CounterValueCommand(counterId, from, to);
		try {
			this.commandQueue.addCommand(command);
			command.waitUntilCompleteInterruptibly(getServerResponseTimeoutMs());
		}
		catch (InterruptedException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new PerformanceMonitorException("Failed to execute server command", ex);
		}
		
		final CounterValueResponse response = command.getResponse();
		final long responseCounterId = response.getCounterId();
		// Rejects a response for another counter, for example one asked for counter 5 that returns
		// counter 7, instead of returning samples that belong to a different counter.
		if(responseCounterId != counterId) {
			throw new PerformanceMonitorException("Server returned samples for counter: " + responseCounterId + " after being asked for counter: " + counterId);
		}
		
		return response;
	}
	
	/**
	 * Only Double.class counters get numeric samples; every other value class keeps the raw
	 * strings in generic samples.
	 */
	private PerformanceCounterSample[] parseGetCounterSamplesResponse(final PerformanceCounterInfo counterInfo, final CounterValueResponse response) {
		final Class<?> valueClass = counterInfo.getValueClass();
		final PerformanceCounterSample[] samples;
		if(Double.class == valueClass) {
			samples = createDoubleSamples(response);
		}
		else {
			samples = createStringSamples(response);
		}
		return samples;
	}
	
	/**
	 * The first sampleCount entries of the timestamp and sample arrays are paired by index.
	 */
	private PerformanceCounterSample[] createDoubleSamples(final CounterValueResponse response) {
		final int sampleCount = response.getSampleCount();
		final PerformanceCounterSample[] result = new PerformanceCounterSample[sampleCount];
		final long[] timestamps = response.getTimestamps();
		final String[] samples = response.getSamples();
		for(int i = 0; i < sampleCount; i++) {
			double value;
			try {
				// A sample such as "abc" at index 2 throws with the message "Failed to parse
				// double sample nr 2: abc", and no partial array is returned.
				value = Double.parseDouble(samples[i]);
			}
			catch (NumberFormatException ex) {
				throw new PerformanceMonitorException("Failed to parse double sample nr " + i + ": " + samples[i], ex);
			}
			result[i] = new DoublePerformanceCounterSample(timestamps[i], value);
		}
		return result;
	}
	
	private PerformanceCounterSample[] createStringSamples(final CounterValueResponse response) {
		final int sampleCount = response.getSampleCount();
		final PerformanceCounterSample[] result = new PerformanceCounterSample[sampleCount];
		final long[] timestamps = response.getTimestamps();
		final String[] samples = response.getSamples();
		for(int i = 0; i < sampleCount; i++) {
			result[i] = new GenericPerformanceCounterSample(timestamps[i], samples[i]);
		}
		return result;
	}
	
	/**
	 * Command that asks for the counter list and holds the list that its trap records.
	 */
	private class EnumCountersCommand extends AbstractDataCommand<PerformanceMessageHeader> {
		/**
		 * Guards counterInfos, which the trap writes in doTrap and the caller reads after waiting.
		 */
		private final Object lock = new Object();
		private PerformanceCounterInfo[] counterInfos;
		private final EnumCountersResponseTrap trap = new EnumCountersResponseTrap();
		
		@Override
		protected DataPacketTrap<PerformanceMessageHeader> createTrap() {
			return trap;
		}

		@Override
		protected void doExecute(final DataChannel channel) {
			channel.sendPacketNoWait(serviceClient.createEnumCountersRequestPacket());
		}
		
		protected PerformanceCounterInfo[] getCounterInfos() {
			synchronized (lock) {
				// Returns a copy so that callers cannot change the stored array.
				return Arrays.copyOf(this.counterInfos, this.counterInfos.length);
			}
		}
		
		private class EnumCountersResponseTrap extends AbstractDataPacketTrap<PerformanceMessageHeader> {
			
			protected EnumCountersResponseTrap() {
				// The timeout is read when the command is constructed, because the trap is created
				// in a field initializer.
				super(getServerResponseTimeoutMs());
			}
			
			@Override
			protected DataPacketTrapResult doTrap(final DataPacket packet, final PerformanceMessageHeader header) {
				// Packets of any other message type are left for other traps.
				if(header.getType() != PerformanceMessageType.ENUM_COUNTERS) {
					return DataPacketTrapResult.IGNORED;
				}
				final PerformanceCounterInfo[] infos = serviceClient.handleEnumCountersResponsePacket(header);
				synchronized (lock) {
					counterInfos = infos;
				}
				return DataPacketTrapResult.SATISFIED;
			}

			@Override
			public String toString() {
				return "ENUM_COUNTERS";
			}
			
		}
	}
	
	/**
	 * Command that asks for one counter's samples between from and to, holding the range to send
	 * and the response that its trap records.
	 */
	private class CounterValueCommand extends AbstractDataCommand<PerformanceMessageHeader> {
		private final long counterId;
		private final long from;
		private final long to;
		/**
		 * Volatile in place of a lock, because the response is a single reference written once by
		 * the trap and read by the caller.
		 */
		private volatile CounterValueResponse response;
		private final CounterValueResponseTrap trap = new CounterValueResponseTrap();
		
		protected CounterValueCommand(final long counterId, final long from, final long to) {
			this.counterId = counterId;
			this.from = from;
			this.to = to;
		}
		
		@Override
		protected DataPacketTrap<PerformanceMessageHeader> createTrap() {
			return trap;
		}

		@Override
		protected void doExecute(final DataChannel channel) {
			channel.sendPacketNoWait(serviceClient.createCounterValueRequestPacket(counterId, from, to));
		}

		public CounterValueResponse getResponse() {
			return response;
		}
		
		private class CounterValueResponseTrap extends AbstractDataPacketTrap<PerformanceMessageHeader> {
			
			protected CounterValueResponseTrap() {
				super(getServerResponseTimeoutMs());
			}
			
			@Override
			protected DataPacketTrapResult doTrap(final DataPacket packet, final PerformanceMessageHeader header) {
				if(header.getType() != PerformanceMessageType.COUNTER_VALUE) {
					return DataPacketTrapResult.IGNORED;
				}
				// The parsed response is stored before SATISFIED is returned.
				response = serviceClient.handleCounterValueResponsePacket(header);
				return DataPacketTrapResult.SATISFIED;
			}

			@Override
			public String toString() {
				return "COUNTER_VALUE";
			}
		}
		
	}
	
	private ServerTimeProvider getServerTimeProvider() {
		return this.serverTimeProviderSource.getObject();
	}
	
	private void logOutgoing(final ServerTimeProvider serverTimeProvider, final String operationName, final String argumentPattern, final Object... arguments) {
		AuditLogUtils.logOutgoing(auditLog, serverTimeProvider, remoteAddress, operationName, argumentPattern, arguments);
	}
	
	private void logIncoming(final ServerTimeProvider serverTimeProvider, final String operationName, final String argumentPattern, final Object... arguments) {
		AuditLogUtils.logIncoming(auditLog, serverTimeProvider, remoteAddress, operationName, argumentPattern, arguments);
	}
	
	/**
	 * Each info becomes one tab-indented line, for example "\t0: 7 [cpu] DOUBLE Double\n" after a
	 * leading newline; an empty array yields "".
	 */
	private String buildEnumCountersResponseString(final PerformanceCounterInfo[] counterInfos) {
		final StringBuilder builder = new StringBuilder();
		if(counterInfos.length > 0) {
			builder.append("\n");
			for(int i = 0; i < counterInfos.length; i++) {
				builder.append("\t");
				builder.append(i).append(": ");
				builder.append(counterInfos[i].getId()).append(' ');
				builder.append("[").append(counterInfos[i].getName()).append("] ");
				builder.append(counterInfos[i].getType().name()).append(' ');
				builder.append(counterInfos[i].getValueClass().getSimpleName());
				builder.append("\n");
			}
		}
		return builder.toString();
	}
	
	private String buildCounterValueResponseString(final PerformanceCounterSample[] samples) {
		final StringBuilder builder = new StringBuilder();
		if(samples.length > 0) {
			builder.append("\n");
			for(int i = 0; i < samples.length; i++) {
				builder.append("\t");
				builder.append(i).append(": ");
				builder.append("@").append(samples[i].getTimestamp()).append(' ');
				builder.append("[").append(samples[i].getValue()).append("]");
				builder.append("\n");
			}
		}
		return builder.toString();
	}
	
}
