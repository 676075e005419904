package com.ixvitix.api.util;

/**
 * Generates file-name-safe uids: a base taken from the clock at creation, then a sequence number that
 * starts at 1 and grows by one with each uid handed out.
 */
public class SimpleSequentialUidGenerator
{
    private final String base = Long.toString(System.currentTimeMillis(), 36);

    private long sequence = 1;


    public long getSequence()
    {
        return sequence;
    }

    public String getCurrentAndAdvance()
    {
        return base + "_" + (sequence++);
    }
}
