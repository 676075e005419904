package com.ixvitix.api.error;

/** Thrown when an operation that was expected to be non-interruptable was interrupted */
public final class UnexpectedInterruptError extends IxvitixApiSanityError
{
    private static final long serialVersionUID = 1L;


    private static final String MESSAGE = "Non-interruptible operation was interrupted";


    public UnexpectedInterruptError()
    {
        super(MESSAGE);
    }

    /**
     * Any Throwable may be the cause. The fixed message is kept either way.
     */
    public UnexpectedInterruptError(Throwable cause)
    {
        super(MESSAGE, cause);
    }
}
