package com.ixvitix.api.error;

/**
 * Thrown when the usage of the API is apparently incorrect (something that should not happen)
 */
public class IllegalUsageError extends Error
{
    private static final long serialVersionUID = 1L;


    /**
     * Extends Error rather than Exception, so callers need not declare or catch it.
     */
    public IllegalUsageError()
    {
        super();
    }

    public IllegalUsageError(String message)
    {
        super(message);
    }
}
