package com.ixvitix.api.server.text.impl;

import com.ixvitix.api.server.feed.ServerFeedFilter;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Consumes strings incoming on a read queue for a socket text stream and
 * hands them to the message feed filter exposed by the server connection.
 */
class TextStreamProcessor
                      implements Runnable
{
    private static final Logger log =
            LoggerFactory.getLogger(TextStreamProcessor.class);

    private final BlockingQueue<String> readQueue;
    private final ServerFeedFilter feedFilter;

    private final AtomicBoolean started = new AtomicBoolean(false);
    private volatile boolean end;

    /**
     * Creates a new text stream processor for use with a text stream.
     *
     * @param readQueue queue for receiving incoming messages on
     * @param feedFilter the message feed filter to pass content to
     */
    TextStreamProcessor(BlockingQueue<String> readQueue,
            ServerFeedFilter feedFilter)
    {
        this.readQueue = readQueue;
        this.feedFilter = feedFilter;
    }

    @Override
    public void run()
    {
        doWork();
    }

    public void doWork()
    {
        // A processor that was ended before starting refuses to run. Each instance runs at most
        // once.
        if(end)
            throw new IllegalStateException("Already ended");

        boolean first = started.compareAndSet(false,true);
        if(!first)
            throw new IllegalStateException("Cannot be run twice");

        // Perform message loop until we receive an end signal

        while(true)
        {
            // The outer loop lets processing resume after an exception when onException returns
            // false. When it returns true, as by default, end is set and the inner loop exits.
            try
            {
                // Wait for lines to parse, and then parse them
                while(!end)
                {
                    String line;
                    try
                    {
                        line = readQueue.take();
                    }
                    catch(InterruptedException ex)
                    {
                        // An interrupt alone does not stop processing; the loop only rechecks the
                        // end flag. The end flag is seen only between lines, so a blocked take()
                        // needs an interrupt.
                        log.trace("Interrupted",ex);
                        continue;
                    }
                    // The filter runs on this thread. A slow filter lets the read queue fill up,
                    // which then blocks the reader.
                    feedFilter.filter(line);
                }
                
                break;
            }
            catch(Exception ex)
            {
                log.trace("Exception while processing, handing off to handler",
                        ex);
                handleException(ex);
            }
        }
    }

    /**
     * Ends this text stream processor.
     */
    public void end()
    {
        end = true;
    }

    /**
     * Handles an exception thrown during the text stream processing process.
     */
    private void handleException(Exception ex)
    {
        boolean shouldEnd = onException(ex);
        if(shouldEnd)
            end();
    }

    /**
     * Called when a processing exception is received.
     *
     * @return whether to end the processing loop
     */
    protected boolean onException(Exception ex)
    {
        log.error("Exception in text stream processor",ex);
        return true;
    }
}
