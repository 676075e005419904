/*
 * Immutable description of one video input; only media name and description have getters, while
 * type, make and the indices serve ordering and toString.
 */
package com.ixvitix.api.util;

/**
 * A video input of the server, as its input_info lists it. Sorted by board, then channel, then media name.
 */
public class InputDevice implements Comparable<InputDevice>
{
    private final String mediaName;
    private final String description;
    private final String type;
    private final String make;
    private final int boardIndex;
    private final int channelIndex;


    public InputDevice(String mediaName, String description, String type, String make, int boardIndex, int channelIndex)
    {
        this.mediaName = mediaName;
        this.description = description;
        this.type = type;
        this.make = make;
        this.boardIndex = boardIndex;
        this.channelIndex = channelIndex;
    }

    public String getMediaName()
    {
        return mediaName;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public int compareTo(InputDevice other)
    {
        // Integer.compare cannot overflow as subtraction could with extreme indices; e.g. board 1
        // channel 5 sorts before board 2 channel 0 because the board decides first.
        int result = Integer.compare(boardIndex, other.boardIndex);
        if (result == 0) {
            result = Integer.compare(channelIndex, other.channelIndex);
        }
        // The media name breaks ties only, and must be non-null on both sides or compareTo throws
        // NullPointerException.
        return (result != 0) ? result : mediaName.compareTo(other.mediaName);
    }

    @Override
    public String toString()
    {
        return "InputDevice [" + mediaName + ", " + description + ", " + type + ", " + make + ", " + boardIndex + ":" + channelIndex + "]";
    }
}
