package com.ixvitix.api.server.text.impl;

import com.ixvitix.api.server.common.AbstractEnqueuer;
import com.ixvitix.api.server.common.CommunicationLogger;
import com.ixvitix.api.server.connection.OnFailureAction;
import com.ixvitix.api.server.connection.OnFailureResponse;
import com.ixvitix.api.server.connection.PartialConnectionDeathHandler;
import com.ixvitix.api.server.connection.ServerConnectionException;
import com.ixvitix.api.server.connection.impl.ConnectionUncaughtExceptionHandler;
import com.ixvitix.api.server.feed.ServerFeedFilter;
import com.ixvitix.api.server.text.TextStream;
import com.ixvitix.api.util.ApiUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Text stream that exchanges lines with a server over a socket connection,
 * using separate writer, reader and processor threads.
 */
public class DefaultTextStream
                          implements TextStream
{
    private static final Logger log = LoggerFactory.getLogger(DefaultTextStream.class);

    private static final int READ_QUEUE_CAPACITY = 4096;
    private static final int WRITE_QUEUE_CAPACITY = 4096;

    private final PartialConnectionDeathHandler deathHandler;

    /**
     * Both queues are bounded at 4096 entries. A full read queue blocks the reader thread in put.
     * A full write queue makes enqueueing wait as the enqueuer decides.
     */
    private final BlockingQueue<String> readQueue;
    private final BlockingQueue<String> writeQueue;

    private final TextStreamReader reader;
    private final Thread readerThread;
    private final TextStreamWriter writer;
    private final Thread writerThread;
    private final TextStreamProcessor processor;
    private final Thread processorThread;

    private final AbstractEnqueuer<String> enqueuer;

    private final Socket socket;
    private final InetSocketAddress clientSocketAddress;
    private final String clientId;
    private final BufferedWriter socketWriter;
    private final BufferedReader socketReader;

    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private volatile boolean expectsErrors;

    /**
     * Creates a new fully functioning text stream on the specified socket.
     *
     * @param primer the primer used to initialize the stream
     * @param feedFilter a filter to catch feed-type commands as they are
     * received
     * @param deathHandler a handler for the text stream's death; must not be
     * null
     * @param communicationLogger a communication logger to log events into
     *
     * @throws IOException if socket initialization fails immediately
     */
    public DefaultTextStream(DefaultTextStreamPrimer primer, ServerFeedFilter feedFilter,
                             PartialConnectionDeathHandler deathHandler,
                             CommunicationLogger<?,String> communicationLogger)
    throws IOException
    {
        // Arguments are validated before any queue, thread or socket reference is set up.
        if(feedFilter == null)
            throw new IllegalArgumentException("Null filter");
        if(deathHandler == null)
            throw new IllegalArgumentException("Null death handler");
        this.deathHandler = deathHandler;

        SocketAddress socketAddress = primer.getSocketAddress();

        // One uncaught-exception handler is shared by all three worker threads, so an unexpected
        // throw in any of them reports the stream's death.
        Thread.UncaughtExceptionHandler threadDeathHandler =
            new ConnectionUncaughtExceptionHandler(this,deathHandler);

        readQueue = new ArrayBlockingQueue<String>(READ_QUEUE_CAPACITY);
        writeQueue = new ArrayBlockingQueue<String>(WRITE_QUEUE_CAPACITY);

        this.socket = primer.getSocket();
        // The primer has already connected the socket, so the local address is bound.
        clientSocketAddress = (InetSocketAddress) socket.getLocalSocketAddress();
        String id = clientSocketAddress.toString();
        if(id.startsWith("/"))
            id = id.substring(1);
        clientId = id;
        log.info("Text stream client id is [{}]",clientId);

        this.socketWriter = primer.getSocketWriter();
        this.socketReader = primer.getSocketReader();

        this.writer = new TextStreamWriter(writeQueue,
                socketWriter,communicationLogger)
        {
            /*
             * (non-Javadoc)
             * @see com.ixvitix.api.server.text.impl.TextStreamWriter#onException(java.lang.Exception)
             */
            @Override
            protected boolean onException(Exception ex)
            {
                // Every worker failure is routed through die() and returns true, which stops that
                // worker's loop.
                die(ex);
                return true;
            }
        };
        // Thread names use the remote address the primer connected to, not the local client id.
        writerThread = new Thread(writer,"TextStreamWriter["+socketAddress+"]");
        // Daemon threads do not keep the JVM alive if destroy() is never called.
        writerThread.setDaemon(true);
        writerThread.setUncaughtExceptionHandler(threadDeathHandler);

        this.reader = new TextStreamReader(socketReader,readQueue)
        {
            /*
             * (non-Javadoc)
             * @see com.ixvitix.api.server.text.impl.TextStreamReader#onException(java.lang.Exception)
             */
            @Override
            protected boolean onException(Exception ex)
            {
                die(ex);
                return true;
            }
        };
        readerThread = new Thread(reader,"TextStreamReader["+socketAddress+"]");
        readerThread.setDaemon(true);
        readerThread.setUncaughtExceptionHandler(threadDeathHandler);

        this.processor = new TextStreamProcessor(readQueue,feedFilter)
        {
            /*
             * (non-Javadoc)
             * @see com.ixvitix.api.server.text.impl.TextStreamProcessor#onException(java.lang.Exception)
             */
            @Override
            protected boolean onException(Exception ex)
            {
                die(ex);
                return true;
            }
        };
        processorThread = new Thread(processor,"TextStreamProcessor["+socketAddress+"]");
        processorThread.setDaemon(true);
        processorThread.setUncaughtExceptionHandler(threadDeathHandler);

        // An enqueue failure that calls for disconnecting is reported as a stream death, just like
        // a worker failure.
        this.enqueuer = new AbstractEnqueuer<String>(writeQueue)
        {
            /*
             * (non-Javadoc)
             * @see com.ixvitix.api.server.common.AbstractEnqueuer#disconnect(java.lang.Exception)
             */
            @Override
            protected void disconnect(Exception ex)
            {
                die(ex);
            }
        };
    }

    /* (non-Javadoc)
     * @see com.ixvitix.api.server.text.TextStream#getClientSocketAddress()
     */
    @Override
    public InetSocketAddress getClientSocketAddress()
    {
        return clientSocketAddress;
    }

    /* (non-Javadoc)
     * @see com.ixvitix.api.server.text.TextStream#getClientId()
     */
    @Override
    public String getClientId()
    {
        return clientId;
    }

    /**
     * Starts the actual sending and receiving of data along this channel.
     *
     * @throws InterruptedException if interrupted while performing initial
     * communications
     * @throws IOException if any I/O errors occur during initial negotiation
     */
    public void initialize() throws InterruptedException, IOException
    {
        // The compare-and-set makes starting one-shot, even when initialize() is called
        // concurrently.
        boolean first = initialized.compareAndSet(false,true);
        if(!first)
            throw new IllegalStateException("Cannot be run twice");

        writerThread.start();
        readerThread.start();
        processorThread.start();

    }

    /* (non-Javadoc)
     * @see com.ixvitix.api.server.text.TextStream#expectErrors()
     */
    @Override
    public void expectErrors()
    {
        expectsErrors = true;
    }
    
    /* (non-Javadoc)
     * @see com.ixvitix.api.server.text.TextStream#destroy(boolean)
     */
    @Override
    public void destroy(boolean finishSenders)
    {
        // Shut down our writer thread first
        enqueuer.end();
        // The writer is ended and interrupted to wake it from a blocking wait. Joining it before
        // writeLeftovers() keeps two threads from writing to socketWriter at the same time.
        writer.end();
        writerThread.interrupt();

        // Wait for writer thread to die
        ApiUtils.uninterruptibleJoin(writerThread);

        //-- Nobody is now writing at this point; our end is closed

        if(finishSenders)
        {
            // Write any pending messages to the stream
            writer.writeLeftovers();
        }

        // Drop leftovers that couldn't be enqueued in time
        ApiUtils.dropLeftovers(writeQueue,"unsent command");

        // Stop the reader
        reader.end();
        // The reader is flagged as ended before the socket is closed. The IOException that the
        // close causes in a blocked readLine() is then logged as shutdown, not reported as a
        // failure. The interrupt alone does not unblock a socket read.
        readerThread.interrupt();

        // Now close the actual socket, killing any remaining read and/or send
        // operations
        ApiUtils.quietClose(socketWriter);
        ApiUtils.quietClose(socketReader);
        ApiUtils.quietClose(socket);
        log.debug("Closed socket [{}]",socket);

        // Wait for reader thread to die
        ApiUtils.uninterruptibleJoin(readerThread);

        // Now shut down the processor thread
        processor.end();
        // The processor is stopped only after the reader has exited, so no new lines can arrive.
        // The interrupt wakes it from take(), and it then rechecks its end flag.
        processorThread.interrupt();

        // Wait for processor thread to die
        ApiUtils.uninterruptibleJoin(processorThread);

        // Drop lines that were never processed
        ApiUtils.dropLeftovers(readQueue,"unparsed line");
    }

    /**
     * Causes a premature death of the text stream.
     */
    private void die(Exception ex)
    {
        // expectErrors() only lowers the log level. The death handler is still called every time.
        if(!expectsErrors)
            log.error("Text stream failure",ex);
        else
            log.info("Text stream failure (expected)");

        deathHandler.handleDeathOf(this,ex);
    }

    /* (non-Javadoc)
     * @see com.ixvitix.api.server.text.TextStream#isProfilingEnabled()
     */
    @Override
    public boolean isProfilingEnabled()
    {
        return reader.isProfilingEnabled();
    }

    /* (non-Javadoc)
     * @see com.ixvitix.api.server.text.TextStream#setProfilingEnabled(boolean)
     */
    @Override
    public void setProfilingEnabled(boolean profilingEnabled)
    {
        reader.setProfilingEnabled(profilingEnabled);
    }

    /* (non-Javadoc)
     * @see com.ixvitix.api.server.text.TextStream#getSocketTimeoutMs()
     */
    @Override
    public int getSocketTimeoutMs()
    {
        try
        {
            // A value of 0 means reads block without a timeout.
            return socket.getSoTimeout();
        }
        catch(SocketException ex)
        {
            throw new ServerConnectionException(
              "Failed to get socket timeout",ex);
        }
    }

    /* (non-Javadoc)
     * @see com.ixvitix.api.server.text.TextStream#setSocketTimeoutMs(int)
     */
    @Override
    public void setSocketTimeoutMs(int socketTimeoutMs)
    {
        try
        {
            socket.setSoTimeout(socketTimeoutMs);
        }
        catch(SocketException ex)
        {
            throw new ServerConnectionException(
              "Failed to update socket timeout",ex);
        }
    }

    /* (non-Javadoc)
     * @see com.ixvitix.api.server.text.TextStream#sendCommand(java.lang.String, long, boolean, com.ixvitix.api.server.connection.OnFailureResponse, com.ixvitix.api.server.connection.OnFailureAction)
     */
    @Override
    public boolean sendCommand(String command, long waitMs,
                                    boolean interruptible,
                                    OnFailureResponse failureResponse,
                                    OnFailureAction failureAction)
        throws InterruptedException
    {
        return enqueuer.enqueue(command,waitMs,interruptible,
                failureResponse,failureAction);
    }
}
