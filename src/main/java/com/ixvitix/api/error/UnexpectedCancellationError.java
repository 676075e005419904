/*
 * Error raised when an operation that must not be cancelled was cancelled anyway. It can
 * optionally carry the CancellationException that reported it.
 */
package com.ixvitix.api.error;

import java.util.concurrent.CancellationException;

/** Thrown when a non-cancellable operation was cancelled. */
public class UnexpectedCancellationError extends IxvitixApiSanityError
{
    private static final long serialVersionUID = 1L;

    /**
     * Both constructors use this fixed message, so only the optional cause differs between
     * instances.
     */
    private static final String MESSAGE = "Non-cancellable operation was cancelled";


    public UnexpectedCancellationError()
    {
        super(MESSAGE);
    }

    public UnexpectedCancellationError(CancellationException cause)
    {
        super(MESSAGE, cause);
    }
}
