/*
 * Immutable pair of a rejected value and its message; toString returns the message alone, so
 * printing the error shows the text but not the value.
 */
package com.ixvitix.api.validation;

public class SimpleValueValidationError implements ValueValidationError
{
    private final Object rejectedValue;
    private final String defaultMessage;

    public SimpleValueValidationError(Object rejectedValue, String defaultMessage)
    {
        this.rejectedValue = rejectedValue;
        this.defaultMessage = defaultMessage;
    }
    
    @Override
    public Object getRejectedValue()
    {
        return rejectedValue;
    }

    @Override
    public String getDefaultMessage()
    {
        return defaultMessage;
    }

    @Override
    public String toString()
    {
        return defaultMessage;
    }

    
}
