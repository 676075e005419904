/*
 * Describes one rejected value and the message explaining the rejection.
 */
package com.ixvitix.api.validation;

public interface ValueValidationError
{
    public Object getRejectedValue();
    
    public String getDefaultMessage();
}
