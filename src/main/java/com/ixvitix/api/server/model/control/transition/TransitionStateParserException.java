/*
 * Checked error thrown when transition message text cannot be parsed into a complete data object,
 * either from a failed value capture or a missing or empty field.
 */
package com.ixvitix.api.server.model.control.transition;

import com.ixvitix.api.error.IxvitixApiException;

public class TransitionStateParserException extends IxvitixApiException
{
    /**
     * Fixed serialization version, as the Serializable exception hierarchy requires.
     */
    private static final long serialVersionUID = 1L;

    public TransitionStateParserException()
    {
        super();
    }

    public TransitionStateParserException(String message)
    {
        super(message);
    }

    public TransitionStateParserException(Throwable cause)
    {
        super(cause);
    }

    public TransitionStateParserException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
