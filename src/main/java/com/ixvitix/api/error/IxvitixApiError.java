/*
 * Unchecked Error root for the API's error types. Its constructors are protected, so code outside
 * this package must create a subclass, and each constructor passes the message and cause unchanged
 * to Error.
 */
package com.ixvitix.api.error;

public class IxvitixApiError extends Error
{
    private static final long serialVersionUID = 1L;


    protected IxvitixApiError()
    {
        super();
    }

    protected IxvitixApiError(String message)
    {
        super(message);
    }

    protected IxvitixApiError(Throwable cause)
    {
        super(cause);
    }

    protected IxvitixApiError(String message, Throwable cause)
    {
        super(message, cause);
    }
}
