package com.ixvitix.api.server.text.impl;

import com.ixvitix.api.model.control.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads lines from a text stream and puts them into the read queue of the
 * stream.
 */
class TextStreamReader
                      implements Runnable
{
    private static final Logger log =
            LoggerFactory.getLogger(TextStreamReader.class);

    // Number of lines read between profiling updates
    private static final long PROFILER_CYCLE_LENGTH = 2000;

    private final BufferedReader reader;
    private final BlockingQueue<String> readQueue;

    private volatile boolean profilingEnabled;
    /**
     * linesRead and startTime are touched only by the reader thread, so they are not volatile.
     */
    private long linesRead = 0;
    private long startTime;

    private final AtomicBoolean started = new AtomicBoolean(false);
    private volatile boolean end;

    /**
     * Creates a new text stream reader for use with a specific stream.
     *
     * @param reader the text stream reader used to retrieve
     * incoming lines from a peripheral device.
     * @param readQueue queue for sending incoming messages to
     */
    TextStreamReader(BufferedReader reader,BlockingQueue<String> readQueue)
    {
        this.reader = reader;
        this.readQueue = readQueue;
    }

    /**
     * Fetches whether this reader should be profiling its performance.
     *
     * This does not affect logging levels; profiling builds on
     * regular logging severity.
     *
     * @return whether the reader should profile its performance
     */
    public boolean isProfilingEnabled()
    {
        return profilingEnabled;
    }

    /**
     * Specifies whether this reader should be profiling its performance.
     *
     * This does not affect logging levels; profiling builds on
     * regular logging severity.
     *
     * @param profilingEnabled whether the reader should profile its performance
     */
    public void setProfilingEnabled(boolean profilingEnabled)
    {
        this.profilingEnabled = profilingEnabled;
    }

    @Override
    public void run()
    {
        doWork();
    }

    public void doWork()
    {
        if(end)
            throw new IllegalStateException("Already ended");

        boolean first = started.compareAndSet(false,true);
        if(!first)
            throw new IllegalStateException("Cannot be run twice");

        // Perform blocking reads from socket and put each line into the
        // read queue until we receive an end signal

        String line = null;        
        // The line variable is kept across iterations. When put is interrupted, the same line is
        // retried instead of a new one being read. It is dropped with a warning only once end is
        // set.
        startTime = System.nanoTime();

        try
        {
            while(true)
            {
                if(end)
                {
                    if(line != null)
                        log.warn("Dropping line [{}], that was not put into queue",line);
                    return;
                }

                if(line == null)
                {
                    // This blocks on the socket. A null result means the peer closed the stream,
                    // and that is turned into an IOException.
                    line = reader.readLine();
                    if(line == null)
                        throw new IOException("End of stream reached on readLine - socket closed");

                    linesRead += 1;
                    // The rate is recomputed after every 2001 lines, and the count is reset each
                    // time. Only the logging depends on the profiling flag.
                    if(linesRead > PROFILER_CYCLE_LENGTH)
                        updateProfilingData();
                }

                try
                {
                    readQueue.put(line);
                    line = null;
                }
                catch(InterruptedException ex)
                {
                    // After an interrupt the loop checks end before retrying the put.
                    log.trace("Interrupted",ex);
                }
            }
        }
        catch(IOException ex)
        {
            log.trace("IOException while reading, handing off to handler " +
                        "if not finishing",ex);
            // After end is set, a read failure is expected because destroy() closes the socket, so
            // it is not reported.
            if(end)
                log.debug("Read failed on socket (in shutdown)");
            else
                handleException(ex);
        }
        catch(Exception ex)
        {
            log.trace("Exception while reading, handing off to handler",ex);
            // doWork() returns after any exception whatever onException returns. The result only
            // decides whether the end flag is set.
            handleException(ex);
        }
    }

    /**
     * Ends this text stream reader.
     */
    public void end()
    {
        end = true;
    }

    /**
     * Handles an exception thrown during the text stream reading process.
     */
    private void handleException(Exception ex)
    {
        boolean shouldEnd = onException(ex);
        if(shouldEnd)
            end();
    }

    /**
     * Called when a reading exception is received.
     *
     * @return whether to break the reading loop
     */
    protected boolean onException(Exception ex)
    {
        log.error("Exception in text stream reader",ex);
        return true;
    }

    /**
     * Updates profiling data and logs the line rate if profiling is enabled.
     */
    private void updateProfilingData()
    {
        // Calculate average processing speed, use it as base data
        long time = System.nanoTime();
        long tdiff = time-startTime;
        startTime = time;
        // Elapsed nanoseconds are converted to seconds. Example: 2001 lines over 0.5 seconds logs
        // 4002 lines per second.
        double td = (double)tdiff/Constants.NANOS_IN_SECOND;

        double linesPerSec = linesRead/td;

        // Check if logging is enabled
        if(isProfilingEnabled())
        {
            // Log data rate
            log.info("Lines / sec received: "+Double.toString(linesPerSec));
        }

        linesRead = 0;
    }
}
