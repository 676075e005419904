package com.ixvitix.api.error;

/**
 * Thrown when the implementation itself is apparently broken: an internal bug, not a misuse or a
 * failure of the environment.
 */
public class ImplementationError extends IxvitixApiSanityError
{
    private static final long serialVersionUID = 1L;


    public ImplementationError(String message)
    {
        super(message);
    }

    public ImplementationError(String message, Throwable cause)
    {
        super(message, cause);
    }
}
