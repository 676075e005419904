/*
 * Runs one request at a time over a lazily created data channel and lets callers block until the
 * single response or an error arrives. startRequest marks the request in progress and calls the
 * subclass's sendRequest. The handler built by createHandler turns the next packet into a result
 * or a ServerInfoException. Both paths end in finish, which clears inProgress and wakes waiters.
 * All mutable state is guarded by lock, whose monitor also carries the wait/notify signalling.
 * destroy releases any waiter and deletes the channel, so the next startRequest builds a fresh
 * one.
 */
package com.ixvitix.api.server.data;

import com.ixvitix.api.server.connection.impl.ServerInfoException;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDataStreamResponseGetter<T> {

    private static final Logger log = LoggerFactory.getLogger(AbstractDataStreamResponseGetter.class);

    protected final DataStream dataStream;
    protected final ServiceType serviceType;

    /**
     * Monitor guarding every field below; waitComplete waits on it and finish notifies it.
     */
    protected final Object lock = new Object();
    protected AbstractHandler handler;
    protected DataChannel dataChannel;
    protected boolean inProgress;
    protected T result;
    protected ServerInfoException error;

    public AbstractDataStreamResponseGetter(DataStream dataStream, ServiceType serviceType) {
        this.dataStream = dataStream;
        this.serviceType = serviceType;
    }

    public boolean isInProgress() {
        synchronized (lock) {
            return inProgress;
        }
    }

    public void startRequest() {
        DataChannel currentChannel;
        synchronized (lock) {
            if (inProgress) {
                throw new IllegalArgumentException("Request already in progress");
            }
            // The channel and its handler are built once and reused across requests until destroy
            // clears them.
            if (dataChannel == null) {
                handler = createHandler();
                dataChannel = dataStream.createChannel(serviceType, handler);
            }
            currentChannel = dataChannel;
            inProgress = true;
            // Clearing the previous outcome keeps getResult from returning a stale result.
            result = null;
            error = null;
        }
        // Sending happens outside the lock, so handlePacket, which takes the lock, is not held up
        // during the send. inProgress is already set, so an early response is accepted rather than
        // discarded.
        try {
            sendRequest(currentChannel);
        } catch (RuntimeException e) {
            // The request is ended only if the channel is still current; if destroy cleared it,
            // destroy has already called finish.
            synchronized (lock) {
                if (dataChannel == currentChannel) {
                    finish();
                }
            }
            throw e;
        }
    }

    protected abstract AbstractHandler createHandler();

    protected abstract void sendRequest(DataChannel currentChannel);

    /**
     * Waits only while a request is in progress; waitMs of zero or less waits without limit.
     * Afterwards it throws the recorded error, or IllegalStateException if no result was recorded,
     * as after destroy or before any request.
     */
    public T getResult(long waitMs) throws InterruptedException, ServerInfoException {
        synchronized (lock) {
            if (inProgress) {
                waitComplete(waitMs);
            }
            return retrieveResult();
        }
    }

    private void waitComplete(long waitMs) throws InterruptedException, ServerInfoException {
        synchronized (lock) {
            final StopWatch sw = new StopWatch();
            sw.start();
            while (inProgress) {
                if (waitMs > 0) {
                    // Remaining time is recomputed on each pass because wait can return early on a
                    // notify or spuriously. For example, waitMs 500 with 200 ms elapsed gives a
                    // 300 ms wait.
                    long remaining = waitMs - sw.getTime();
                    if (remaining <= 0) {
                        // Timing out leaves inProgress set, so the request can still complete and
                        // a later getResult can pick up its outcome.
                        throw new ServerInfoException("Timed out after "+sw.getTime()+" ms");
                    } else {
                        lock.wait(remaining);
                    }
                } else {
                    lock.wait();
                }
            }
        }
    }

    private T retrieveResult() throws ServerInfoException {
        synchronized (lock) {
            if (error != null) {
                throw error;
            } else if (result == null) {
                throw new IllegalStateException("Check never successfully completed");
            } else {
                return result;
            }
        }
    }

    /**
     * Releases any waiter first; when dataChannel is already null, as on a repeated call, only
     * finish runs.
     */
    public void destroy() {
        synchronized (lock) {
            finish();
            if (dataChannel != null) {
                dataStream.deleteChannel(dataChannel.getChannelId());
                dataChannel = null;
                handler = null;
            }
        }
    }

    private void onResult(T result) {
        synchronized (lock) {
            this.result = result;
            finish();
        }
    }

    private void onError(ServerInfoException error) {
        synchronized (lock) {
            this.error = error;
            finish();
        }
    }

    /**
     * Every end of a request funnels here, and notifyAll wakes every thread blocked in
     * waitComplete.
     */
    private void finish() {
        synchronized (lock) {
            inProgress = false;
            lock.notifyAll();
        }
    }

    /**
     * Base for the handler passed to the channel. The first packet ends the request, so later
     * packets are discarded with a warning until startRequest runs again.
     */
    protected abstract class AbstractHandler implements DataChannelHandler {

        @Override
        public void handlePacket(DataPacket packet) {
            synchronized (lock) {
                if (!inProgress) {
                    log.warn("Discarding unexpected response");
                } else {
                    handleSingleResponsePacket(packet);
                }
            }
        }

        private void handleSingleResponsePacket(DataPacket packet) {
            final T readResult;
            // Any Exception from parsing becomes the request's error, so waiting callers are
            // released instead of left blocked.
            try {
                readResult = readSingleResponsePacket(packet);
            } catch (ServerInfoException e) {
                onError(e);
                return;
            } catch (Exception e) {
                onError(new ServerInfoException("Failed to get info item", e));
                return;
            }
            onResult(readResult);
        }

        /**
         * Must return a non-null result; a null return makes retrieveResult report that the check
         * never completed.
         */
        protected abstract T readSingleResponsePacket(DataPacket packet) throws ServerInfoException;
    }
}
