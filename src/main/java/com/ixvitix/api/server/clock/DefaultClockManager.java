/*
 * Clock synchronization over a data stream. resynchronizeClock records the local nanoTime and
 * queues a TimeCommand that sends it in a time request. It waits for the command's trap to catch a
 * time response, then stores a new ClockSynchronizationState through the caller's accessor.
 * Estimates of server time are read from the accessor on each call, and the constructor requires
 * it to hold a state already. With activity logging on, the request and response are also written
 * to the audit log. initialize and destroy are passed on to the command queue.
 */
package com.ixvitix.api.server.clock;

import com.ixvitix.api.server.InetAddressUtils;
import com.ixvitix.api.server.audit.AuditLogUtils;
import com.ixvitix.api.server.connection.PartialConnectionDeathHandler;
import com.ixvitix.api.server.data.DataChannel;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.client.clock.ClockMessageHeader;
import com.ixvitix.api.server.data.client.clock.ClockMessageType;
import com.ixvitix.api.server.data.client.clock.ClockServiceClient;
import com.ixvitix.api.server.data.client.clock.ClockTimeRequest;
import com.ixvitix.api.server.data.client.clock.ClockTimeResponse;
import com.ixvitix.api.server.data.command.AbstractDataCommand;
import com.ixvitix.api.server.data.command.AbstractDataPacketTrap;
import com.ixvitix.api.server.data.command.DataPacketTrap;
import com.ixvitix.api.server.data.command.DataPacketTrapResult;
import com.ixvitix.api.server.time.ServerTimeProvider;
import com.ixvitix.api.util.ObjectAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultClockManager implements ClockManager {
    
    /**
     * "CLKMNGR" is 7 characters, so AuditLogUtils pads each line from this logger with 3 spaces.
     */
    private static final Logger auditLog = LoggerFactory.getLogger("CLKMNGR");
    
    /**
     * The same client builds requests in TimeCommand, decodes packets in the queue and parses
     * responses in the trap.
     */
    private final ClockServiceClient serviceClient = new ClockServiceClient();
    private final String serverId;
    private final String name;    
    private final String remoteAddress;
    private final ClockCommandQueue commandQueue;
    
    /**
     * The caller supplies the accessor, so each read goes through it rather than through a cached
     * copy, and states written here are visible to other holders.
     */
    private final ObjectAccessor<ClockSynchronizationState> clockSynchronizationStateAccessor;
    
    private volatile boolean logActivity;
    /**
     * Volatile so a value set from any thread is seen by later commands. A TimeCommand's trap
     * reads it once, when the command is built, so a change only affects commands created
     * afterwards.
     */
    private volatile long serverResponseTimeoutMs = DefaultClockManager.DEFAULT_SERVER_RESPONSE_TIMEOUT_MS;
    
    public DefaultClockManager(String serverId,
                               DataStream stream,
                               PartialConnectionDeathHandler connectionDeathHandler,
                               ObjectAccessor<ClockSynchronizationState> clockSynchronizationStateAccessor) {
        this.serverId = serverId;
        this.name = "ClockManager[" + serverId + "]";
        // Used as the remote-address column of this manager's audit lines.
        this.remoteAddress = InetAddressUtils.createPaddedAddress(serverId);
        this.commandQueue = new ClockCommandQueue(name + "-queue", serviceClient, stream, connectionDeathHandler);
        this.clockSynchronizationStateAccessor = clockSynchronizationStateAccessor;
        
        // Must have clock synchronization state at creation time
        ClockSynchronizationState initialClockSynchronizationState = clockSynchronizationStateAccessor.getObject();
        // getEstimatedServerTimeNs and the audit time column read this state without a null check,
        // so it must exist before the first resync.
        if (initialClockSynchronizationState == null) {
            throw new IllegalStateException("Initial time synchronization required by the time the CM is created");
        }
    }
    

    @Override
    public void initialize() {
        commandQueue.initialize();
    }


    @Override
    public void destroy(boolean stable) {
        commandQueue.destroy(stable);
    }
    
    public String getServerId() {
        return serverId;
    }
    
    public String getName() {
        return name;
    }
    

    /**
     * @return server response timeout in milliseconds. 
     */
    public long getServerResponseTimeoutMs() {
        return serverResponseTimeoutMs;
    }

    /**
     * @param serverResponseTimeoutMs server response timeout to set in milliseconds
     */
    public void setServerResponseTimeoutMs(long serverResponseTimeoutMs) {
        this.serverResponseTimeoutMs = serverResponseTimeoutMs;
    }

    /**
     * @return whether commands are logged at audit log
     */
    public boolean isLogActivity() {
        return logActivity;
    }

    /**
     * @param logActivity whether commands should be logged to audit log
     */
    public void setLogActivity(boolean logActivity) {
        this.logActivity = logActivity;
    }

    @Override
    public void resynchronizeClock() {
        // Taken before queuing, so time spent waiting in the queue and the round trip both end up
        // in the stored lag. This same value is also sent to the server.
        long clientTimestampNs = System.nanoTime();
        
        // Decided once, so a resync never logs only one of its two lines; it also skips building
        // log text when INFO is off.
        boolean logActivty = isLogActivity() && auditLog.isInfoEnabled();
        
        long serverTimestampNs;
        if (logActivty) {
            serverTimestampNs = executeTimeCommandLogged(clientTimestampNs);
        } else {
            serverTimestampNs = executeTimeCommand(clientTimestampNs);
        }
        
        // The whole state is replaced at once, so readers see either the old lag or the new one.
        ClockSynchronizationState newClockSynchronizationState = new ClockSynchronizationState(clientTimestampNs, serverTimestampNs);
        clockSynchronizationStateAccessor.setObject(newClockSynchronizationState);
    }
    
    private long executeTimeCommandLogged(long clientTimestampNs) {
        // Fetched before the command runs, so both log lines are stamped with the previous sync
        // state; the new one is stored only after this method returns.
        ServerTimeProvider serverTimeProvider = this.getServerTimeProvider();
        
        logOutgoing(serverTimeProvider, "TIME", "{}", clientTimestampNs);
        
        long serverTimestampNs = executeTimeCommand(clientTimestampNs);
        
        logIncoming(serverTimeProvider, "TIME", "{}, {}", clientTimestampNs, serverTimestampNs);
        
        return serverTimestampNs;
    }
    
    private long executeTimeCommand(long clientTimestampNs) {     
        // A new command and trap for each resync; the server timestamp comes back in the command
        // itself.
        TimeCommand command = new TimeCommand(clientTimestampNs);

        // Any exception from queuing or waiting is wrapped in ClockManagerException, so callers
        // see one unchecked type.
        try {
            commandQueue.addCommand(command);
            command.waitUntilComplete(getServerResponseTimeoutMs());
        } catch (Exception ex) {
            throw new ClockManagerException("Failed to execute server command", ex);
        }

        // Read after the wait; the trap stored the value before reporting itself satisfied.
        return command.getServerTimestampNs();
    }


    @Override
    public ServerTimeProvider getServerTimeProvider() {
        return clockSynchronizationStateAccessor.getObject();
    }

    @Override
    public long getEstimatedServerTimeNs() {
        ClockSynchronizationState clockSynchronizationState = clockSynchronizationStateAccessor.getObject();
        return clockSynchronizationState.getEstimatedServerTimeNs();
    }

    private class TimeCommand extends AbstractDataCommand<ClockMessageHeader> {
        
        private final long clientTimestampNs;
        /**
         * Volatile because the trap writes it, possibly on another thread, while the caller reads
         * it after waiting.
         */
        private volatile long serverTimestampNs;

        /**
         * Built together with the command, which is when the current response timeout is read.
         */
        private final TimeResponseTrap trap = new TimeResponseTrap();

        protected TimeCommand(long clientTimestampNs) {
            this.clientTimestampNs = clientTimestampNs;
        }
        
        @Override
        protected DataPacketTrap<ClockMessageHeader> createTrap() {
            return trap;
        }

        @Override
        protected void doExecute(DataChannel channel) {
            ClockTimeRequest request = new ClockTimeRequest(clientTimestampNs);
            
            // Sent without waiting; the response is picked up by the trap, not returned by this
            // call.
            channel.sendPacketNoWait(serviceClient.createClockTimeRequestPacket(request));
        }
        
        public long getServerTimestampNs() {
            return serverTimestampNs;
        }
        
        @Override
        public String toString() {
            return "TIME";
        }
        
        private class TimeResponseTrap extends AbstractDataPacketTrap<ClockMessageHeader> {
            
            protected TimeResponseTrap() {
                super(getServerResponseTimeoutMs());
            }
            
            @Override
            protected DataPacketTrapResult doTrap(DataPacket packet, ClockMessageHeader header) {
                // Clock messages of any other type are ignored, and the trap keeps waiting.
                if (header.getType() !=  ClockMessageType.CLOCK_TIME_RESP) return DataPacketTrapResult.IGNORED;
                
                ClockTimeResponse response = serviceClient.handleClockTimeResponsePacket(header);
                
                // Stored before returning SATISFIED, so the value is in place when the command
                // counts as complete.
                serverTimestampNs = response.getServerTimestampNs();

                return DataPacketTrapResult.SATISFIED;
            }
            
            @Override
            public String toString() {
                return TimeCommand.this.toString();
            }
        }  
        
    }
    
    /**
     * These wrappers add this manager's logger and padded remote address to each audit call.
     */
    private void logOutgoing(ServerTimeProvider serverTimeProvider, String operationName, String argumentPattern, Object... arguments) {
        AuditLogUtils.logOutgoing(auditLog, serverTimeProvider, remoteAddress, operationName, argumentPattern, arguments);
    }
    
    private void logIncoming(ServerTimeProvider serverTimeProvider, String operationName, String argumentPattern, Object... arguments) {
        AuditLogUtils.logIncoming(auditLog, serverTimeProvider, remoteAddress, operationName, argumentPattern, arguments);
    }    
    
}
