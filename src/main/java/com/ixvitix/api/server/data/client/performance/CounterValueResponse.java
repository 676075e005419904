/*
 * An immutable-by-reference result of a counter value query. It holds the counter id, the
 * requested from/to range and two parallel arrays in which timestamps[i] belongs to samples[i].
 * The arrays are stored and returned as given, so callers share them.
 */
package com.ixvitix.api.server.data.client.performance;

public class CounterValueResponse {

    private final long counterId;
    private final long from;
    private final long to;
    
    private final long[] timestamps;
    private final String[] samples;
    
    public CounterValueResponse(long counterId, long from, long to, long[] timestamps, String[] samples) {
        // Rejects arrays of different lengths so that any index valid in one is valid in the
        // other; a null array fails here with NullPointerException.
        if (timestamps.length != samples.length)
            throw new IllegalArgumentException("The number of samples must be equal to the number of timestamps");
        this.counterId = counterId;
        this.from = from;
        this.to = to;
        this.timestamps = timestamps;
        this.samples = samples;
    }
    
    public long getCounterId() {
        return counterId;
    }
    
    public long getFrom() {
        return from;
    }
    
    public long getTo() {
        return to;
    }
    
    public int getSampleCount() {
        return timestamps.length;
    }
    
    public long[] getTimestamps() {
        return timestamps;
    }
    
    public String[] getSamples() {
        return samples;
    }
}
