/*
 * Error branch for broken internal assumptions. The missing-control-model-item,
 * unexpected-cancellation and unexpected-interrupt errors all extend it, and its constructors
 * forward the message and cause to IxvitixApiError.
 */
package com.ixvitix.api.error;

public class IxvitixApiSanityError extends IxvitixApiError
{
    private static final long serialVersionUID = 1L;


    protected IxvitixApiSanityError()
    {
        super();
    }

    protected IxvitixApiSanityError(String message)
    {
        super(message);
    }

    protected IxvitixApiSanityError(Throwable cause)
    {
        super(cause);
    }

    protected IxvitixApiSanityError(String message, Throwable cause)
    {
        super(message, cause);
    }
}
