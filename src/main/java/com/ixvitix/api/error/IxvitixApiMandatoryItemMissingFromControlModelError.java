/*
 * Sanity error for an item that the control model must contain but lacks. Its public constructors
 * pass a message, and optionally a cause, to the protected parent constructors.
 */
package com.ixvitix.api.error;

public class IxvitixApiMandatoryItemMissingFromControlModelError extends IxvitixApiSanityError {

    private static final long serialVersionUID = 1L;


    public IxvitixApiMandatoryItemMissingFromControlModelError( String message )
    {
        super(message);
    }

    public IxvitixApiMandatoryItemMissingFromControlModelError( String message, Throwable cause )
    {
        super(message, cause);
    }
}
