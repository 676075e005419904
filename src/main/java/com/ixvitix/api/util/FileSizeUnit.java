package com.ixvitix.api.util;

/**
 * File size units using decimal (power of 1000) multiples of a byte.
 */
public enum FileSizeUnit
{
    /**
     * Byte (or octet)
     */
    BYTE(1, "B"),

    /**
     * Unit of 1000 bytes
     */
    KILOBYTE(1000, "kB"),

    /**
     * Unit of 1,000,000 bytes
     */
    MEGABYTE(1000*KILOBYTE.getSizeInBytes(), "MB"),

    /**
     * Unit of 1,000,000,000 bytes
     */
    GIGABYTE(1000*MEGABYTE.getSizeInBytes(), "GB");


    /**
     * Each constant multiplies the one before it by 1000, for example MEGABYTE = 1000 × 1000 =
     * 1,000,000. Each must stay declared after the unit it reads. The sizes are long, so the
     * products are computed in long.
     */
    private final long sizeInBytes;
    private final String symbol;


    private FileSizeUnit( long sizeInBytes, String symbol )
    {
        this.sizeInBytes = sizeInBytes;
        this.symbol = symbol;
    }


    public long getSizeInBytes()
    {
        return sizeInBytes;
    }

    public String getSymbol()
    {
        return symbol;
    }
}
