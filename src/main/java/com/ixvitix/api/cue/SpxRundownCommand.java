package com.ixvitix.api.cue;

/**
 * Commands are matched either by display name or by the command word; fromString accepts both.
 */
public enum SpxRundownCommand
{
    PLAY("Play", "play"),
    CONTINUE("Continue", "next"),
    STOP("Stop", "stop");

    private final String name;
    private final String command;

    /**
     * Find the enum constant for the corresponding string value, where a string value can be a command
     * or a name
     *
     * @param value     String value
     *
     * @return Matching SpxRundownCommand enum constant
     *
     * @throws IllegalArgumentException if no constant matches the value
     */
    public static SpxRundownCommand fromString(String value)
    {
        // Constants are tried in declaration order and the first hit wins. Names match ignoring
        // case, commands match exactly: "PLAY" finds PLAY, but "NEXT" throws. A null value matches
        // nothing and throws.
        for(SpxRundownCommand command: values())
        {
            if(command.toString().equalsIgnoreCase(value))
            {
                return command;
            }

            if(command.getCommand().equals(value))
            {
                return command;
            }
        }

        throw new IllegalArgumentException("Unknown value " + value + ". Cannot be converted to known SpxRundownCommand");
    }

    SpxRundownCommand(String name, String command)
    {
        this.name = name;
        this.command = command;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public String getCommand()
    {
        return command;
    }
}
