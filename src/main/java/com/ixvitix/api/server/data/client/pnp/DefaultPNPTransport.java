/*
 * Carries PNP messages over one lazily opened data channel. Each received message goes either to a
 * thread blocked in sendMessageAndWait or to the handler registered under the header's handler
 * name. Handlers live in a concurrent map keyed by name. Waiters and parked replies are kept per
 * message id in two concurrent collections, shared between the receiving side and the waiting
 * threads. The inner bridge frames outgoing messages, parses incoming packets and passes them back
 * through receivedMessage, while initialize registers the built-in error handler and destroy
 * removes it.
 */
package com.ixvitix.api.server.data.client.pnp;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.data.DataChannel;
import com.ixvitix.api.server.data.DataChannelHandler;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.ServiceType;
import com.ixvitix.api.server.data.client.DataPacketSizer;
import com.ixvitix.api.server.data.client.ServerServiceException;
import com.ixvitix.api.server.pnp.generated.PNPCore;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultPNPTransport implements PNPTransport
{
    private static final Logger log = LoggerFactory.getLogger(DefaultPNPTransport.class);
    
    /**
     * Holds one handler per name.
     */
    private final ConcurrentHashMap<String, PNPHandler> handlers;
    
    /**
     * Replies parked by id until the matching waiter collects them.
     */
    private final ConcurrentHashMap<Long, PNPMessage> responsesForWaiters;
    /**
     * Ids whose replies must go to a waiter instead of a named handler.
     */
    private final Set<Long> waiters;
    
    private final PNPBridge bridge;
    private final PNPHandler errorHandler;

    public DefaultPNPTransport(DataStream stream, ServerConnection connection)
    {
        this.bridge = new PNPBridge(stream);
        this.handlers = new ConcurrentHashMap<>();
        this.waiters = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
        this.responsesForWaiters = new ConcurrentHashMap<>();
        this.errorHandler = new PNPErrorHandler();
    }
    
    @Override
    public void initialize()
    {
        this.registerHandler(this.errorHandler);
    }

    @Override
    public void destroy(boolean stable)
    {
        this.unregisterHandler(this.errorHandler);
    }

    @Override
    public void registerHandler(PNPHandler handler)
    {
        PNPHandler get = this.handlers.get(handler.getHandler());
        
        log.info("Registering " + handler + " for " + handler.getHandler());
        
        if (get != null)
        {
            log.debug("Previous handler was " + get);
        }
        // Replaces any earlier handler for the same name; the old handler is only logged.
        this.handlers.put(handler.getHandler(), handler);
    }

    @Override
    public void unregisterHandler(PNPHandler handler)
    {
        log.debug("Unregistering " + handler + " for " + handler.getHandler());
        // Removes the entry only while it still maps to this instance, so unregistering a handler
        // that was already replaced leaves its successor in place.
        this.handlers.remove(handler.getHandler(), handler);
    }

    @Override
    public void sendMessage(PNPMessage message)
    {
        
        // A missing local handler does not stop the send; it is only logged.
        if (handlers.get(message.getHeader().getHandler()) == null)
        {
            log.info("Sending message with no local handler " + message.getHeader().getHandler());
        }
        bridge.sendRequest(message);
    }
    
    private void receivedMessage(PNPMessage message)
    {
        long id = message.getHeader().getId();
        
        // Ids with a waiter take priority over routing by name, so a reply never reaches both.
        if (waiters.contains(id))
        {
            log.debug("Saving received message for waiter");
            responsesForWaiters.put(id, message);
            // Rechecks after parking: if the waiter left between the first check and the put, the
            // reply is removed so it does not stay in the map.
            if (!waiters.contains(id))
            {
                responsesForWaiters.remove(id, message);
            }
        } 
        else
        {
            String handler = message.getHeader().getHandler();

            PNPHandler get = this.handlers.get(handler);

            // Messages that have no waiter and no handler for their name are logged and dropped.
            if (get == null) 
            {
                log.info("Got response for unknown handler " + handler);
            } 
            else 
            {
                get.handle(message);
            }
        }
    }
    
    @Override
    public PNPMessage sendMessageAndWait(PNPMessage message, final int waitTime) throws PNPException, InterruptedException
    {
        final long id = message.getHeader().getId();
        log.debug("*** sendMessageAndWait id " + id);
            
        // The id is registered before the message is sent, so a reply that arrives quickly is
        // parked instead of being passed to a handler.
        waiters.add(id);
        FutureTask<PNPMessage> future = new FutureTask<>(new Callable<PNPMessage>()
        {
            @Override
            public PNPMessage call() throws InterruptedException
            {
                // Polls once per millisecond until a reply for this id is parked; this sleep is
                // where cancel(true) below interrupts the task.
                while(!responsesForWaiters.containsKey(id))
                {
                    Thread.sleep(1);
                }
                PNPMessage message = responsesForWaiters.remove(id);
                waiters.remove(id);
                return message;
            }
        });
        // A separate thread for each call does the polling, so the caller can bound its own wait
        // through future.get.
        new Thread(future, "PNPWait[" + id + "]").start();
        try
        {
            sendMessage(message);
            log.debug("*** Calling future.get");
            // Waits at most waitTime milliseconds. For example, a value of 500 gives up after half
            // a second with a Timeout PNPException.
            return future.get(waitTime, TimeUnit.MILLISECONDS);
        } 
        catch (InterruptedException ex)
        {
            throw ex;
        } 
        catch (ExecutionException ex)
        {
            // The polling task throws only when interrupted, and that becomes a generic execution
            // PNPException here.
            throw new PNPException("Execution exception");
        } 
        catch (TimeoutException ex)
        {
            throw new PNPException("Timeout");
        }
        finally
        {
            // After a timeout or an interrupt the wait stops and a late reply is no longer parked.
            future.cancel(true);
            waiters.remove(id);
            responsesForWaiters.remove(id);
        }
    }
        
    private class PNPBridge
    {
        private final ServiceType SERVICE_TYPE = ServiceType.PNP;

        private final DataStream dataStream;
        private final Object lock = new Object();

        private final Handler handler;

        /**
         * Created on the first send, reused for every later send and guarded by lock.
         */
        private DataChannel dataChannel;

        public PNPBridge(DataStream dataStream)
        {
            this.dataStream = dataStream;
            this.handler = new Handler();
        }

        public void sendRequest(PNPMessage pnpMessage)
        {
            DataChannel currentChannel;

            // Throws IllegalArgumentException when the header's payload size differs from the
            // payload, before any channel is opened.
            pnpMessage.validate();

            synchronized (lock)
            {
                if (this.dataChannel == null)
                {
                    this.dataChannel = this.dataStream.createChannel(SERVICE_TYPE, this.handler);
                }
                currentChannel = this.dataChannel;
            }

            // Writing happens outside the lock, so concurrent senders do not wait while another
            // builds its packet.
            sendRequest(currentChannel, pnpMessage);
        }

        private void sendRequest(DataChannel channel, PNPMessage pnpMessage)
        {
            DataPacketSizer sizer = new DataPacketSizer();

            // The frame is one leading long, then the serialized header bytes, then the payload.
            sizer.addLongs(1);

            byte[] headerBytes = pnpMessage.getHeader().toByteArray();
            sizer.addBytes(headerBytes.length);

            // Validation has already made the size field and the payload length equal, so this
            // call normally leaves the header unchanged.
            pnpMessage.setPayloadSize();
            sizer.addBytes((int)pnpMessage.getHeader().getPayloadSize());

            byte[] data = new byte[sizer.getSize()];
            ByteBuffer buffer = ByteBuffer.wrap(data);

            // The leading long holds the total frame size as computed by the sizer.
            buffer.putLong(sizer.getSize());
            buffer.put(headerBytes);
            buffer.put(pnpMessage.getPayload());

            log.debug("*** Ready to send data " + buffer.toString());
            channel.sendPacketNoWait(data);
        }

        private class Handler implements DataChannelHandler
        {
            private PNPMessage parsePacket(DataPacket packet)
            {
                PNPMessage pnpMessage;

                byte[] data = packet.getData();
                ByteBuffer buffer = ByteBuffer.wrap(data);

                try
                {
                    // The first long is read as the length of the serialized header that follows
                    // it.
                    long headerLength = buffer.getLong();

                    if (Integer.MAX_VALUE < headerLength) throw new IllegalArgumentException("Currently header cannot be larger than " + Integer.MAX_VALUE);
                    // Bounds the header length by the bytes left; for example, a value of 20 needs
                    // 20 bytes after the long.
                    if (headerLength < 0 || headerLength > buffer.remaining()) throw new IllegalArgumentException("Header length " + headerLength + " does not match packet size");

                    // Parses straight from the backing array. Because the buffer wraps the whole
                    // array, its position equals the array offset, and the position is then moved
                    // by hand.
                    PNPCore.PNPHeader pnpHeader = PNPCore.PNPHeader.PARSER.parseFrom(data, buffer.position(), (int) headerLength);
                    buffer.position(buffer.position() + (int)headerLength);

                    if (Integer.MAX_VALUE < pnpHeader.getPayloadSize()) throw new IllegalArgumentException("Currently payload cannot be larger than " + Integer.MAX_VALUE);
                    // Worked case: a 30-byte packet with header length 20 has 2 bytes left, so any
                    // payload size above 2 is rejected.
                    if (pnpHeader.getPayloadSize() < 0 || pnpHeader.getPayloadSize() > buffer.remaining()) throw new IllegalArgumentException("Payload size " + pnpHeader.getPayloadSize() + " does not match packet size");
                    byte[] payloadBytes = new byte[(int) pnpHeader.getPayloadSize()];
                    buffer.get(payloadBytes, 0, (int)pnpHeader.getPayloadSize());

                    pnpMessage = new PNPMessage(pnpHeader, payloadBytes);
                } catch (BufferUnderflowException ex)
                {
                    throw new ServerServiceException("Invalid packet contents, too short", ex);
                } catch (InvalidProtocolBufferException ex)
                {
                    throw new ServerServiceException("Invalid packet contents, can't decode header", ex);
                } catch (IllegalArgumentException ex)
                {
                    // The length checks above throw IllegalArgumentException, which is reported
                    // here as an invalid structure.
                    throw new ServerServiceException("Invalid packet contents, invalid structure", ex);
                }

                return pnpMessage;
            }

            @Override
            public void handlePacket(DataPacket packet)
            {
                PNPMessage message;

                // A malformed packet throws ServerServiceException out of handlePacket and is
                // never routed.
                message = parsePacket(packet);
                receivedMessage(message);
            }
        }
    }
    
    
}
