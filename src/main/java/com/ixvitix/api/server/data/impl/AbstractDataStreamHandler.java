/*
 * Runs a single-threaded NIO loop over one socket channel. It reads through a
 * DataStreamPacketHandler, logs each complete packet and passes it to the subclass's handlePacket.
 * It drains the shared write queue one whole packet at a time, asking for write readiness only
 * while a packet is queued or partly sent. Each instance runs once, until end() sets a volatile
 * flag that is checked between select calls. Exceptions that escape the loop go to onException,
 * whose true result calls end().
 */
package com.ixvitix.api.server.data.impl;

import com.ixvitix.api.server.common.CommunicationLogger;
import com.ixvitix.api.server.data.DataPacket;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractDataStreamHandler implements Runnable {
    private static final Logger log
            = LoggerFactory.getLogger(AbstractDataStreamHandler.class);

    private final SocketChannel channel;

    private final Selector selector;
    private final BlockingQueue<DataPacket> writeQueue;

    private final CommunicationLogger<DataPacket, DataPacket> communicationLogger;

    private final DataStreamPacketHandler handler;

    /**
     * Set once by doWork and never reset, so a second run is refused even after the loop has
     * ended.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Volatile so that end() called from another thread is seen by the loop thread.
     */
    private volatile boolean end;

    AbstractDataStreamHandler(SocketChannel channel, Selector selector,
            BlockingQueue<DataPacket> writeQueue,
            CommunicationLogger<DataPacket, DataPacket> communicationLogger) {
        this.channel = channel;
        this.selector = selector;
        this.writeQueue = writeQueue;
        this.communicationLogger = communicationLogger;

        // Holds the partial read and write state for the channel; it is used only from the loop.
        this.handler = new DataStreamPacketHandler(channel);
    }

    @Override
    public void run() {
        this.doWork();
    }

    /**
     * Runs the loop on the calling thread. It throws IllegalStateException if end() came first or
     * the loop already started; compareAndSet makes the second check hold even for concurrent
     * callers.
     */
    public void doWork() {
        if (end) {
            throw new IllegalStateException("Already ended");
        }

        boolean first = this.started.compareAndSet(false, true);
        if (!first) {
            throw new IllegalStateException("Cannot be run twice");
        }

        try {
            handlerThreadLoop();
        } catch (IOException ex) {
            log.trace("IOException from thread loop, handing off to handler if"
                    + " not finishing", ex);
            // An IOException after end() is treated as part of shutdown and only logged; otherwise
            // it goes to onException like any other exception.
            if (end) {
                log.debug("IOException in handler loop (in shutdown)");
            } else {
                handleException(ex);
            }
        } catch (Exception ex) {
            log.trace("Exception from thread loop, handing off to handler", ex);
            handleException(ex);
        }
    }

    private void handlerThreadLoop() throws IOException {
        SelectionKey selectionKey = channel.register(selector, SelectionKey.OP_READ);

        while (!end) {
            // Write interest is asked for only when there is a queued packet or one still being
            // sent, so an idle but writable channel does not wake select on every pass.
            if (writeQueue.isEmpty() && handler.isReadyForNextWrite()) {
                selectionKey.interestOps(SelectionKey.OP_READ);
            } else {
                selectionKey.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
            }

            // Blocks until a requested operation is ready or the selector is woken; end() does not
            // wake it, and packets queued meanwhile are noticed only when select returns.
            int todo = selector.select();
            if (todo < 0) {
                continue;
            }

            Set<SelectionKey> keys = selector.selectedKeys();
            if (keys.size() < 1) {
                continue;
            }

            Iterator<SelectionKey> it = keys.iterator();

            while (it.hasNext()) {
                SelectionKey key = it.next();
                // The selector never clears its selected-key set itself; a key left in it would be
                // handled again after the next select.
                it.remove();

                int readyOps = key.readyOps();
                if ((readyOps & SelectionKey.OP_READ) != 0) {
                    handleChannelRead(handler);
                }
                if ((readyOps & SelectionKey.OP_WRITE) != 0) {
                    handleChannelWrite(handler);
                }
            }
        }
    }

    /**
     * readPacket returns null while a packet is partial or after a bad header was skipped, so only
     * whole packets are logged and handed on.
     */
    private void handleChannelRead(DataStreamPacketHandler handler) throws IOException {
        DataPacket packet = handler.readPacket();
        if (packet != null) {
            communicationLogger.logIncoming(packet);
            handlePacket(packet);
        }
    }

    /**
     * Takes a packet from the queue only after the previous one is fully sent, so packets go out
     * whole and in queue order. continueWrite then sends as much as the channel accepts.
     */
    private void handleChannelWrite(DataStreamPacketHandler handler) throws IOException {
        if (handler.isReadyForNextWrite()) {
            DataPacket packet = writeQueue.poll();
            if (packet == null) {
                return;
            }
            handler.addWrite(packet);
            communicationLogger.logOutgoing(packet);
        }

        handler.continueWrite();
    }

    /**
     * Called on the loop thread for every complete packet; slow work here delays both reading and
     * writing.
     */
    protected abstract void handlePacket(DataPacket packet);

    public void end() {
        this.end = true;
    }

    private void handleException(Exception ex) {
        boolean shouldEnd = onException(ex);

        if (shouldEnd) {
            end();
        }
    }

    /**
     * The loop has already returned when this runs, so the result only decides whether end() is
     * set; the default logs the exception and returns true.
     */
    protected boolean onException(Exception ex) {
        log.error("Exception in data stream handler", ex);

        return true;
    }
}
