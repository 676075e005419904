/*
 * Turns one connected non-blocking socket channel and its selector into a stream of logical data
 * channels keyed by id. A daemon handler thread reads incoming packets. Each packet is checked
 * against its channel's service type and then routed to that channel's handler. Outgoing packets
 * go through an enqueuer into a bounded write queue that the handler is also given, and each
 * successful enqueue wakes the selector. The primer must already be connected, initialize starts
 * the thread once, and destroy stops the enqueuer and the handler, joins the thread, drops unsent
 * packets and closes the socket. Failures from either side go through die to the death handler.
 */
package com.ixvitix.api.server.data.impl;

import com.ixvitix.api.server.common.AbstractEnqueuer;
import com.ixvitix.api.server.common.CommunicationLogger;
import com.ixvitix.api.server.connection.IncompatibleDataProtocolVersionException;
import com.ixvitix.api.server.connection.OnFailureAction;
import com.ixvitix.api.server.connection.OnFailureResponse;
import com.ixvitix.api.server.connection.PartialConnectionDeathHandler;
import com.ixvitix.api.server.connection.impl.ConnectionUncaughtExceptionHandler;
import com.ixvitix.api.server.data.DataChannel;
import com.ixvitix.api.server.data.DataChannelHandler;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.ServiceType;
import com.ixvitix.api.util.ApiUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the data connection from the client side application to the processing
 * server.
 */
public class DefaultDataStream implements DataStream {

    private static final Logger log = LoggerFactory.getLogger(DefaultDataStream.class);

    /**
     * This is the capacity of the queue that is reserved for packets to be sent through the data
     * stream.
     */
    private static final int WRITE_QUEUE_CAPACITY = 4096;

    /**
     * This is a convenience class to package a channel and its handler into a single entity.
     */
    private static final class HandledChannel {
        private final DataChannel channel;
        private final DataChannelHandler handler;

        private HandledChannel(DataChannel channel, DataChannelHandler handler) {
            this.channel = channel;
            // A null handler is replaced by the shared ignoring handler, so handlePacket can call
            // the handler without a null check.
            this.handler = handler != null ? handler : ignoringHandler;
        }
    }

    /**
     * Both handlers are static and so are shared by every stream; the ignoring handler holds no
     * instance state.
     */
    private static final IgnoringChannelHandler ignoringHandler = new IgnoringChannelHandler();
    private static final IdentifyChannelHandler identifyChannelHandler = new IdentifyChannelHandler();

    /**
     * Receives every failure reported through die; the constructor rejects null.
     */
    private final PartialConnectionDeathHandler deathHandler;

    /**
     * The identify channel is the initial communication channel of the data stream. It is always
     * used for identifying the compatibility between client and server.
     */
    private final DataChannel identifyChannel = new DataChannelImpl(this, 0L,
            ServiceType.IDENTIFY);

    /**
     * Starts at 0 and is incremented before use, so created channels get ids 1, 2, 3 and id 0
     * stays with the identify channel.
     */
    private final AtomicLong channelIdSequence;

    /**
     * Synchronized because channels are added and removed by callers while the handler thread
     * looks them up for each incoming packet.
     */
    private final Map<Long, HandledChannel> channelMap;

    private final InetSocketAddress clientSocketAddress;
    private final String clientId;

    private final SocketChannel channel;
    private final Selector selector;
    private final AbstractDataStreamHandler handler;
    private final Thread handlerThread;
    private final AbstractEnqueuer<DataPacket> enqueuer;
    /**
     * Holds at most 4096 packets; the enqueuer fills it and the handler drains it.
     */
    private final BlockingQueue<DataPacket> writeQueue;

    /**
     * Guards initialize so the handler thread is started at most once.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * If true, some track will probably return an error (this variable doesn't allow specifying
     * which one).
     */
    private volatile boolean expectsErrors;
    
    /**
     * When set, an IOException from the handler is reported as an incompatible protocol version
     * instead.
     */
    private volatile boolean serverInfoBlockFlag;

    public DefaultDataStream(DefaultDataStreamPrimer primer,
            final PartialConnectionDeathHandler deathHandler,
            final CommunicationLogger<DataPacket, DataPacket> communicationLogger) {
        if (deathHandler == null) {
            throw new IllegalArgumentException("Null death handler");
        }
        this.deathHandler = deathHandler; 
        
        SocketAddress socketAddress = primer.getSocketAddress();
        
        // Catches anything that escapes the handler thread's run and passes it on to the death
        // handler.
        final Thread.UncaughtExceptionHandler threadDeathHandler =
                new ConnectionUncaughtExceptionHandler(this, deathHandler);

        this.channelIdSequence = new AtomicLong(0);

        this.channelMap = Collections.synchronizedMap(new HashMap<Long, HandledChannel>());
        // The identify channel is registered under id 0 before the handler thread can receive
        // anything.
        HandledChannel identifyHandledChannel =
                new HandledChannel(identifyChannel, identifyChannelHandler);
        channelMap.put(identifyChannel.getChannelId(), identifyHandledChannel);

        this.writeQueue = new ArrayBlockingQueue<DataPacket>(WRITE_QUEUE_CAPACITY);
        this.channel = primer.getChannel();

        // The local end of the socket identifies this client; the cast assumes an internet socket
        // address.
        this.clientSocketAddress = (InetSocketAddress) channel.socket().getLocalSocketAddress();

        String id = clientSocketAddress.toString();
        if (id.startsWith("/")) {
            id = id.substring(1);
        }
        this.clientId = id;

        log.info("Data stream client id is [{}]", clientId);

        this.selector = primer.getSelector();

        // Bridges the handler's received packets into this stream's routing, and its exceptions
        // into die.
        handler = new AbstractDataStreamHandler(channel, selector, writeQueue,
                communicationLogger) {

            @Override
            protected void handlePacket(DataPacket packet) {
                DefaultDataStream.this.handlePacket(packet);
            }

            @Override
            protected boolean onException(Exception ex) {
                // An IOException is taken as the server refusing the protocol version only while
                // the flag is set; other exceptions pass through unchanged.
                if (DefaultDataStream.this.serverInfoBlockFlag && ex instanceof IOException) {
                    DefaultDataStream.log.warn("Replacing IOException with IncompatibleDataProtocolVersionException");
                    ex = new IncompatibleDataProtocolVersionException(
                            "Data protocol version not accepted by the server. "
                                    + "Please ensure Gui and Server versions match.");
                }
                
                DefaultDataStream.this.die(ex);

                return true;
            }

        };
        handlerThread =
                new Thread(handler, "DataStreamHandler[" + socketAddress + "]");
        // Daemon, so a stream that is never destroyed does not keep the JVM alive.
        handlerThread.setDaemon(true);
        handlerThread.setUncaughtExceptionHandler(threadDeathHandler);

        this.enqueuer = new AbstractEnqueuer<DataPacket>(writeQueue) {

            private final Selector selectorToWakeup = DefaultDataStream.this.selector;

            @Override
            protected void disconnect(Exception ex) {
                DefaultDataStream.this.die(ex);
            }

            @Override
            protected void onSuccess(DataPacket item) {
                // Wakes a select call that is blocked on this selector, so a newly queued packet
                // is seen without waiting for other I/O.
                selectorToWakeup.wakeup();
            }

        };

    }

    @Override
    public InetSocketAddress getClientSocketAddress() {
        return clientSocketAddress;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    public void initialize() throws InterruptedException, IOException {

        // It is enough to block one entry, no other entry will be unblocked anyway
        boolean first = initialized.compareAndSet(false, true);
        // A second call fails even if the first one has not finished starting the thread.
        if (!first) {
            throw new IllegalStateException("Cannot be run twice");
        }

        handlerThread.start();
    }

    @Override
    public void expectErrors() {
        // Only lowers how die logs a failure; the death handler is still notified.
        expectsErrors = true;
    }

    // NOTE: this method can also be invoked from handler thread, so ensure this works
    // NOTE: since handler also invokes die, make sure both are re-entrant
    @Override
    public void destroy(boolean stable) {

        // Producers are stopped first, then the handler is told to end and interrupted. The
        // channel and selector are closed only after the join, so the handler thread is no longer
        // using them.
        enqueuer.end();
        handler.end();

        handlerThread.interrupt();

        ApiUtils.uninterruptibleJoin(handlerThread);

        // Packets still queued at shutdown are discarded, not sent.
        ApiUtils.dropLeftovers(writeQueue, "unsent packet");

        ApiUtils.quietClose(channel);
        ApiUtils.quietClose(selector);

    }

    /**
     * Logs the failure and notifies the death handler; it does not tear the stream down itself.
     */
    private void die(final Exception ex) {

        if (!expectsErrors) {
            log.error("Data stream failure", ex);
        } else {
            log.info("Data stream failure (expected)");
        }

        deathHandler.handleDeathOf(this, ex);

    }

    @Override
    public boolean sendPacket(DataPacket packet, long waitMs, boolean interruptible,
            OnFailureResponse response, OnFailureAction action) throws InterruptedException {
        // Waiting, interruptibility and the failure response are all handled by the enqueuer; the
        // return value comes from it.
        return enqueuer.enqueue(packet, waitMs, interruptible, response, action);
    }

    @Override
    public DataChannel createChannel(ServiceType serviceType, DataChannelHandler handler) {

        // The first call returns 1.
        final long newChannelId = channelIdSequence.incrementAndGet();
        final DataChannelImpl newChannel = new DataChannelImpl(this, newChannelId, serviceType);
        final HandledChannel handledChannel = new HandledChannel(newChannel, handler);

        // The channel is registered before it is returned, so packets for it are routed as soon as
        // the caller can use it.
        channelMap.put(newChannelId, handledChannel);
        return newChannel;
    }

    @Override
    public void deleteChannel(long channelId) {

        // Rejects 0, the identify channel, and any negative id.
        if (channelId <= 0) {
            throw new IllegalArgumentException(
                    "Positive stream id expected (identify stream cannot be removed");
        }

        // TODO Close stream
        log.warn("Stream deletion is not yet supported on server side!");
        // Only the routing entry is removed; later packets for this id are logged as unknown and
        // dropped.
        channelMap.remove(channelId);
    }

    private void handlePacket(DataPacket packet) {

        // Runs on the handler thread for each received packet.
        long channelId = packet.getChannelId();

        HandledChannel fromChannel = channelMap.get(channelId);
        if (fromChannel != null) {

            // A packet whose service type differs from its channel's is dropped without reaching
            // the handler.
            if (packet.getServiceType() != fromChannel.channel.getServiceType()) {
                log.error("Invalid packet service type [{}]", packet.getServiceType());
                return;
            }

            try {
                fromChannel.handler.handlePacket(packet);
            } catch (Exception ex) {
                // Handler exceptions are logged here and not rethrown, so one failing channel does
                // not end the stream.
                log.error("Failed to handle packet", ex);
            }

        } else {
            // This also covers channels that were already deleted.
            log.warn("Received packet from unknown channel {}, discarding", channelId);
        }

    }
        
    public void setServerInfoBlockFlag(boolean serverInfoBlockFlag) {
        this.serverInfoBlockFlag = serverInfoBlockFlag;
    }
}
