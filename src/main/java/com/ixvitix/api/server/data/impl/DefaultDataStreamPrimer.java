/*
 * Opens a selector and a non-blocking socket channel and connects the channel to the given
 * address. If the connect does not finish at once, it waits on OP_CONNECT, with an optional
 * timeout. DefaultDataStream then takes the connected channel and selector through the getters,
 * which return null until initialize has run. destroy closes and clears both.
 */
package com.ixvitix.api.server.data.impl;

import com.ixvitix.api.server.connection.ServerConnectionSettings;
import com.ixvitix.api.util.ApiUtils;

import java.io.IOException;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDataStreamPrimer {

    private static final Logger log = LoggerFactory.getLogger(DefaultDataStreamPrimer.class);

    private final SocketAddress socketAddress;
    /**
     * A negative value is stored as 0, and 0 means waiting without limit; for example, -5 becomes
     * 0.
     */
    private final int socketConnectTimeoutMs;

    private SocketChannel channel;
    private Selector selector;

    public DefaultDataStreamPrimer(SocketAddress socketAddress) {
        this(socketAddress, ServerConnectionSettings.DEFAULT_DATA_SOCKET_CONNECT_TIMEOUT_MS);
    }

    public DefaultDataStreamPrimer(SocketAddress socketAddress, int socketConnectTimeoutMs) {
        this.socketAddress = socketAddress;
        this.socketConnectTimeoutMs = socketConnectTimeoutMs >= 0 ? socketConnectTimeoutMs : 0;
    }

    public void initialize() throws IOException, InterruptedException {

        selector = Selector.open();

        channel = SocketChannel.open();
        // Non-blocking mode is required before a channel can be registered with a selector.
        channel.configureBlocking(false);
        // Non-blocking connect: connect may complete at once; otherwise completion is detected
        // through OP_CONNECT on the selector.
        final SelectionKey key = channel.register(selector, SelectionKey.OP_CONNECT);
        if (channel.connect(socketAddress)) {
            // Disables Nagle's algorithm so small packets are sent without delay.
            channel.socket().setTcpNoDelay(true);
            return;
        }

        final StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        long remaining;
        int ready;

        while (true) {

            if (socketConnectTimeoutMs > 0) {
                // For example, with a 5000 ms timeout and 1200 ms elapsed, select waits at most
                // 3800 ms.
                remaining = socketConnectTimeoutMs - stopWatch.getTime();
                // This check matters because select(0) would block without limit.
                if (remaining <= 0) {
                    throw new SocketTimeoutException(
                            "Failed to connect channel after " + stopWatch.getTime() + " ms");

                }
                ready = selector.select(remaining);
            } else {
                ready = selector.select();
            }

            // Checks and clears the interrupt flag, since an interrupt makes select return early.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            // select can return 0 on timeout or wakeup; the loop then recomputes the remaining
            // time.
            if (ready > 0 && (key.readyOps() & SelectionKey.OP_CONNECT) != 0) {

                boolean result;
                try {
                    result = channel.finishConnect();
                } catch (ClosedByInterruptException ex) {
                    log.trace("Closed by interrupt", ex);
                    // An interrupt during finishConnect closes the channel; it is reported as an
                    // interrupt.
                    throw new InterruptedException();
                }

                if (result) {
                    channel.socket().setTcpNoDelay(true);
                    break;
                } else {
                    // Selects again until the connect finishes or the timeout runs out.
                    log.warn("Selector woken up but connection still in progress");
                }

            }

        }

    }

    /**
     * Fields are cleared after closing, so repeated calls do nothing.
     */
    public void destroy() {
        if (channel != null) {
            ApiUtils.quietClose(channel);
            channel = null;
        }
        if (selector != null) {
            ApiUtils.quietClose(selector);
            selector = null;
        }
    }

    public SocketAddress getSocketAddress() {
        return socketAddress;
    }

    public SocketChannel getChannel() {
        return channel;
    }

    public Selector getSelector() {
        return selector;
    }

}
