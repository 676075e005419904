/*
 * Public, unchecked exception for semantic misuse of XML. The cue and collection-index exceptions
 * extend it to add context, and the cue variant wraps an instance of this type as its cause.
 */
package com.ixvitix.api.error;

/** Thrown if incorrect semantic usage of the API is detected. */
public class IxvitixApiXmlException extends IxvitixApiRuntimeException
{
    private static final long serialVersionUID = 1L;


    public IxvitixApiXmlException()
    {
        super();
    }

    public IxvitixApiXmlException(String message)
    {
        super(message);
    }

    public IxvitixApiXmlException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public IxvitixApiXmlException(Throwable cause)
    {
        super(cause);
    }
}
