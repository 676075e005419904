package com.ixvitix.api.server.text.impl;

import com.ixvitix.api.server.connection.ServerConnectionSettings;
import com.ixvitix.api.util.ApiUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Primes a text stream for use, exposing any exceptions encountered when
 * creating the stream to the underlying factory.
 */
public class DefaultTextStreamPrimer
{
    private static final Logger log =
            LoggerFactory.getLogger(DefaultTextStreamPrimer.class);

    /** Fixed charset for the text stream */
    private static final Charset TEXT_STREAM_CHARSET = Charset.forName("UTF-8");
    /** The size of the buffer used when reading from the socket */
    private static final int READ_BUFFER_SIZE = 8192;
    /** The size of the buffer used when writing to the socket */
    private static final int WRITE_BUFFER_SIZE = 8192;

    private final SocketAddress socketAddress;
    private final int socketConnectTimeoutMs;

    private Socket socket;
    private BufferedWriter socketWriter;
    private BufferedReader socketReader;

    /**
     * Creates a new text stream primer.
     *
     * @param socketAddress the address of the socket to connect to
     */
    public DefaultTextStreamPrimer(SocketAddress socketAddress)
    {
        this(socketAddress,
          ServerConnectionSettings.DEFAULT_TEXT_SOCKET_CONNECT_TIMEOUT_MS);
    }

    /**
     * Creates a new text stream primer.
     *
     * @param socketAddress the address of the socket to connect to
     * @param socketConnectTimeoutMs the socket connection timeout for initial
     * connection attempts; zero indicates infinite timeout
     */
    public DefaultTextStreamPrimer(SocketAddress socketAddress,
                                   int socketConnectTimeoutMs)
    {
        this.socketAddress = socketAddress;
        // Negative timeouts are clamped to 0, which Socket.connect treats as no timeout. Example:
        // -5 becomes 0, while 3000 stays 3000.
        this.socketConnectTimeoutMs =
                socketConnectTimeoutMs >= 0 ? socketConnectTimeoutMs : 0;
    }

    /**
     * Initializes the I/O streams for use with the socket.
     *
     * @throws IOException if socket initialization fails
     */
    public void initialize() throws IOException
    {
        socket = new Socket();
        // This blocks until the connection succeeds or the timeout expires. On timeout it throws
        // SocketTimeoutException.
        socket.connect(socketAddress,socketConnectTimeoutMs);
        log.debug("Connected socket [{}]",socket);

        // If opening a stream fails here, the fields already set stay non-null, so destroy() can
        // still close them.
        socketWriter = new BufferedWriter(new OutputStreamWriter(
                socket.getOutputStream(),TEXT_STREAM_CHARSET),
                WRITE_BUFFER_SIZE);
        socketReader = new BufferedReader(new InputStreamReader(
                socket.getInputStream(),TEXT_STREAM_CHARSET),READ_BUFFER_SIZE);
    }

    /**
     * Closes any open resources from the primer.
     */
    public void destroy()
    {
        // Each resource is nulled after it is closed, so destroy() can be called repeatedly. The
        // getters return null afterwards.
        if(socketWriter != null)
        {
            ApiUtils.quietClose(socketWriter);
            socketWriter = null;
        }
        if(socketReader != null)
        {
            ApiUtils.quietClose(socketReader);
            socketReader = null;
        }
        if(socket != null)
        {
            ApiUtils.quietClose(socket);
            socket = null;
        }
    }

    /**
     * @return the socket address used when priming this data
     */
    public SocketAddress getSocketAddress()
    {
        return socketAddress;
    }

    /**
     * @return the socket prepared by this primer
     */
    public Socket getSocket()
    {
        // Null until initialize() succeeds and again after destroy().
        return socket;
    }

    /**
     * @return the socket reader buffer prepared by this primer
     */
    public BufferedReader getSocketReader()
    {
        return socketReader;
    }

    /**
     * @return the socket writer buffer prepared by this primer
     */
    public BufferedWriter getSocketWriter()
    {
        return socketWriter;
    }
}
