/*
 * Unchecked-exception base for the API; IxvitixApiXmlException extends it. Its protected
 * constructors forward the message and cause unchanged to RuntimeException, so callers do not have
 * to declare or catch its subclasses.
 */
package com.ixvitix.api.error;

public class IxvitixApiRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;


    protected IxvitixApiRuntimeException()
    {
        super();
    }

    protected IxvitixApiRuntimeException(String message)
    {
        super(message);
    }

    protected IxvitixApiRuntimeException(Throwable cause)
    {
        super(cause);
    }

    protected IxvitixApiRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
