/*
 * Checked-exception base for the API. Its protected constructors leave instance creation outside
 * this package to subclasses, and each one hands the message and cause unchanged to Exception.
 */
package com.ixvitix.api.error;

public class IxvitixApiException extends Exception
{
    private static final long serialVersionUID = 1L;


    protected IxvitixApiException()
    {
        super();
    }

    protected IxvitixApiException(String message)
    {
        super(message);
    }

    protected IxvitixApiException(Throwable cause)
    {
        super(cause);
    }

    protected IxvitixApiException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
